/*
 * Registers the device with the server in one blocking call on the IntentService worker thread.
 * The call sends the stored company id, the device IMEI, the Firebase token, the app's version
 * name and code, and the literal "driver". TAG_TOKEN_AUTH is set to "true" only when the response
 * is successful. Any exception, from the package lookup or the network, is logged and leaves the
 * flag unchanged.
 */
package com.talvenix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talvenix.apis.ApiList;
import com.talvenix.apis.Apis;
import com.talvenix.utils.Storage;
import com.talvenix.utils.Utility;

import okhttp3.ResponseBody;

import retrofit2.Response;

// registers this phone's push token with the server once
public class RegisterToken extends IntentService {
    public RegisterToken() {
        super("RegisterToken");
    }

    /**
     * Only queues the work; onHandleIntent runs off the main thread, which is why the blocking
     * execute() is allowed there.
     */
    public static void startAction(Context context) {
        context.startService(new Intent(context, RegisterToken.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Storage's preferences must be set before getDefaults or setDefaults is used.
        Storage.setPreference(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ApiList api = Apis.getRetrofitScalar(this).create(ApiList.class);
            Response<ResponseBody> response = api.setNotificationToken(Storage.getDefaults("TAG_COMAPANY_ID"),
                    Utility.getImei(this), FirebaseInstanceId.getInstance().getToken(),
                    info.versionName, String.valueOf(info.versionCode), "driver").execute();
            if (response.isSuccessful()) {
                Storage.setDefaults("TAG_TOKEN_AUTH", "true");
            }
        } catch (Exception e) {
            Log.e("DriverApp", "Token not registered " + e.getMessage());
        }
    }
}
