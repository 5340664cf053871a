/*
 * Drives the app's broadcast receivers with bare broadcasts and reads back which services they
 * started, through Robolectric's shadows of ActivityManager and the application. The restart
 * action starts GPS_Service and then LocationUpdater. A connectivity change does the same only
 * when GPS_Service alone is in the running-services list, and starts nothing when both services or
 * neither are listed.
 */
package com.talvenix.recievers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talvenix.Phone;
import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Replaces the shadow ActivityManager's running-service list with one entry per class given;
     * called with no classes, it empties the list.
     */
    private static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(Phone.app(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static void broadcast(String action) {
        Phone.app().sendBroadcast(new Intent(action));
        // Idling the main looper runs any receivers still pending before the test reads the
        // started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStartedService() {
        Intent intent = shadowOf(Phone.app()).getNextStartedService();
        // getNextStartedService removes the intent it returns, so repeated calls walk the started
        // services in order, and null means none are left.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theRestartBroadcastStartsBothServices() {
        broadcast("RestartAxesTrack.DriverAppService");
        assertEquals(GPS_Service.class.getName(), nextStartedService());
        assertEquals(LocationUpdater.class.getName(), nextStartedService());
    }

    @Test
    public void aConnectivityChangeRestartsTheUpdaterWhenOnlyRecordingRuns() {
        running(GPS_Service.class);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(GPS_Service.class.getName(), nextStartedService());
        assertEquals(LocationUpdater.class.getName(), nextStartedService());
    }

    @Test
    public void aConnectivityChangeLeavesTheServicesAloneOtherwise() {
        running(GPS_Service.class, LocationUpdater.class);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // Emptying the list covers the other non-matching case in the same test. Nothing is
        // consumed in between, so the single null check covers both broadcasts.
        running();
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(nextStartedService());
    }
}
