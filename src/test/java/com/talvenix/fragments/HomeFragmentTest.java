/*
 * Checks MainActivity's home screen. It covers the device id, version and last-upload texts, the
 * map marker at the last known location, and the tracking switch starting and stopping GPS_Service
 * and LocationUpdater. It also checks that the progress bar follows HOME_PROGRESS_BROADCAST.
 * nextService pops the next started or stopped service intent recorded by Robolectric and returns
 * its class name. Two further tests check that denied location permissions leave the map without
 * overlays and that a missing upload time hides its label.
 */
package com.talvenix.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvenix.Phone;
import com.talvenix.driverapp.MainActivity;
import com.talvenix.driverapp.R;
import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;
import com.talvenix.utils.Storage;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.FleetTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public final Phone phone = new Phone();

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextService(boolean started) {
        Intent intent = started ? shadowOf(Phone.app()).getNextStartedService() : shadowOf(Phone.app()).getNextStoppedService();
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsTheDeviceAndRunsTracking() throws Exception {
        Phone.authorised();
        // The flag RegisterToken stores after a successful registration.
        Storage.setDefaults("TAG_TOKEN_AUTH", "true");
        // Stored in LocationUpdater's day-month-year, 24-hour format, and shown after the label
        // text and a newline.
        Storage.setDefaults("TAG_LATEST_UPDATE_TIME", "10-12-2026 10:00:00");
        Phone.lastKnownLocation(28.6, 77.2);
        MainActivity activity = Phone.main(R.id.navigation_home);

        assertEquals("Your id is\n" + FleetTrackerServer.KNOWN_IMEI, text(activity, R.id.text));
        assertEquals("Version :4.7", text(activity, R.id.version));
        assertEquals("Last Updated on \n10-12-2026 10:00:00", text(activity, R.id.lastUpdated));
        // The first overlay is the marker at the last known location set above.
        Marker marker = (Marker) Phone.map(activity).getOverlays().get(0);
        assertEquals(28.6, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(77.2, marker.getPosition().getLongitude(), 1e-9);

        View tracking = activity.findViewById(R.id.switch_compat);
        Phone.click(tracking);
        // One second of looper time lets work the switch posted run before the broadcasts and
        // services are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second broadcast the app recorded must carry the restart action.
        assertEquals("RestartAxesTrack.DriverAppService", shadowOf(Phone.app()).getBroadcastIntents().get(1).getAction());
        // Both services start, GPS_Service first and LocationUpdater second.
        assertEquals(GPS_Service.class.getName(), nextService(true));
        assertEquals(LocationUpdater.class.getName(), nextService(true));

        Phone.click(tracking);
        // Switching off toasts and stops both services in the same order.
        assertEquals("End process", ShadowToast.getTextOfLatestToast());
        assertEquals(GPS_Service.class.getName(), nextService(false));
        assertEquals(LocationUpdater.class.getName(), nextService(false));

        View progress = activity.findViewById(R.id.pbr);
        // States 1 and 2 show the bar and 3 hides it, matching LocationUpdater's round start, each
        // upload and round end.
        for (int state = 1; state <= 3; state++) {
            Phone.app().sendBroadcast(new Intent("HOME_PROGRESS_BROADCAST").putExtra("data", state));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state < 3 ? View.VISIBLE : View.GONE, progress.getVisibility());
        }

        Phone.click(tracking); // on again, and away to Trips within the second
        Phone.choose(activity, R.id.navigation_dashboard);
        // Nothing is asserted here; the test fails only if leaving home while tracking starts
        // throws within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void withoutLocationAccessTheMapIsLeftEmpty() {
        Phone.lastKnownLocation(28.6, 77.2);
        // The location is known but access is denied, so the home map must not place a marker.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Phone.map(Phone.main(R.id.navigation_home)).getOverlays().isEmpty());
    }

    @Test
    public void withNoUploadYetTheTimeIsHidden() {
        // No upload time has been stored, so getDefaults returns the empty string and the label is
        // gone.
        MainActivity activity = Phone.main(R.id.navigation_home);
        assertEquals(View.GONE, activity.findViewById(R.id.lastUpdated).getVisibility());
    }
}
