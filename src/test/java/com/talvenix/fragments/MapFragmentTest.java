/*
 * Checks the map screen reached through the notifications navigation item. With a last known
 * location set through Phone, the first overlay is a marker titled "Your Location" at that point.
 * With no location, no overlay is drawn and a toast says the map is waiting, and with both
 * location permissions denied there is still no overlay. A third test recreates the activity after
 * clearing MapFragment's static MultipleCoordinates field and expects the overlay to come back.
 */
package com.talvenix.fragments;

import android.Manifest;

import com.talvenix.Phone;
import com.talvenix.driverapp.MainActivity;
import com.talvenix.driverapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void currentLocationIsMarkedOnTheMap() {
        Phone.lastKnownLocation(28.6, 77.2);
        // Only overlay 0 is read, so the location marker must be the first overlay the fragment
        // adds.
        Marker marker = (Marker) Phone.map(Phone.main(R.id.navigation_notifications)).getOverlays().get(0);
        assertEquals("Your Location", marker.getTitle());
        // The 1e-9 delta allows only for double rounding, so the marker must carry the given
        // coordinates unchanged.
        assertEquals(28.6, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(77.2, marker.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void withNoLocationYetTheMapWaits() {
        assertTrue(Phone.map(Phone.main(R.id.navigation_notifications)).getOverlays().isEmpty());
        assertEquals("Waiting for location", ShadowToast.getTextOfLatestToast());

        Phone.lastKnownLocation(28.6, 77.2); // known, but not to be read without the permission
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Phone.map(Phone.main(R.id.navigation_notifications)).getOverlays().isEmpty());
    }

    @Test
    public void theMapComesBackAfterTheProcessIsKilled() {
        Phone.lastKnownLocation(28.6, 77.2);
        Phone.authorised();
        // setup() takes the activity through create, start and resume, so it is showing before the
        // navigation item is chosen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.choose(controller.get(), R.id.navigation_notifications);
        ReflectionHelpers.setStaticField(MapFragment.class, "MultipleCoordinates", null); // what a new process starts with
        controller.recreate();
        // With the static field null, the one overlay after recreate() cannot come from its old
        // contents.
        assertEquals(1, Phone.map(controller.get()).getOverlays().size());
    }
}
