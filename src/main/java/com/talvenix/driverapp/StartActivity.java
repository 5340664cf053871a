/*
 * Gates entry to the main screen on a server check of this device's IMEI. On creation it asks for
 * location, storage, network-state and phone-state permissions; once all are held it reads the
 * IMEI and replays the last stored authorisation answer through setup. Tapping start sends the
 * IMEI to the authorisation endpoint, stores the raw reply under AUTH_VALUE and passes it to
 * setup. There "1" leads to fetchDetail and "0" animates in a not-authorised message. fetchDetail
 * caches company and vehicle details in Storage on first run, then closes this activity and opens
 * MainActivity.
 */
package com.talvenix.driverapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvenix.apis.ApiList;
import com.talvenix.apis.Apis;
import com.talvenix.utils.Connection;
import com.talvenix.utils.Storage;
import com.talvenix.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Device IMEI sent to both endpoints; it is only assigned after the permission check in
     * onCreate or onRequestPermissionsResult succeeds.
     */
    private String g_ImeiNo;
    @BindView(R.id.heading)
    TextView heading;
    @BindView(R.id.text)
    TextView text;
    /**
     * Gradient colours bound by ButterKnife and used for the heading's text shader in onCreate.
     */
    @BindColor(R.color.colorPrimary)
    int colorPrimary;
    @BindColor(R.color.colorPrimaryDark)
    int colorPrimaryDark;
    /**
     * Retrofit interface created in onCreate from Apis.getRetrofitScalar; every call here reads
     * the reply body as plain text.
     */
    private ApiList api;

    /**
     * Progress bar shown while a request is in flight and hidden again in each response and
     * failure path.
     */
    private ProgressBar cpb;

    /**
     * Location-services client built in onCreate with this activity as its listener; the callbacks
     * below only log or show an error dialog.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Bound to the start button. Connectivity is checked first so no request is made offline.
     * Otherwise the authorisation call runs asynchronously, and Retrofit delivers its callbacks on
     * the main thread, where they touch the views.
     */
    @OnClick(R.id.start)
    public void start(View v){
        cpb.setVisibility(View.VISIBLE);
        if (!Connection.isOnline(StartActivity.this)) {
            cpb.setVisibility(View.GONE);
            Toast.makeText(StartActivity.this, "Internet Not Available", Toast.LENGTH_SHORT).show();
        } else {

            Call<ResponseBody> myapi = api.AuthorisationApi(g_ImeiNo);

            myapi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.e("call", call.request().url().uri().toString());
                    try {
                        cpb.setVisibility(View.GONE);
                        // A non-2xx status is routed into onFailure with a fixed message, so HTTP
                        // errors and network errors show the same kind of toast.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("Server not Responding"));
                            return;
                        }
                        // OkHttp's string() reads and closes the body, so it is read once here and
                        // the same text is both stored and passed to setup.
                        String res = response.body().string();
                        // Storing the answer lets onCreate replay it through setup on the next
                        // launch without waiting for a tap.
                        Storage.setDefaults("AUTH_VALUE",res);
                        setup(res);

                    } catch (IOException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    cpb.setVisibility(View.GONE);
                    Log.e("DriverApp", t.getMessage() + " " + call.request().url().uri());

                    // Falls back to a fixed message when the throwable has no text. For example,
                    // an exception with a null or empty message shows Server not Responding, while
                    // one with the message Timeout shows Timeout.
                    String error = t.getMessage() == null || String.valueOf(t.getMessage()).equalsIgnoreCase("") || t == null ? "Server not Responding" : t.getMessage();
                    Toast.makeText(StartActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Acts on the authorisation answer, compared without case: "1" goes on to fetchDetail, "0"
     * reveals the not-authorised text, and any other value leaves the screen unchanged.
     */
    private void setup(String res){
        Log.e("response", res);


        if(res.equalsIgnoreCase("1")) {
            fetchDetail();
        }else if(res.equalsIgnoreCase("0")){
            // Slides the heading 300 pixels up over 500 ms. After the same 500 ms delay the hidden
            // message is made visible and faded in, so the two animations run one after the other.
            heading.animate().translationY(-300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    text.setVisibility(View.VISIBLE);
                    text.animate()
                            .alpha(0.0f)
                            .alphaBy(1.0f)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(500)
                            .start();
                }
            },500);
        }
    }

    /**
     * Fetch detail
     */
    private void fetchDetail() {
        // An empty stored company id marks the first run. The user data is then fetched and
        // cached, and later calls go straight to MainActivity without a request.
        cpb.setVisibility(View.VISIBLE);
        if (Storage.getDefaults("TAG_COMAPANY_ID").equals("")) {
            // Sends the same IMEI and reuses start's status check and failure handling pattern.
            api.getUserData(g_ImeiNo).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.e("call", call.request().url().uri().toString());
                    try {
                        cpb.setVisibility(View.GONE);
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("Server not Responding"));
                            return;
                        }
                        String res = response.body().string();
                        // The reply is a JSON array and only its first object is read. An empty
                        // array or a missing key throws into the catch below, which reports it
                        // like a network failure.
                        JSONArray ar = new JSONArray(res);
                        JSONObject jsonObject = ar.getJSONObject(0);
                        String companyName = jsonObject.getString("CompanyName");
                        String vehicleName = jsonObject.getString("VehicleName");
                        String companyId = jsonObject.getString("CompanyId");
                        String vid = jsonObject.getString("vehicleId");
                        String logo = jsonObject.getString("Logo");
                        // The company id written here is what makes the next fetchDetail skip the
                        // request and open MainActivity directly.
                        Storage.setDefaults("TAG_COMAPANY_NAME", companyName);
                        Storage.setDefaults("TAG_VEHICLE_NAME", vehicleName);
                        Storage.setDefaults("TAG_COMAPANY_ID", companyId);
                        Storage.setDefaults("TAG_VEHICLE_ID", vid);
                        Storage.setDefaults("TAG_COMAPANY_LOGO",logo);
                        // Finishing before starting MainActivity removes this screen, so pressing
                        // back from MainActivity does not return here.
                        finish();
                        startActivity(new Intent(StartActivity.this, MainActivity.class));

                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failure leaves the user on this screen with the indicator hidden, so start
                    // can be tapped again.
                    cpb.setVisibility(View.GONE);
                    Log.e("DriverApp", t.getMessage() + " " + call.request().url().uri());
                    String error = t.getMessage() == null || String.valueOf(t.getMessage()).equalsIgnoreCase("") || t == null ? "Server not Responding" : t.getMessage();
                    Toast.makeText(StartActivity.this, error, Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            finish();
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Binding must follow setContentView so the annotated views and colours resolve against
        // the inflated layout.
        ButterKnife.bind(this);
        // Called before any Storage read or write in this activity.
        Storage.setPreference(this);
        cpb = (ProgressBar) findViewById(R.id.cpb);
        // Both connection callbacks go to this activity; onConnected does nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(StartActivity.this)
                .addOnConnectionFailedListener(StartActivity.this)
                .build();
        api = Apis.getRetrofitScalar(this).create(ApiList.class);
        // The gradient runs from (0,0) to (100,355). With stops at 0.5 and 1, the first half stays
        // colorPrimaryDark and then blends to colorPrimary. Points beyond the end are clamped to
        // the last colour.
        Shader textShader = new LinearGradient(0, 0, 100, 355,
                new int[]{colorPrimaryDark, colorPrimary},
                new float[]{0.5f, 1f}, Shader.TileMode.CLAMP);
        heading.getPaint().setShader(textShader);

        // All five permissions must already be granted before the IMEI is read. Otherwise they are
        // requested under code 2211, and the rest of the setup happens in
        // onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            g_ImeiNo = Utility.getImei(getApplicationContext());
            Log.e("g_ImeiNo", "" + g_ImeiNo);
            // The message is filled in now while still hidden; setup only reveals it when the
            // answer is 0.
            text.setText("You are not Authourised \nPlease Contact Your Admin\nYour id is\n"+ g_ImeiNo);
            // Replays the last stored answer, so a device already marked 1 moves on without
            // pressing start.
            setup(Storage.getDefaults("AUTH_VALUE"));
            return;
        } else {
            ActivityCompat.requestPermissions(StartActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.ACCESS_NETWORK_STATE
            }, 2211);
            return;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2211:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    g_ImeiNo = Utility.getImei(getApplicationContext());
                    Log.e("g_ImeiNo", "" + g_ImeiNo);
                    text.setText("You are not Authourised \nPlease Contact Your Admin\nYour id is\n"+ g_ImeiNo);
                    setup(Storage.getDefaults("AUTH_VALUE"));
                } else {
                    // On any denial only this dialog is shown; the permissions are not asked for
                    // again from here.
                    new AlertDialog.Builder(StartActivity.this).setTitle("Permissions").setMessage("Check The Permissions to proceed.").show();

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("DriverApp", "onConnectionSuspended   " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("DriverApp", "ConnectionResult" + connectionResult.getErrorMessage() + "   " + connectionResult.getErrorCode());
        try {
            // Asks Play services for a dialog that resolves the error, using request code 10. Any
            // exception while building or showing it is only logged.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 10).show();
        } catch (Exception e) {
            Log.e("", "Error: " + "GooglePlayServiceUtil: " + e);
        }
    }
}
