/*
 * Gathers fused location fixes in a foreground service that holds a partial wake lock, and saves
 * them through Realm as comma-separated "#LOC" records. Fixes first come each second and are kept
 * as raw samples; past 30 samples, the speeds between neighbouring samples give a mean and
 * variance, or the samples are dropped and gathered again if too many speeds exceed 50. A passed
 * check widens the interval to 30 seconds. isTheGPSAccuracte carries state between fixes: 1 while
 * sampling, 2 once checked, 3 once a speed lands within two standard deviations of the running
 * mean; real coordinates are stored only in state 3.
 */
package com.talvenix.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.talvenix.modals.AccuracyLocationModal;
import com.talvenix.modals.LocModalFull;
import com.talvenix.modals.SingleLocModal;
import com.talvenix.recievers.MyWakefulReceiver;
import com.talvenix.utils.Config;
import com.talvenix.utils.Storage;
import com.talvenix.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// foreground service that receives location updates, checks their accuracy and stores them locally
public class GPS_Service extends Service
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocationActivity";
    LocationUpdater locationupdater;
    /**
     * Shared by every LocalDatabaseStorage call, which sets its zone to GMT before formatting, so
     * record times are GMT with milliseconds.
     */
    private final SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Provider flag written into each record: 1 for "gps", 0 for "network"; it starts at 2 and
     * keeps its previous value when a fix's provider matches neither.
     */
    int checkGps = 2;
    private Realm realm;
    /**
     * isLive, isRestartEntry and isInMeeting are only read in this class, so every record carries
     * 1, 0 and 0 in their fields.
     */
    private int isLive = 1;
    private int isRestartEntry = 0;
    private int isInMeeting = 0;
    private int checkAccuracy = 0;

    /**
     * These speed statistics persist across fixes: the sampling analysis seeds mean and variance,
     * and LocalDatabaseStorage then updates mean and oldVarianceV1 once per checked fix.
     */
    private double mean = 0.0;
    private double standardDeviation = 0.0;
    private double varianceOfSpeed = 0.0;
    /**
     * START and NOTFINE share the value 1, so a rejected sample set looks the same as a fresh
     * start and sampling simply resumes on the next fix.
     */
    private int isTheGPSAccuracte = 1;
    private int GPS_ACCURACY_BUILDER_START = 1;
    private int GPS_ACCURACY_BUILDER_FINE = 2;
    private int GPS_ACCURACY_BUILDER_NOTFINE = 1;
    private int GPS_ACCURACY_BUILDER_ITS_NEAR_PERFECT = 3;
    /**
     * Used as n in the incremental mean and variance; it is set to the number of sample rows, not
     * the number of speeds, then grows by one per checked fix.
     */
    private int noOfPointsTakenInToConsideration = 0;
    private double oldVarianceV1 = 0;
    /**
     * Newest sample point and its date string from a passed check; each state-2 fix measures its
     * speed from here. They stay zero and empty until a check passes.
     */
    private double accuracyOneLat = 0;
    private double accuracyOneLong = 0;
    private String accuracyOneLastDate = "";

    /**
     * Provides the entry point to Google Play services.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Represents a geographical location.
     */
    Location mCurrentLocation;

    /**
     * Time when the location was updated represented as a String.
     */
    String mLastUpdateTime;
    LocationRequest mLocationRequest;

    @Override
    public void onDestroy() {
        // Removes the notification, ends the Play services connection and lets the CPU sleep
        // again; the release pairs with the acquire at the end of onCreate.
        stopForeground(true);
        mGoogleApiClient.disconnect();
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Interval and fastest interval both come from Config.UPDATE_DATABASE_TIME, so callers set
     * that value first: 1000 ms while sampling, 30000 ms after a passed check.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(Config.UPDATE_DATABASE_TIME);
        mLocationRequest.setFastestInterval(Config.UPDATE_DATABASE_TIME);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, such as a Play services version that needs updating,
        // counts as unavailable.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Log.e("DriverApp", "ConnectionResult fail");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service; otherwise it came from
        // startWakefulService, and this releases the receiver's wake lock while the service keeps
        // the CPU awake with its own.
        if (intent != null) {
            MyWakefulReceiver.completeWakefulIntent(intent);
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Partial wake lock acquired at the end of onCreate and released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        locationupdater = new LocationUpdater();

        Log.e("DriverAppProcess ", "start GPS");
        try {
            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_START;
            // Realm.init has to run before the default configuration is read; the compaction
            // result is only logged.
            Realm.init(this);
            boolean isCompacted = Realm.compactRealm(Realm.getDefaultConfiguration());
            Log.d(TAG, "Compatcing realm in LocationActivity On create ? " + isCompacted);
            // connect() returns at once; onConnected later calls startLocationUpdates, which reads
            // the mLocationRequest built just below.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            mGoogleApiClient.connect();
            // Each service life begins with one-second fixes for sampling; the value goes into the
            // Config field that createLocationRequest reads.
            Config.UPDATE_DATABASE_TIME = 1000;
            createLocationRequest();

            realm = Storage.getRealm(getApplicationContext());
            Log.e(TAG, "PATH IS " + realm.getPath());

            // Clears samples from an earlier run, so each creation starts the accuracy check from
            // an empty set.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(AccuracyLocationModal.class).findAll().deleteAllFromRealm();
                }
            });
            Log.i(TAG, "Realm closed ? " + realm.isClosed());
            Log.e("DriverAppProcess ", "start GPS" + mGoogleApiClient.isConnected());

            // Notification id 4 keeps the service in the foreground while it tracks location.
            startForeground(4, Utility.getNotification(getApplicationContext(), 4).build());
            //WAKELOCK

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            wakeLock.acquire();

        } catch (Exception e) {
            // A failure in any step skips every later one, including startForeground and the wake
            // lock; the exception is only logged.
            Log.e("Exc", e.getMessage() + "");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // closeRealm sets the field to null after each stored fix, so the next fix opens a fresh
        // default instance here.
        if (realm == null || realm.isClosed()) {
            Log.i(TAG, "Realm is closed");
            realm = Realm.getDefaultInstance();
        } else {
            Log.i(TAG, "Realm is not closed");
        }
        final double gLatitude = location.getLatitude();
        final double gLongitude = location.getLongitude();
        Log.e("DriverAppProcess ", "onLocationChanged GPS->" + gLatitude + "\t" + gLongitude + " Config.UPDATE_DATABASE_TIME -> " + Config.UPDATE_DATABASE_TIME);
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        // Checked on every fix: if Play services become unavailable, the service stops itself and
        // this fix is dropped.
        if (!isGooglePlayServicesAvailable()) {
            Log.e("DriverAppProcess ", "Stoped GPS");
            stopSelf();
            return;
        }
        final RealmResults<AccuracyLocationModal> list = realm.where(AccuracyLocationModal.class).findAll();
        // Analyse once enough sample points are collected or the accuracy is already established
        if ((isTheGPSAccuracte != GPS_ACCURACY_BUILDER_START && isTheGPSAccuracte != GPS_ACCURACY_BUILDER_NOTFINE) || list.size() > 30) {
            // Only state 1 reaches the analysis; states 2 and 3 go straight on to storage.
            if (isTheGPSAccuracte < GPS_ACCURACY_BUILDER_FINE) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        RealmResults<AccuracyLocationModal> accuracyBuild = realm.where(AccuracyLocationModal.class).findAll();

                        SimpleDateFormat formatter;
                        SimpleDateFormat formatterCunnent;
                        int noOfRows = accuracyBuild.size();
                        double[] speedArray = new double[noOfRows];
                        Arrays.fill(speedArray, Double.NaN); // a slot stays NaN where no speed is taken
                        int noOfSpeeds = 0;
                        int noOfTimesThereIsDeviation = 0;
                        // n for the later incremental updates is the row count, e.g. 31, although
                        // 31 rows give at most 30 speeds.
                        noOfPointsTakenInToConsideration = noOfRows;
                        for (int i = 0; i < noOfRows; i++) {
                            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatterCunnent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Each pair (i, i+1) gives one speed stored in slot i; the last row
                            // has no successor, so its slot stays NaN.
                            if ((i + 1) < noOfRows) {
                                try {
                                    // The pattern stops at seconds and parse(String) ignores
                                    // trailing text, so any milliseconds are dropped and
                                    // diffSeconds is whole seconds; two samples in the same second
                                    // yield no speed.
                                    Date startDate = formatter.parse(accuracyBuild.get(i).getDateStr());
                                    Date d2 = formatterCunnent.parse(accuracyBuild.get(i + 1).getDateStr()); //now date
                                    long diff = d2.getTime() - startDate.getTime();
                                    long diffSeconds = diff / 1000;
                                    if (diffSeconds > 0) {
                                        double distance = Utility.GetDistanceNew(accuracyBuild.get(i).getLatitude(), accuracyBuild.get(i).getLongitude(), accuracyBuild.get(i + 1).getLatitude(), accuracyBuild.get(i + 1).getLongitude());
                                        speedArray[i] = distance / diffSeconds;
                                        // A speed above 50 counts as a deviation, and a third
                                        // deviation ends the loop at once with state NOTFINE; the
                                        // first two still enter the mean.
                                        if (speedArray[i] > 50) {
                                            noOfTimesThereIsDeviation += 1;
                                        }
                                        if (noOfTimesThereIsDeviation > 2) {
                                            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_NOTFINE;
                                            break;
                                        } else {
                                            if (noOfSpeeds >= 1) {
                                                // With n speeds already averaged, the new one weighs
                                                // 1/(n+1). Example: mean 10 after one speed and a
                                                // new speed 16 give 10*0.5 + 16*0.5 = 13; a third
                                                // speed 4 gives 13*2/3 + 4/3 = 10.
                                                double weight_0 = noOfSpeeds / (noOfSpeeds + 1.0);
                                                double weight_1 = 1 / (noOfSpeeds + 1.0);
                                                mean = mean * weight_0 + (speedArray[i] * weight_1);
                                            } else {
                                                mean = speedArray[i];
                                            }
                                            noOfSpeeds++;
                                            Log.e("DriverApp", "Speed: " + speedArray[i] + " distance: " + distance);
                                            Log.e("DriverApp", "Running Mean: " + mean);
                                        }

                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("DriverApp", "The Final Mean: " + mean);
                        }
                        // Two deviations fail as well as three: with 2 the loop runs to its end,
                        // but this test still sends the set to the else branch, which deletes it.
                        if (noOfTimesThereIsDeviation < 2) {
                            // Variance is the mean squared distance from the mean over slots
                            // holding a speed, skipping NaN. Example: speeds 4 and 8 with mean 6
                            // give (4+4)/2 = 4, so the standard deviation is 2.
                            for (int j = 0; j < noOfRows; j++) {
                                if (Double.isNaN(speedArray[j])) {
                                    continue;
                                }
                                speedArray[j] = speedArray[j] - mean;
                                speedArray[j] = speedArray[j] * speedArray[j];
                                varianceOfSpeed = varianceOfSpeed + speedArray[j];
                            }
                            varianceOfSpeed = varianceOfSpeed / noOfSpeeds;
                            oldVarianceV1 = varianceOfSpeed;
                            standardDeviation = Math.sqrt(varianceOfSpeed);
                            // The newest sample becomes the reference point for the speed checks
                            // in LocalDatabaseStorage.
                            accuracyOneLat = accuracyBuild.get(noOfRows - 1).getLatitude();
                            accuracyOneLong = accuracyBuild.get(noOfRows - 1).getLongitude();
                            accuracyOneLastDate = accuracyBuild.get(noOfRows - 1).getDateStr();
                            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_FINE;
                            Log.e("DriverApp", "The Final variance: " + varianceOfSpeed + " standardDeviation: " + standardDeviation);
                        } else {
                            Log.e("DriverApp", "The Data Accuracy is not right....Lets rebuild again...");
                            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_NOTFINE;
                            // With the samples gone, the next fixes refill the set from empty
                            // before another analysis.
                            realm.where(AccuracyLocationModal.class).findAll().deleteAllFromRealm();
                        }

                    }
                });

                Realm.compactRealm(Realm.getDefaultConfiguration());

            }
            // Runs once per pass, because the interval then reads 30000. Samples are cleared and
            // updates requested again; a new request on the same listener replaces the one-second
            // request.
            if (isTheGPSAccuracte == GPS_ACCURACY_BUILDER_FINE && Config.UPDATE_DATABASE_TIME == 1000) {
                Config.UPDATE_DATABASE_TIME = 30000;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<AccuracyLocationModal> result = realm.where(AccuracyLocationModal.class).findAll();
                        result.deleteAllFromRealm();
                    }
                });

                createLocationRequest();
                startLocationUpdates();
            }
            // In state 1, meaning too few samples or a rejected set, nothing is stored; otherwise
            // the fix becomes a record and the Realm is closed, so the next fix reopens it.
            if (isTheGPSAccuracte != GPS_ACCURACY_BUILDER_NOTFINE) {
                Log.i(TAG, "Realm closed before storage ??" + realm.isClosed());
                LocalDatabaseStorage(location);
                closeRealm();
            }
        } else {

            // Each sample keeps its GMT time so the next analysis can compute speeds between
            // neighbours.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    AccuracyLocationModal accuracyLocationModal = realm.createObject(AccuracyLocationModal.class);
                    accuracyLocationModal.setLatitude(gLatitude);
                    accuracyLocationModal.setLongitude(gLongitude);
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String gmtTime = dateFormatGmt.format(new Date());
                    accuracyLocationModal.setDate(gmtTime);
                }
            });
        }
    }

    private void LocalDatabaseStorage(final Location location) {
        final String gImei = Utility.getImei(getApplicationContext());
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String gmtTime = dateFormatGmt.format(new Date());

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last intent at
        // once, without subscribing to later changes.
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

        // Determine battery  current level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        Log.e("DriverApp", location.getProvider() + "  " + location.getAccuracy());
        if (location.getProvider().equalsIgnoreCase("gps")) {
            checkGps = 1;
        } else if (location.getProvider().equalsIgnoreCase("network")) {
            checkGps = 0;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Accuracy in the record is capped: above 32000 it becomes 10000 and the coordinates are
        // kept; otherwise it is truncated to an int, and anything above 1200 zeroes the
        // coordinates. Example: 1500.7 gives 1500 with 0.0, 0.0; 850.2 gives 850 with the real
        // position.
        if (location.getAccuracy() > 32000) {
            checkAccuracy = 10000;
        } else {
            checkAccuracy = (int) location.getAccuracy();
            if (checkAccuracy > 1200) {
                latitude = 0.0;
                longitude = 0.0;
            }
        }


        // Only state 2 runs this check, and its outcome moves the state to 3 or leaves it at 2;
        // once the state is 3, no later fix in this class changes it.
        if (isTheGPSAccuracte == GPS_ACCURACY_BUILDER_FINE) {
            // Skipped when no reference point is set or when this fix's coordinates were zeroed
            // for poor accuracy, so the state stays 2.
            if (accuracyOneLat != 0.0 && accuracyOneLong != 0.0 && accuracyOneLastDate.length() > 0 && latitude != 0.0 && longitude != 0.0) {
                SimpleDateFormat formatter;
                SimpleDateFormat formatterCunnent;
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatterCunnent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startDate = formatter.parse(accuracyOneLastDate);
                    Date d2 = formatterCunnent.parse(gmtTime); //now date
                    long diff = d2.getTime() - startDate.getTime();
                    long diffSeconds = diff / 1000;

                    if (diffSeconds > 0) {
                        double distance = Utility.GetDistanceNew(accuracyOneLat, accuracyOneLong,
                                latitude, longitude);
                        double speed = distance / diffSeconds;
                        Log.e("Speed After Accuracy", "distance->" + distance + " Speed is -> " + speed + " timeDifference :" + diffSeconds);

                        // Incremental mean with n = noOfPointsTakenInToConsideration. Example: n
                        // 31, mean 5 and speed 9 give 5*31/32 + 9/32 = 5.125.
                        mean = (mean * ((noOfPointsTakenInToConsideration * 1.0) / (noOfPointsTakenInToConsideration + 1)) + (1.0 / (noOfPointsTakenInToConsideration + 1)) * speed);
                        Log.e("Mean After Accuracy", "mean->" + mean);
                        double speed1 = speed - mean;
                        // The variance update uses the new mean: (old*n + (speed-mean)^2)/(n+1).
                        // Example: old 4, n 31, speed 9 and mean 5.125 give (124 + 15.015625)/32 ≈
                        // 4.344, a standard deviation of about 2.08.
                        double newVariance = ((oldVarianceV1 * 1.0 * noOfPointsTakenInToConsideration) + (speed1 * speed1)) / (noOfPointsTakenInToConsideration + 1);
                        oldVarianceV1 = newVariance;
                        noOfPointsTakenInToConsideration++;
                        Log.e("newVariance", "newVariance->" + newVariance);
                        double newSD = Math.sqrt(newVariance);
                        Log.e("newSD", "newSD->" + newSD);
                        // In the example, |9 - 5.125| = 3.875 is under 2 * 2.08 ≈ 4.17, so the
                        // state becomes 3.
                        if (Math.abs(speed - mean) < (2 * newSD)) {
                            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_ITS_NEAR_PERFECT;
                        } else {
                            isTheGPSAccuracte = GPS_ACCURACY_BUILDER_FINE;
                        }
                        Log.e("Data is Fine or Not", "isTheGPSAccuracte-> " + isTheGPSAccuracte);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The battery share is scaled by 100 twice: level 45 on scale 100 gives 4500.0.
        final double batteryPercentage = ((level * 1.0) / scale) * 100 * 100;
        // Fields in order: tag, getImei value, GMT time, latitude, longitude, altitude, reported
        // speed, battery value, provider flag, isLive, "@I", isRestartEntry, isInMeeting, accuracy
        // value and a trailing 0.
        final String message = "#LOC," + gImei + "," + gmtTime + "," + latitude + "," +
                longitude + "," + location.getAltitude() + "," + location.getSpeed() + "," + batteryPercentage
                + "," + checkGps + "," + isLive + ",@I," + isRestartEntry + "," + isInMeeting + "," + checkAccuracy
                + "," + "0";


        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                Log.i(TAG, "Transaction 1");
                Log.e("GPSDriver", "isTheGPSAccuracte->" + isTheGPSAccuracte);
                double speed = 0.0;
                // The first SingleLocModal is the last point kept. Speed from it uses this fix's
                // raw coordinates, not the zeroed ones, and stays 0.0 when no such row exists or
                // the time has not advanced.
                final RealmQuery<SingleLocModal> realmQuery = transactionRealm.where(SingleLocModal.class);
                if (realmQuery.findAll().size() > 0) {
                    final SingleLocModal singleLocModal = realmQuery.findFirst();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat formatterCunnent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    if (singleLocModal != null) {
                        try {
                            Date startDate = formatter.parse(singleLocModal.getTime());
                            Date d2 = formatterCunnent.parse(gmtTime); //now date

                            long diff = d2.getTime() - startDate.getTime();
                            long diffSeconds = diff / 1000;

                            if (diffSeconds > 0) {
                                double distance = Utility.GetDistanceNew(location.getLatitude(), location.getLongitude(), singleLocModal.getLat(), singleLocModal.getLng());
                                speed = distance / diffSeconds;
                                Log.e("Speed", "distance->" + distance + " Speed is -> " + speed + " timeDifference :" + diffSeconds);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e("GPSDriver", "isTheGPSAccuracte->" + isTheGPSAccuracte);
                // Real coordinates are kept only in state 3 with that speed under 50; the raw fix
                // and its time also go to storeSingleLocation.
                if (speed < 50 && isTheGPSAccuracte == GPS_ACCURACY_BUILDER_ITS_NEAR_PERFECT) {
                    Log.e("GPSDriver", "Yes Stored");
                    Storage.storeSingleLocation(transactionRealm, location.getLatitude(), location.getLongitude(), gmtTime);
                    try {
                        RealmResults<LocModalFull> res = transactionRealm.where(LocModalFull.class).findAll();
                        res.size();
                        // The new record takes the index of the last LocModalFull; on an empty
                        // table last() throws, and the catch passes "0" instead.
                        String index = res.last().getIndex();
                        Storage.storeLocation(transactionRealm, message, index);
                    } catch (Exception e) {
                        Storage.storeLocation(transactionRealm, message, "0");
                    }
                } else {
                    Log.e("GPSDriver", "Yes Stored with 0.0");
                    // Same record with coordinates 0.0, 0.0 and 11000 in place of the measured
                    // accuracy, so the time, battery and other fields are still saved.
                    final String message1 = "#LOC," + gImei + "," + gmtTime + "," + 0.0 + "," +
                            0.0 + "," + location.getAltitude() + "," + location.getSpeed() + "," + batteryPercentage
                            + "," + checkGps + "," + isLive + ",@I," + isRestartEntry + "," + isInMeeting + "," + 11000
                            + "," + "0";
                    try {
                        RealmResults<LocModalFull> res = transactionRealm.where(LocModalFull.class).findAll();
                        res.size();
                        String index = res.last().getIndex();
                        Storage.storeLocation(transactionRealm, message1, index);
                    } catch (Exception e) {
                        Storage.storeLocation(transactionRealm, message1, "0");
                    }
                }
            }
        });
        // Storage.checkRealm runs in its own transaction, after the record transaction has
        // committed.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                Log.i(TAG, "Transaction 2");
                Storage.checkRealm(transactionRealm);
            }
        });
    }

    private void closeRealm() {
        // Closing first matters because compactRealm only compacts a file that has no open
        // instance.
        realm.close();
        boolean isClosed = realm.isClosed();
        Log.i(TAG, "Realm closed ?? " + isClosed);
        boolean isCompacted = Realm.compactRealm(Realm.getDefaultConfiguration());
        Log.i(TAG, "Realm compacted after checking ? " + isCompacted);
        realm = null; // the count given back was this service's own; the next fix takes one again
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("DriverApp", "Connected");
        // Updates begin only once the client is connected; before then, the request exists but is
        // not registered.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("DriverApp", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("DriverApp", "onConnectionFailed " + connectionResult.getErrorCode() + "  " + connectionResult.getErrorMessage() + "  " + connectionResult.toString());
    }

    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // no error is raised, so the service runs without fixes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Log.e(TAG, "Location update started ..............: ");
        }
    }
}
