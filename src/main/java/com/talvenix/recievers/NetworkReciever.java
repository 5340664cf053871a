package com.talvenix.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;
import com.talvenix.utils.Utility;

public class NetworkReciever extends BroadcastReceiver{

    /*
        Checks whether GPS_Service and LocationUpdater are running. If GPS_Service is running
        but LocationUpdater is not, the "RestartAxesTrack.DriverAppService" broadcast is sent
        so that LocationUpdater gets restarted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Boolean localcheck = Utility.isMyServiceRunning(GPS_Service.class, context);
        Boolean servercheck = Utility.isMyServiceRunning(LocationUpdater.class, context);
        // Nothing is sent when GPS_Service is stopped, even if LocationUpdater is stopped as well;
        // this receiver never starts GPS_Service.
        if (localcheck == true) {
            if (servercheck == false) {
                // The action must match the filter of the receiver that restarts LocationUpdater.
                Intent restartIntent = new Intent("RestartAxesTrack.DriverAppService");
                context.sendBroadcast(restartIntent);
            }
        }
    }
}
