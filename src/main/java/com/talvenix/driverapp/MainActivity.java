/*
 * Hosts the app's main screen: a content area whose fragment the bottom navigation swaps, plus
 * helpers the navigation listener calls to turn stored location strings into AlertModel entries,
 * open one in a map app, or draw them all on the map fragment. onCreate opens the default Realm
 * that the listener queries, and onDestroy closes it. The bottom bar is made to show every tab
 * title by turning off its shifting mode through reflection.
 */
package com.talvenix.driverapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talvenix.fragments.HomeFragment;
import com.talvenix.fragments.MapFragment;
import com.talvenix.modals.AlertModel;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    List<String> index = new ArrayList<>();
    List<AlertModel> alertModelList;
    String TAG = getClass().getSimpleName();
    TextView mTextMessage;
    Realm realm;
    private AlertModel alertModel;
    private Realm realm1;
    private Boolean cluster;
    private Context context;
    /**
     * Created when the activity is constructed and given this activity, so it can read and replace
     * fields such as realm, index and alertModelList.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MainNavigationListener(this);

    /**
     * Unlike the Current Location tab, which passes false and null, this call hands the map
     * fragment the given points.
     */
    final void drawPoints(List<AlertModel> alertModelList) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, MapFragment.newInstance("", "", true, alertModelList))
                .commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "On stop");
    }

    /**
     * Pairs the i-th string with the i-th index value, so index needs at least as many items as
     * list, and each string needs five or more comma-separated fields or the array lookups throw.
     * For example "a,b,d,12.9,77.6" gives date d, latitude 12.9 and longitude 77.6.
     */
    final void populateAlertList(List<String> list, List<String> index) {
        Log.i(TAG, "populate list > " + list.size());
        // Each call replaces the field with a new list rather than appending to the old one.
        alertModelList = new ArrayList<AlertModel>();
        int i = 0;
        for (String s : list) {
            alertModel = new AlertModel();
            // Comma-separated entry: [2] date, [3] latitude, [4] longitude
            String[] seperated = s.split("\\,");
            alertModel.setLatitude(seperated[3]);
            alertModel.setLongitude(seperated[4]);
            alertModel.setDate(seperated[2]);
            Log.i(TAG, "value of i is > " + i);
            alertModel.setIndex(index.get(i++));
            alertModelList.add(alertModel);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    final void openMap(AlertModel location) {
        if (location == null) {
            Toast.makeText(context, "No coordinates available", Toast.LENGTH_SHORT).show();
        } else {
            Log.i(TAG, "Latitude is > " + location.getLatitude() + " longitude is > " + location.getLongitude());
            // Locale.ENGLISH keeps a dot as the decimal separator and %f prints six decimals, so
            // "12.5" and "77.25" give geo:0,0?q=12.500000,77.250000(My location); a non-numeric
            // string makes parseFloat throw.
            String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", Float.parseFloat(location.getLatitude()), Float.parseFloat(location.getLongitude()), "My location");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            Log.i(TAG, "Uri is " + uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate.
        realm.close();
        Log.i(TAG, "Destroyed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Realm.init(this);
        // Compaction runs before this activity opens its own instance with getDefaultInstance
        // below; the result is only logged.
        boolean isCompacted = Realm.compactRealm(Realm.getDefaultConfiguration());
        Log.i("Instance 1", "Realm compat in main ? " + isCompacted);

        context = this;
        realm = Realm.getDefaultInstance();

        // Home is the first fragment shown, before any tab is tapped.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, HomeFragment.newInstance("", ""))
                .commit();


        mTextMessage = (TextView) findViewById(R.id.message);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Every tab keeps its title: past three tabs the design library shows only the chosen one's
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        // If the private field can't be found or set, the error is logged and the per-tab loop
        // below still runs.
        try {
            Field shiftingMode = BottomNavigationMenuView.class.getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
        } catch (Exception e) {
            Log.e(TAG, "Tab titles", e);
        }
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView tab = (BottomNavigationItemView) menuView.getChildAt(i);
            tab.setShiftingMode(false);
            // Each tab's checked state is set again from its menu item after its shifting mode
            // changes.
            tab.setChecked(tab.getItemData().isChecked());
        }


    }

    @Override
    public void onBackPressed() {
        // Back never exits directly: Yes dismisses the dialog and finishes the activity, and No
        // only closes the dialog.
        new AlertDialog.Builder(MainActivity.this).setTitle("Alert").setMessage("Confirm to Exit").setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("No",null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this, "selected", Toast.LENGTH_SHORT).show();
    }
}
