/*
 * Handles bottom-navigation taps for MainActivity. Three tabs swap the content fragment and set
 * the header text. The stored-locations tab reads saved location rows from Realm into the
 * activity's lists and shows them in a chain of dialogs, from which the user can open one point in
 * a map app, switch to the full undeleted set, clear that set, or draw it on the map. State is
 * shared through the activity's package-private fields realm, index and alertModelList, which this
 * class replaces each time it rebuilds a list.
 */
package com.talvenix.driverapp;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.talvenix.adapters.AlertDialogueAdapter;
import com.talvenix.fragments.HomeFragment;
import com.talvenix.fragments.MapFragment;
import com.talvenix.fragments.TripsFragment;
import com.talvenix.modals.AlertModel;
import com.talvenix.modals.LocModal;
import com.talvenix.modals.LocModalFull;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Keeps the activity passed in so every branch can swap its fragments and use its fields and
 * helpers.
 */
class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final MainActivity mainActivity;

    MainNavigationListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each fragment tab returns true so the tapped item shows as selected.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                mainActivity.mTextMessage.setText("");
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, HomeFragment.newInstance("", ""))
                        .commit();
                return true;
            case R.id.navigation_dashboard:
                mainActivity.mTextMessage.setText("Trips");
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, TripsFragment.newInstance("", ""))
                        .commit();
                return true;
            case R.id.navigation_notifications:
                mainActivity.mTextMessage.setText("Current Location");
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, MapFragment.newInstance("", "", false, null))
                        .commit();
                return true;
            // This case has no return, so after the dialog is shown control falls through to the
            // final return false and the tab is not marked selected.
            case R.id.navigation_list:
                try {
                    // The query, the list building and the first dialog all run inside one
                    // synchronous transaction on the activity's Realm; only the dialog's click
                    // handlers run later.
                    mainActivity.realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmResults<LocModal> list = realm.where(LocModal.class).findAll();
                            ArrayList<String> loc = new ArrayList<>();
                            // A new index list is built alongside loc so populateAlertList can
                            // pair each message with its index by position.
                            mainActivity.index = new ArrayList<>();
                            for (LocModal locModal : list) {
                                loc.add(locModal.getMsg());
                                mainActivity.index.add(locModal.getIndexValue());
                            }
                            mainActivity.populateAlertList(loc, mainActivity.index);
                            // The adapter gets the alertModelList that populateAlertList just
                            // built.
                            ArrayAdapter<AlertModel> arrayAdapter1 = new AlertDialogueAdapter(mainActivity, mainActivity.alertModelList);
                            new AlertDialog.Builder(mainActivity).setTitle("Stored Location")
                                    .setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(mainActivity, "selected and position is " + which, Toast.LENGTH_SHORT).show();
                                            Log.i(mainActivity.TAG, "Selected position>>" + which);
                                            // which is the tapped row's position, so it picks the
                                            // AlertModel built from the same stored row.
                                            mainActivity.openMap(mainActivity.alertModelList.get(which));
                                        }
                                    })
                                    .setPositiveButton("Show Undeleted Entry", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // This handler runs when the button is tapped, after
                                                    // the outer transaction has finished, and it queries
                                                    // LocModalFull rows rather than LocModal.
                                                    RealmResults<LocModalFull> list = realm.where(LocModalFull.class).findAll();
                                                    ArrayList<String> loc = new ArrayList<String>();
                                                    mainActivity.index = new ArrayList<String>();
                                                    for (LocModalFull locModalFull : list) {
                                                        loc.add(locModalFull.getMsg());
                                                        // LocModalFull supplies its index through getIndex,
                                                        // not getIndexValue.
                                                        mainActivity.index.add(locModalFull.getIndex());
                                                    }
                                                    // Overwrites alertModelList with the undeleted rows;
                                                    // the row taps and Draw Map below read this list.
                                                    mainActivity.populateAlertList(loc, mainActivity.index);
                                                    ArrayAdapter<AlertModel> arrayAdapter = new AlertDialogueAdapter(mainActivity, mainActivity.alertModelList);
                                                    new AlertDialog.Builder(mainActivity)
                                                            .setTitle("Undeleted Locations")
                                                            .setAdapter(arrayAdapter, (dialog1, which1) -> {
                                                                Log.i(mainActivity.TAG, "position is " + which1);
                                                                mainActivity.openMap(mainActivity.alertModelList.get(which1));

                                                            })
                                                            .setPositiveButton("Clear all", (dialog12, which12) -> {
                                                                // Clear all uses its own default Realm instance and
                                                                // deletes every LocModalFull row inside a
                                                                // transaction.
                                                                Realm realm1 = Realm.getDefaultInstance();
                                                                realm1.executeTransaction(new Realm.Transaction() {
                                                                    @Override
                                                                    public void execute(Realm realm) {
                                                                        RealmResults<LocModalFull> list = realm.where(LocModalFull.class).findAll();
                                                                        // With no rows nothing is deleted, and only the No
                                                                        // Entry toast appears.
                                                                        if (list.size() > 0) {
                                                                            list.deleteAllFromRealm();
                                                                            Toast.makeText(mainActivity, "Entry Cleared", Toast.LENGTH_SHORT).show();
                                                                            dialog12.dismiss();
                                                                        } else {
                                                                            Toast.makeText(mainActivity, "No Entry Available", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        realm.close();
                                                                    }
                                                                });
                                                            })
                                                            .setNegativeButton("Draw Map", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Draws the undeleted locations last loaded into
                                                                    // alertModelList.
                                                                    mainActivity.drawPoints(mainActivity.alertModelList);
                                                                }
                                                            }).setNeutralButton("Cluster", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }).show();
                                                }
                                            }).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, "Stored locations could not be read", Toast.LENGTH_SHORT).show();
                }

        }
        // Reached only by the stored-locations case or an unknown id; false leaves the tapped item
        // unselected.
        return false;
    }
}
