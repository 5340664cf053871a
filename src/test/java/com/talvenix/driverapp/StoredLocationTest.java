/*
 * Checks MainActivity's stored-location dialogs and map drawing over fixes placed straight into
 * the Realm store. storeFixes stores four messages with Storage.storeLocation, so each is both
 * pending (LocModal) and history (LocModalFull). It then deletes the first two pending rows as if
 * uploaded, which leaves indexes 3 and 4 pending and 1 to 4 in history. stored opens the "Stored
 * Location" dialog from the list item, and undeleted goes on to "Undeleted Locations" through its
 * positive button. cell renders one list row and reads a field, and mapOpenedFor taps a row and
 * returns the geo URI it started.
 */
package com.talvenix.driverapp;

import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenix.Phone;
import com.talvenix.modals.AccuracyLocationModal;
import com.talvenix.modals.LocModal;
import com.talvenix.modals.LocModalFull;
import com.talvenix.services.GPS_Service;
import com.talvenix.utils.Storage;

import io.realm.Realm;
import io.realm.RealmResults;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoredLocationTest {
    @Rule
    public final Phone phone = new Phone();
    private MainActivity activity;
    private Realm realm;

    // Four fixes in the history, the first two of them uploaded already
    @Before
    public void storeFixes() throws Exception {
        activity = Phone.main(R.id.navigation_home);
        realm = Storage.getRealm(activity);
        realm.executeTransaction(r -> {
            for (int i = 0; i < 4; i++) {
                // Fix i has seconds i, latitude lat(i) and longitude 77.25; passing i as the last
                // index stores index i + 1.
                Storage.storeLocation(r, "#LOC,1,2026-12-10 10:00:0" + i + ".000," + lat(i) + ",77.25,0,0,8000.0,1,1,@I,0,0,5,0", "" + i);
            }
            RealmResults<LocModal> pending = r.where(LocModal.class).findAll();
            pending.get(0).deleteFromRealm();
            pending.get(1).deleteFromRealm();
        });
    }

    private static double lat(int fix) {
        // Fixes 0 to 3 give 28.5, 28.625, 28.75 and 28.875, which are exact in binary, so the text
        // comparisons below hold.
        return 28.5 + fix / 8.0;
    }

    private static AlertDialog latest(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private AlertDialog stored() {
        Phone.choose(activity, R.id.navigation_list);
        return latest("Stored Location");
    }

    private AlertDialog undeleted() {
        press(stored(), DialogInterface.BUTTON_POSITIVE);
        return latest("Undeleted Locations");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String mapOpenedFor(ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    @Test
    public void storedFixesAreListedOpenedInAMapAppAndCleared() {
        ListView pending = stored().getListView();
        assertEquals(2, pending.getAdapter().getCount());
        // Row 0 is fix 2, index 3, at latitude 28.75, the first still pending.
        assertEquals("2026-12-10 10:00:02.000", cell(pending, 0, R.id.date));
        assertEquals("28.75", cell(pending, 0, R.id.latitude));
        assertEquals("77.25", cell(pending, 0, R.id.longitude));
        assertEquals("3", cell(pending, 0, R.id.index));
        // Row 1 is fix 3, shown in the geo URI with six decimals: 28.875000.
        assertEquals("geo:0,0?q=28.875000,77.250000(My location)", mapOpenedFor(pending, 1));

        ListView history = undeleted().getListView();
        assertEquals(4, history.getAdapter().getCount());
        // History still starts at fix 0, index 1, latitude 28.5.
        assertEquals("1", cell(history, 0, R.id.index));
        assertEquals("geo:0,0?q=28.500000,77.250000(My location)", mapOpenedFor(history, 0));

        // Clearing history empties LocModalFull and leaves both pending rows.
        press(undeleted(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entry Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, realm.where(LocModalFull.class).findAll().size());
        assertEquals(2, realm.where(LocModal.class).findAll().size());

        // A second clear, with history empty, gives the "No Entry Available" toast instead.
        press(undeleted(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Entry Available", ShadowToast.getTextOfLatestToast());
    }

    // Recording stores fixes while the main screen stays open, and they are listed with the rest
    @Test
    public void fixesStoredWhileTheMainScreenIsOpenAreListed() {
        GPS_Service service = Robolectric.buildService(GPS_Service.class).create().get();
        realm.executeTransaction(r -> {
            // 10 / 111195 degrees of latitude is about 10 m, since one degree is about 111195 m.
            for (int i = 0; i < 31; i++) { // accuracy samples a steady 10 m and a second apart
                AccuracyLocationModal sample = r.createObject(AccuracyLocationModal.class);
                sample.setLatitude(lat(0) + i * 10 / 111195.0).setLongitude(77.25);
                sample.setDate(String.format(Locale.US, "2026-12-10 10:00:%02d.000", i));
            }
        });
        realm.close(); // only the main screen and the service hold the store now
        // Two live fixes at 5 m accuracy continue the track; the test expects them as pending
        // indexes 5 and 6 after 3 and 4.
        for (int i = 31; i <= 32; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat(0) + i * 10 / 111195.0);
            fix.setLongitude(77.25);
            fix.setAccuracy(5);
            service.onLocationChanged(fix);
        }
        ListView pending = stored().getListView();
        assertEquals(4, pending.getAdapter().getCount());
        assertEquals("6", cell(pending, 3, R.id.index));
    }

    @Test
    public void drawMapPutsTheMarkersAndTheRouteOnTheMapInTurn() throws Exception {
        // The negative button of "Undeleted Locations" draws the history on the map.
        press(undeleted(), DialogInterface.BUTTON_NEGATIVE);
        List<Overlay> overlays = Phone.map(activity).getOverlays();
        Phone.waitFor(() -> {
            // Each check advances the looper 100 ms, so overlays added on delays appear step by
            // step; exactly 2 after the first wait shows they arrive in turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return overlays.size() >= 2;
        });
        assertEquals(2, overlays.size());
        Phone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return overlays.size() == 6;
        });
        for (int i = 0; i < 3; i++) {
            // Markers at positions 0, 2 and 4 carry fixes 1 to 3: 28.625, 28.75 and 28.875.
            assertEquals(lat(i + 1), ((Marker) overlays.get(2 * i)).getPosition().getLatitude(), 1e-9);
        }
        List<org.osmdroid.util.GeoPoint> route = ((Polyline) overlays.get(5)).getPoints();
        // The polyline at position 5 runs from fix 2 to fix 3.
        assertEquals(lat(2), route.get(0).getLatitude(), 1e-9);
        assertEquals(lat(3), route.get(1).getLatitude(), 1e-9);
    }
}
