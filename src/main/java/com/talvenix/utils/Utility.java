/*
 * Static helpers for location tracking. They read the device id, test whether a service class is
 * running, measure great-circle distance, build the ongoing tracking notification and test whether
 * GPS is on. None keeps state; each fetches the system service it needs from the context it is
 * passed.
 */
package com.talvenix.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.talvenix.driverapp.R;
import com.talvenix.driverapp.StartActivity;

public class Utility {
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission.
        return telephonyManager.getDeviceId();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, so a service class is found wherever it
            // appears in the running list.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Distance in metres between two points on the earth's surface (haversine)
    public static double GetDistanceNew(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: two points one degree of latitude apart on one meridian give dLat ≈ 0.017453
        // and a ≈ 7.615e-5. The atan2 term is then ≈ 0.0087266, and 2 × 6371000 × 0.0087266 ≈
        // 111,195 metres.
        return earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static NotificationCompat.Builder getNotification(Context context, int id) {
        // The id becomes the request code, so calls with different ids get separate pending
        // intents; tapping the notification opens StartActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, new Intent(context, StartActivity.class), 0);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.pin)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Tracking your location")
                .setContentIntent(pendingIntent)
                .setOngoing(true);
    }

    public static boolean CheckIfPhoneGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so a phone locating by network alone still reports false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
