package com.talvenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvenix.modals.LocModal;
import com.talvenix.modals.LocModalFull;
import com.talvenix.modals.SingleLocModal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class Storage {
    // Most LocModalFull entries kept as history; the oldest go first
    private static final int MAX_HISTORY = 1000;
    /**
     * Set by setPreference. Any get or set before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void setPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getDefaults(String key) {
        // A missing key reads as "".
        return preferences.getString(key, "");
    }

    public static void setDefaults(String key, String value) {
        // apply() writes to disk later, but the new value is readable at once.
        preferences.edit().putString(key, value).apply();
    }

    public static Realm getRealm(Context context) {
        // Realm must be initialised before getDefaultInstance. The caller owns the returned
        // instance and must close it.
        Realm.init(context);
        return Realm.getDefaultInstance();
    }

    // Stores a message for upload (LocModal) and in the history (LocModalFull), one past the last index
    public static void storeLocation(Realm realm, String message, String lastIndex) {
        // lastIndex must be a decimal integer, or this throws NumberFormatException. For example
        // "3" gives "4".
        String index = String.valueOf(Integer.parseInt(lastIndex) + 1);
        Date time = new Date();
        // createObject needs an open write transaction on this realm.
        LocModal locModal = realm.createObject(LocModal.class);
        locModal.setMsg(message);
        locModal.setTime(time);
        locModal.setIndexValue(index);
        LocModalFull locModalFull = realm.createObject(LocModalFull.class);
        locModalFull.setMsg(message);
        locModalFull.setTime(time);
        locModalFull.setIndex(index);
    }

    // Keeps only the last good point
    public static void storeSingleLocation(Realm realm, double lat, double lng, String time) {
        // Deleting before creating keeps at most one SingleLocModal.
        realm.where(SingleLocModal.class).findAll().deleteAllFromRealm();
        realm.createObject(SingleLocModal.class).setLat(lat).setLng(lng).setTime(time);
    }

    // Keeps the history bounded
    public static void checkRealm(Realm realm) {
        // Sorted oldest first. For example, with 1003 entries i runs 2, 1, 0 and the three oldest
        // go. With 1000 or fewer the loop does not run.
        RealmResults<LocModalFull> history = realm.where(LocModalFull.class).findAllSorted("time");
        // from the last of the excess back, so that the live results keep the rest at their places
        for (int i = history.size() - MAX_HISTORY - 1; i >= 0; i--) {
            history.get(i).deleteFromRealm();
        }
    }
}
