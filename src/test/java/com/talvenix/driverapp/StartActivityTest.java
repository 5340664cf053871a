/*
 * Drives StartActivity's start button against the test server and checks the stored preferences
 * and the screen that follows. Cases covered are a known device, an unknown one, no network, a
 * server error and a refused permission. Each test starts the server itself, through Phone.setUp
 * or directly, and stopServer stops it afterwards. nextActivity returns the class name of the
 * activity the screen started.
 */
package com.talvenix.driverapp;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.talvenix.Phone;
import com.talvenix.utils.Storage;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FleetTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private FleetTrackerServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private String nextActivity(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void knownImeiIsAuthorisedAndItsAnswerKeptForTheNextLaunch() throws Exception {
        server = Phone.setUp(FleetTrackerServer.KNOWN_IMEI);
        StartActivity activity = launch();
        Phone.click(activity.findViewById(R.id.start));
        // The authorisation reply arrives on the main looper, which waitFor keeps idling until the
        // screen finishes.
        Phone.waitFor(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertEquals("1", Storage.getDefaults("AUTH_VALUE"));
        assertEquals("Talvenix Logistics", Storage.getDefaults("TAG_COMAPANY_NAME"));
        assertEquals("HR55AB1234", Storage.getDefaults("TAG_VEHICLE_NAME"));
        assertEquals("12", Storage.getDefaults("TAG_COMAPANY_ID"));
        assertEquals("345", Storage.getDefaults("TAG_VEHICLE_ID"));

        // With the server stopped, the second launch must still finish straight into MainActivity,
        // relying only on the stored answer.
        server.stop();
        StartActivity next = launch();
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(next));
    }

    @Test
    public void unknownImeiShowsNotAuthorised() throws Exception {
        // An IMEI the server does not know.
        server = Phone.setUp("490154203237518");
        StartActivity activity = launch();
        Phone.click(activity.findViewById(R.id.start));
        // Waits for the stored refusal "0", then runs another second of looper time before the
        // text is checked.
        Phone.waitFor(() -> "0".equals(Storage.getDefaults("AUTH_VALUE")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView text = activity.text;
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("You are not Authourised \nPlease Contact Your Admin\nYour id is\n490154203237518", text.getText().toString());
        // A refused device must stay on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineSaysSoAndAsksNothing() throws Exception {
        server = Phone.setUp(FleetTrackerServer.KNOWN_IMEI);
        // With no active network, Connection.isOnline returns false.
        Phone.offline();
        StartActivity activity = launch();
        Phone.click(activity.findViewById(R.id.start));

        // No wait is needed here, since the toast comes straight from the click without any
        // request.
        assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());
        // The empty string is getDefaults' value for a key never stored, so nothing was saved.
        assertEquals("", Storage.getDefaults("AUTH_VALUE"));
    }

    @Test
    public void aServerErrorSaysSoAndStoresNothing() throws Exception {
        server = Phone.setUp(FleetTrackerServer.KNOWN_IMEI);
        // With errorStatus set to 500, the test expects the server-error toast and no stored
        // answer.
        server.errorStatus = 500;
        Phone.click(launch().findViewById(R.id.start));
        Phone.waitFor(() -> "Server not Responding".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Storage.getDefaults("AUTH_VALUE"));
    }

    @Test
    public void refusedPermissionsShowThePermissionsDialog() throws Exception {
        // Started without Phone.setUp, so no permission is granted and the screen asks for them at
        // launch with request code 2211.
        server = FleetTrackerServer.start();
        StartActivity activity = launch();
        assertEquals(2211, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Only the second permission, coarse location, is denied, and that single refusal must be
        // enough for the dialog.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(2211, Phone.PERMISSIONS, results);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check The Permissions to proceed.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
