/*
 * Checks MainActivity's bottom navigation, back handling and lifecycle under Robolectric. The
 * Phone rule gives each test granted permissions, the known device id and a running server, and
 * stops the server after the test. shows asserts which fragment fills R.id.content and the title
 * in mTextMessage. choose selects a navigation item and idles the main looper so the swap
 * completes.
 */
package com.talvenix.driverapp;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.talvenix.Phone;
import com.talvenix.fragments.HomeFragment;
import com.talvenix.fragments.MapFragment;
import com.talvenix.fragments.TripsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Phone phone = new Phone();
    private MainActivity activity;

    private void shows(Class<?> screen, String message) {
        assertTrue(screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content)));
        assertEquals(message, activity.mTextMessage.getText().toString());
    }

    private void choose(int item) {
        Phone.choose(activity, item);
    }

    @Test
    public void theNavigationSwapsTheScreensAndBackExits() {
        // Phone.main marks the phone authorised before building the activity, so MainActivity
        // opens as it does after StartActivity.
        activity = Phone.main(R.id.navigation_dashboard);
        shows(TripsFragment.class, "Trips");
        choose(R.id.navigation_notifications);
        shows(MapFragment.class, "Current Location");
        View homeTitle = activity.findViewById(R.id.navigation_home).findViewById(android.support.design.R.id.smallLabel);
        assertEquals(View.VISIBLE, homeTitle.getVisibility()); // every tab keeps its title, not only the chosen one
        choose(R.id.navigation_home);
        shows(HomeFragment.class, "");

        // Back asks for confirmation instead of finishing, and only the positive button finishes.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm to Exit", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAndComingBackKeepsTheScreenAndItsStore() {
        Phone.authorised();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping alone must not finish the activity, as when the user leaves the
        // app.
        activity = controller.pause().stop().get();
        assertFalse(activity.isFinishing());
        controller.restart().resume();
        // After restart and resume, the list item must still open its dialog.
        choose(R.id.navigation_list);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
