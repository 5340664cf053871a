package com.talvenix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talvenix.driverapp.MainActivity;
import com.talvenix.driverapp.R;
import com.talvenix.utils.Storage;

import java.util.function.BooleanSupplier;

import org.osmdroid.views.MapView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.FleetTrackerServer;

import static org.robolectric.Shadows.shadowOf;

// The phone the app runs on in the tests: its permissions, device id, battery and network, and the server.
// As a rule: set up with the IMEI the server knows, and the server stopped after the test.
public class Phone extends ExternalResource {
    /**
     * The order matters: StartActivityTest's results array follows it, and its second entry
     * refuses coarse location.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};

    public FleetTrackerServer server;

    @Override
    protected void before() throws Exception {
        // Each test using this rule gets a running server, and after() stops it.
        server = setUp(FleetTrackerServer.KNOWN_IMEI);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static Application app() {
        // The Robolectric application of the current test.
        return RuntimeEnvironment.getApplication();
    }

    /** Permissions given, the device id set, the battery at 80 %, and the server stand-in started. */
    public static FleetTrackerServer setUp(String imei) throws Exception {
        // Granted before any activity is built. StartActivityTest shows that without this the
        // activity asks for them with code 2211.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        // Sticky, so a later read of the battery state gets 80 of a scale of 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return FleetTrackerServer.start();
    }

    /** The phone as StartActivity leaves it once the server has authorised it. */
    public static void authorised() {
        Storage.setPreference(app());
        // This is the state StartActivityTest asserts after a known IMEI is authorised: AUTH_VALUE
        // "1" and company "12".
        Storage.setDefaults("AUTH_VALUE", "1");
        Storage.setDefaults("TAG_COMAPANY_ID", "12");
    }

    /** MainActivity as StartActivity opens it, with this bottom-navigation item then chosen. */
    public static MainActivity main(int item) {
        authorised();
        // setup() runs the full lifecycle up to resumed before the item is chosen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(activity, item);
        return activity;
    }

    /** A bottom-navigation item chosen, and its screen shown. */
    public static void choose(Activity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Runs the posted fragment transaction, so the chosen screen is in place on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MapView map(Activity activity) {
        return (MapView) activity.findViewById(R.id.openmapview);
    }

    public static void lastKnownLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    public static void offline() {
        // A null active network makes Connection.isOnline return false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A tap: ButterKnife takes the next one only once the main looper has run after this one. */
    public static void click(View view) {
        view.performClick();
        // Runs the click's posted work so the next tap is not ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from the server arrive on it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This limit is 10 s of real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Runs what is due now. The sleep lets server threads post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
