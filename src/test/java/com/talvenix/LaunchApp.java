/*
 * Launches the app from its launcher intent in Robolectric and prints each screen the user would
 * see. Phone.setUp grants the permissions, sets the device id from the imei property and starts
 * the server. The comma-separated taps property is then walked in turn. After each tap, settle
 * lets main-looper work and server replies arrive. If the tap started an activity, that activity
 * is built and followed; otherwise the current screen is printed again. The server is stopped at
 * the end.
 */
package com.talvenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FleetTrackerServer;

import static org.robolectric.Shadows.shadowOf;

/*
 * The start: launches the app from its launcher intent in Robolectric, with the server stand-in running and the
 * phone's permissions and device id given, and prints what the user sees. -Dimei sets the device id (the
 * server knows 356938035643809); -Dtaps=start,navigation_dashboard taps views or navigation items by id in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        FleetTrackerServer server = Phone.setUp(System.getProperty("imei", FleetTrackerServer.KNOWN_IMEI));
        Intent launcher = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        Activity activity = start(launcher);
        // An unset property gives "", which splits to one empty entry that the isEmpty check
        // skips.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("-- tap " + tap);
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            // A name that matches a view is clicked; otherwise the id is treated as a
            // bottom-navigation item and selected.
            if (view != null) {
                Phone.click(view);
            } else {
                ((BottomNavigationView) activity.findViewById(com.talvenix.driverapp.R.id.navigation)).setSelectedItemId(id);
            }
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only an intent naming a component can be built by start, which loads the activity by
            // class name.
            activity = next != null && next.getComponent() != null ? start(next) : show(activity);
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before
        // printing.
        Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
        settle();
        return show(activity);
    }

    // Lets the server's replies and the app's delayed steps arrive
    private static void settle() throws InterruptedException {
        // 50 steps of 100 ms of looper time and 20 ms of sleep give 5 s of scheduled main-thread
        // work and about 1 s of real time for replies from server threads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // The latest dialog may belong to an earlier screen, so it is printed only while still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become " / " so each text stays on one output line.
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
