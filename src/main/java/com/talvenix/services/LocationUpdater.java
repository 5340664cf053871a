/*
 * Uploads the location rows waiting in the Realm store to the server in rounds, one HTTP call at a
 * time. onStartCommand starts a round unless one is already in flight. sendRound snapshots the
 * pending LocModal rows, and send walks that list by index; each accepted upload deletes its row
 * and records the upload time before the next call is made. The round ends at the end of the list,
 * on a stop, or on any refused or failed call. endRound then closes the Realm and, while the
 * service is running, schedules the next round after Config.UPDATE_DATABASE_TIME. Progress is
 * broadcast as HOME_PROGRESS_BROADCAST: 1 at round start, 2 before each upload and 3 at round end.
 */
package com.talvenix.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.talvenix.apis.ApiList;
import com.talvenix.apis.Apis;
import com.talvenix.modals.LocModal;
import com.talvenix.recievers.MyWakefulReceiver;
import com.talvenix.utils.Config;
import com.talvenix.utils.Storage;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// service that sends the locations GPS_Service stored to the server, one round after another
public class LocationUpdater extends Service {
    private final Handler handler = new Handler();
    private ApiList api;
    private Realm realm;
    /**
     * Set by onStartCommand and cleared by onDestroy; it is checked before each upload and before
     * the next round is scheduled.
     */
    private boolean running;
    /**
     * True from sendRound until endRound, so a repeated start command does not begin a second
     * round over the same rows.
     */
    private boolean sending;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            sendRound();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Storage.setPreference(this);
        api = Apis.getRetrofitScalar(this).create(ApiList.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent comes with a sticky restart and has nothing to hand back to the
            // receiver.
            MyWakefulReceiver.completeWakefulIntent(intent);
        }
        running = true;
        if (!sending) {
            // Drops any delayed round already queued, so the round started here is not followed at
            // once by another.
            handler.removeCallbacks(round);
            sendRound();
        }
        // With START_STICKY the system recreates the service after killing it and calls
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(round);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendRound() {
        sending = true;
        progress(1);
        // kept open for the round: the rows read here are removed once sent
        realm = Storage.getRealm(getApplicationContext());
        // Copied into a plain list so positions stay fixed while sent rows are deleted; with an
        // empty store, send sees i == 0 == size and ends the round at once.
        List<LocModal> pending = new ArrayList<>(realm.where(LocModal.class).findAll());
        send(pending, 0);
    }

    private void send(final List<LocModal> pending, final int i) {
        // Recursion ends here, either after the last row or once onDestroy has cleared running.
        if (i == pending.size() || !running) {
            endRound();
            return;
        }
        progress(2);
        // The next call is made only from this callback, so uploads go in store order and never
        // overlap.
        api.sendLocationApi(pending.get(i).getMsg()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Log.e("DriverApp", "Upload refused " + response.code());
                    // The refused row and those after it stay in the store, and the next round
                    // retries from the first of them.
                    endRound();
                    return;
                }
                // Uses the Realm opened for this round, which must still be open; endRound closes
                // it.
                realm.executeTransaction(transactionRealm -> pending.get(i).deleteFromRealm());
                Storage.setDefaults("TAG_LATEST_UPDATE_TIME",
                        new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
                send(pending, i + 1);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("DriverApp", "Upload failed " + t.getMessage());
                endRound();
            }
        });
    }

    /**
     * Every path out of a round ends here, so each getRealm in sendRound is matched by one close.
     */
    private void endRound() {
        sending = false;
        realm.close();
        progress(3);
        // After onDestroy nothing is scheduled, although a callback still in flight ends its round
        // here.
        if (running) {
            handler.postDelayed(round, Config.UPDATE_DATABASE_TIME);
        }
    }

    private void progress(int state) {
        sendBroadcast(new Intent("HOME_PROGRESS_BROADCAST").putExtra("data", state));
    }
}
