package com.talvenix.fragments;

import com.talvenix.Phone;
import com.talvenix.driverapp.MainActivity;
import com.talvenix.driverapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    @Rule
    public final Phone phone = new Phone();

    private static MapView map(MainActivity activity) {
        return (MapView) activity.findViewById(R.id.openmapview);
    }

    @Test
    public void currentLocationIsMarkedOnTheMap() {
        Phone.lastKnownLocation(28.6, 77.2);
        Marker marker = (Marker) map(Phone.main(R.id.navigation_notifications)).getOverlays().get(0);
        assertEquals("Your Location", marker.getTitle());
        assertEquals(28.6, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(77.2, marker.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void withNoLocationYetTheMapWaits() {
        assertTrue(map(Phone.main(R.id.navigation_notifications)).getOverlays().isEmpty());
        assertEquals("Waiting for location", ShadowToast.getTextOfLatestToast());
    }
}
