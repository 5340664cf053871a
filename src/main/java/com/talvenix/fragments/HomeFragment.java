/*
 * Runs the main driver screen, showing the device id, the last update time, a tracking switch and
 * a map of the last known location. On creation it initialises Firebase and starts token
 * registration until Storage records it as done. The view registers a receiver for
 * HOME_PROGRESS_BROADCAST that shows or hides the loading indicator from a numeric state. The
 * switch starts or stops GPS_Service and LocationUpdater together. The context captured in
 * onAttach is used for every system call, and the receiver and pending handler work are released
 * in onDestroyView.
 */
package com.talvenix.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvenix.animators.AVLoadingIndicatorView;
import com.talvenix.apis.ApiList;
import com.talvenix.driverapp.R;
import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;
import com.talvenix.services.RegisterToken;
import com.talvenix.utils.Storage;
import com.talvenix.utils.Utility;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;

public class HomeFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwitchCompat switch_compat;
    private TextView version;
    /**
     * Loading indicator shown or hidden by the progress receiver registered in onCreateView.
     */
    public AVLoadingIndicatorView pbr;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.lastUpdated)
    TextView lastUpdated;
    /**
     * Set in onAttach and cleared in onDetach and onDestroy. Every service, receiver and system
     * call here goes through it, so they only work while the fragment is attached.
     */
    private Context context;
    private String g_ImeiNo;
    @BindColor(R.color.colorPrimary)
    int colorPrimary;
    @BindColor(R.color.colorPrimaryDark)
    int colorPrimaryDark;
    private ApiList api;
    /**
     * Main-thread handler that posts the delayed service start; its queue is cleared in
     * onDestroyView so no start runs after the view is gone.
     */
    Handler handler = new Handler();
    private MapView mOsmv;

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, pairing one
     * registration with one unregistration per view.
     */
    private BroadcastReceiver receiver ;
    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance(String param1, String param2) {
        // The strings go into the arguments bundle so the framework keeps them when it recreates
        // the fragment, which constructor parameters would not survive.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        try {
            // onAttach runs before onCreate, so context is already set here.
            FirebaseApp.initializeApp(context);
            // Registration starts on every create until the TAG_TOKEN_AUTH value equals "true".
            // Any exception here is only logged, so the fragment still opens.
            if(!Storage.getDefaults("TAG_TOKEN_AUTH").equals("true")) {
                RegisterToken.startAction(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending service start so it cannot fire once the view is destroyed.
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, v);
        switch_compat = (SwitchCompat) v.findViewById(R.id.switch_compat);
        pbr = (AVLoadingIndicatorView) v.findViewById(R.id.pbr);
        version = (TextView) v.findViewById(R.id.version);
        version.setText("Version :4.7");
        g_ImeiNo = Utility.getImei(context);
        Log.e("g_ImeiNo", "" + g_ImeiNo);
        text.setText("Your id is\n"+ g_ImeiNo);
        // An empty stored time hides the label instead of showing a blank date.
        if(Storage.getDefaults("TAG_LATEST_UPDATE_TIME").equals("")){
            lastUpdated.setVisibility(View.GONE);
        }else {
            lastUpdated.setText("Last Updated on \n"+Storage.getDefaults("TAG_LATEST_UPDATE_TIME"));
        }
        IntentFilter filter = new IntentFilter("HOME_PROGRESS_BROADCAST");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // States 1 and 2 both show the indicator and 3 hides it. The value 0, which is
                // used when the extra is missing, and any other value leave it unchanged.
                int state=intent.getIntExtra("data",0);
                if(state==1){
                    pbr.show();

                }else if(state==2){
                    pbr.show();
                } else if(state==3){
                    pbr.hide();
                }
                Log.e("hello","---------------- "+state);
            }
        };
        context.registerReceiver(receiver, filter);

        // The listener reads the switch after the click has toggled it, so checked means tracking
        // was just turned on.
        switch_compat.setOnClickListener(view -> {
            if (switch_compat.isChecked()) {
                Log.e("DriverApp", "Started");
                // The restart broadcast goes out first. One second later both services are
                // started, but only when GPS_Service is not found running.
                Intent intent = new Intent("RestartAxesTrack.DriverAppService");
                context.sendBroadcast(intent);

                handler.postDelayed(() -> {
                    if (!Utility.isMyServiceRunning(GPS_Service.class, context)) {
                        Log.e("api ", "service");
                        context.startService(new Intent(context, GPS_Service.class));
                        context.startService(new Intent(context, LocationUpdater.class));
                    }
                }, 1000);

            } else {
                Toast.makeText(context, "End process", Toast.LENGTH_SHORT).show();
                // Turning the switch off stops both services together, whether or not they were
                // running.
                context.stopService(new Intent(context, GPS_Service.class));
                context.stopService(new Intent(context, LocationUpdater.class));
            }
        });

        // Set after the listener is attached; setChecked does not fire a click listener, so
        // restoring the state starts or stops nothing.
        switch_compat.setChecked(Utility.isMyServiceRunning(GPS_Service.class, context));

        mOsmv = (MapView) v.findViewById(R.id.openmapview);
        mOsmv.setMultiTouchControls(true);

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Criteria c = new Criteria();
        // Only when neither location permission is granted does the view return early, with no
        // location shown on the map.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return v;
        }
        // An empty Criteria lets any enabled provider win. When none is enabled, provider is null
        // and no location is read.
        String provider = locationManager.getBestProvider(c, true);
        Location lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);


        // When there is no last known location, such as on a device that has never had a fix, the
        // map is left unmoved.
        if (lastLocation != null)
            updateLoc(lastLocation);

        return v;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("Home Fragment", "Attached");
        this.context = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("Home Fragment", "Detached");
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Home Fragment", "Destroyed");
        context = null;

    }




    //Update the Map Location
    private void updateLoc(Location loc)
    {

        // Adds a titled marker at the fix and centres the map on it at zoom 15. Each call adds one
        // more marker, since existing overlays are not removed.
        IMapController mapController = mOsmv.getController();

        GeoPoint startPoint = new GeoPoint(loc.getLatitude(), loc.getLongitude());
        Marker startMarker = new Marker(mOsmv);
        startMarker.setPosition(startPoint);
        startMarker.setTitle("Your Location");
        mOsmv.getOverlays().add(startMarker);
        mOsmv.invalidate();
        mapController.setZoom(15);

         mapController.animateTo(startPoint);
         mapController.setCenter(startPoint);

         ArrayList<OverlayItem> items = new ArrayList<>();
         items.add(new OverlayItem("Your Location","AxesTrack",startPoint));




    }


}
