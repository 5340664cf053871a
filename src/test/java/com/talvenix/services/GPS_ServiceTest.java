/*
 * Tests how GPS_Service turns GPS fixes into rows in Realm. Fixes are first kept as
 * AccuracyLocationModal samples. Once 31 samples exist, the next fix is judged against them: it is
 * stored as a #LOC message in LocModal, LocModalFull and SingleLocModal, or stored as zeros with
 * accuracy 11000 when far off, or makes the samples be cleared when they moved too fast. fix feeds
 * one fix through the shadow LocationManager, and samples writes 31 samples straight into Realm
 * dated up to now, so a single fix is judged at once. The last test checks that Storage.checkRealm
 * trims LocModalFull to 1000 rows.
 */
package com.talvenix.services;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talvenix.Phone;
import com.talvenix.modals.AccuracyLocationModal;
import com.talvenix.modals.LocModal;
import com.talvenix.modals.LocModalFull;
import com.talvenix.modals.SingleLocModal;
import com.talvenix.utils.Storage;

import io.realm.Realm;
import io.realm.RealmObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FleetTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPS_ServiceTest {
    private static final double START_LAT = 28.6;
    private static final double START_LNG = 77.2;
    /**
     * 111195 m is one degree of latitude on a 6371 km sphere (2π × 6371000 / 360).
     */
    private static final double METRE = 1 / 111195.0; // degrees of latitude in a metre
    @Rule
    public final Phone phone = new Phone();
    private Realm realm;
    private GPS_Service service;
    /**
     * Each fix adds 60 s (60_000_000_000 ns) to this, so elapsed-realtime stamps always rise.
     */
    private long elapsed;

    @Before
    public void startService() throws Exception {
        service = Robolectric.buildService(GPS_Service.class).create().get();
        // Idling lets work that onCreate posted to the main looper run before any fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        realm = Storage.getRealm(Phone.app());
    }

    private void fix(double metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(START_LAT + metresNorth * METRE);
        location.setLongitude(START_LNG);
        // The 5 m accuracy comes back as field 13 of the stored message.
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(elapsed += 60_000_000_000L);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A fix early in the next whole second, so that fixes stand one second apart in the app's own clock
    private void nextSecond(double metresNorth) throws InterruptedException {
        // At 400 ms past the second it sleeps 1100 - 400 = 700 ms, landing 100 ms into the next
        // second.
        Thread.sleep(1100 - System.currentTimeMillis() % 1000);
        fix(metresNorth);
    }

    // Accuracy samples as the service takes them, one a second up to the last second, with these steps in metres
    private void samples(double... steps) {
        SimpleDateFormat gmt = gmt();
        long now = System.currentTimeMillis();
        double north = 0;
        for (int i = 0; i < steps.length; i++) {
            north += steps[i];
            AccuracyLocationModal sample = realm.createObject(AccuracyLocationModal.class);
            sample.setLatitude(START_LAT + north * METRE).setLongitude(START_LNG);
            // With 31 steps, sample i is dated 31 - i seconds before now, so the first is 31 s
            // back and the last 1 s back.
            sample.setDate(gmt.format(now - (steps.length - i) * 1000L));
        }
    }

    // The service's own time format
    private static SimpleDateFormat gmt() {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return gmt;
    }

    private static double[] steps(double... pattern) {
        // Always 31 steps, the count the first test needs before anything is stored. The pattern
        // repeats, so steps(8, 12) gives 8, 12, 8, … and ends on 8 at index 30.
        double[] steps = new double[31];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = pattern[i % pattern.length];
        }
        return steps;
    }

    private int count(Class<? extends RealmObject> clazz) {
        return realm.where(clazz).findAll().size();
    }

    private String[] lastMessage() {
        // Fields are comma-separated; the tests read 0 as the #LOC tag, 1 as the IMEI, 2 as GMT
        // time, 3 and 4 as latitude and longitude.
        return realm.where(LocModal.class).findAll().last().getMsg().split(",");
    }

    @Test
    public void movingFixesAreStoredOnceTheModelCallsThemNearPerfect() throws Exception {
        assertEquals(4, shadowOf(service).getLastForegroundNotificationId());
        // The null intent matches what Android passes when it restarts a sticky service.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1)); // a sticky restart
        double north = 0;
        for (int i = 0; i < 31; i++) {
            // 16 steps of 8 m and 15 of 12 m put the 31st fix 128 + 180 = 308 m north, and every
            // one is kept only as a sample.
            nextSecond(north += i % 2 == 0 ? 8 : 12);
        }
        assertEquals(31, count(AccuracyLocationModal.class));
        assertEquals(0, count(LocModal.class));

        // The 32nd fix, at 318 m, is the first one stored, and the samples are cleared once it has
        // been judged.
        nextSecond(north += 10);
        assertEquals(0, count(AccuracyLocationModal.class));
        assertEquals(1, count(LocModal.class));
        String[] message = lastMessage();
        assertEquals("#LOC", message[0]);
        assertEquals(FleetTrackerServer.KNOWN_IMEI, message[1]);
        SimpleDateFormat gmt = gmt();
        assertTrue(Math.abs(gmt.parse(message[2]).getTime() - System.currentTimeMillis()) < 5000);
        assertEquals(START_LAT + north * METRE, Double.parseDouble(message[3]), 1e-9);
        assertEquals(START_LNG, Double.parseDouble(message[4]), 1e-9);
        assertEquals("8000.0", message[7]);
        assertEquals("5", message[13]);

        nextSecond(north += 10);
        assertEquals(2, count(LocModal.class));
        // LocModalFull indices count stored fixes from 1. Only one SingleLocModal row exists, and
        // it holds the newest latitude.
        assertEquals("2", realm.where(LocModalFull.class).findAll().last().getIndex());
        assertEquals(1, count(SingleLocModal.class));
        assertEquals(START_LAT + north * METRE, realm.where(SingleLocModal.class).findFirst().getLat(), 1e-9);
    }

    @Test
    public void aFixFarFromTheModelIsStoredAsZeroWithAccuracy11000() {
        // The samples end 308 m north, and the fix at 810 m lies 500 m beyond the 310 m that 31
        // ten-metre steps would reach.
        samples(steps(8, 12));
        fix(31 * 10 + 500);
        String[] message = lastMessage();
        assertEquals("0.0", message[3]);
        assertEquals("0.0", message[4]);
        assertEquals("11000", message[13]);
        // A fix stored as zeros still takes the first LocModalFull row.
        assertEquals("1", realm.where(LocModalFull.class).findFirst().getIndex());
    }

    @Test
    public void samplesTooFastForTheModelRebuildItInsteadOfStoring() {
        // Eleven 8 m, ten 12 m and ten 120 m steps total 1408 m. The 120 m jumps make the service
        // discard the samples, and the next fix starts a fresh set of one.
        samples(steps(8, 12, 120));
        fix(31 * 60);
        assertEquals(0, count(AccuracyLocationModal.class));
        assertEquals(0, count(LocModal.class));

        fix(31 * 60 + 10);
        assertEquals(1, count(AccuracyLocationModal.class));
    }

    @Test
    public void theStoredHistoryIsKeptBounded() {
        realm.executeTransaction(r -> {
            // 1001 messages go in at once. checkRealm then keeps 1000 LocModalFull rows, dropping
            // the oldest so that the first index left is 2, while all 1001 LocModal rows stay.
            for (int i = 0; i < 1001; i++) {
                Storage.storeLocation(r, "#LOC," + i, String.valueOf(i));
            }
        });
        realm.executeTransaction(Storage::checkRealm);
        assertEquals(1000, count(LocModalFull.class));
        assertEquals("2", realm.where(LocModalFull.class).findFirst().getIndex());
        assertEquals(1001, count(LocModal.class));
    }
}
