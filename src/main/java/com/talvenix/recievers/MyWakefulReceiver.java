/*
 * Starts GPS_Service and LocationUpdater from a broadcast through startWakefulService, so a wake
 * lock is held for each start until that service calls completeWakefulIntent, as GPS_Service does
 * in onStartCommand; a toast and log mark each call.
 */
package com.talvenix.recievers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DriverApp","MyWakefulReceiver broadcast called");
        Toast.makeText(context,"Start process",Toast.LENGTH_SHORT).show();
        Intent service = new Intent(context, GPS_Service.class);
        startWakefulService(context, service);
        Intent service1 = new Intent(context, LocationUpdater.class);
        startWakefulService(context, service1);
    }
}
