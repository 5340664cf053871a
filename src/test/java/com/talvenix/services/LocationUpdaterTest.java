/*
 * Tests LocationUpdater's upload round. Two #LOC messages are stored before the service starts,
 * and the round is followed through the HOME_PROGRESS_BROADCAST values it sends, which end at 3.
 * With the server up, both messages arrive in order, LocModal is emptied while LocModalFull keeps
 * both rows, an update time is saved, and a message stored later is sent after
 * Config.UPDATE_DATABASE_TIME. With the server stopped, the rows stay and no time is saved.
 */
package com.talvenix.services;

import android.content.Intent;
import android.os.Looper;

import com.talvenix.Phone;
import com.talvenix.modals.LocModal;
import com.talvenix.modals.LocModalFull;
import com.talvenix.utils.Config;
import com.talvenix.utils.Storage;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest {
    private static final String FIRST = "#LOC,356938035643809,2026-12-10 10:00:00.000,28.6,77.2,0.0,0.0,8000.0,1,1,@I,0,0,5,0";
    private static final String SECOND = "#LOC,356938035643809,2026-12-10 10:00:30.000,28.7,77.3,0.0,0.0,8000.0,1,1,@I,0,0,5,0";
    @Rule
    public final Phone phone = new Phone();
    private Realm realm;

    @Before
    public void storeTwoFixes() throws Exception {
        Storage.setPreference(Phone.app());
        realm = Storage.getRealm(Phone.app());
        realm.executeTransaction(r -> {
            Storage.storeLocation(r, FIRST, "0");
            Storage.storeLocation(r, SECOND, "1");
        });
        realm.close(); // the round reads and removes the rows through its own instance
    }

    /**
     * Collects the data extra of each progress broadcast in send order; a broadcast without the
     * extra reads as 0.
     */
    private List<Integer> progress() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : shadowOf(Phone.app()).getBroadcastIntents()) {
            if (intent.getAction().equals("HOME_PROGRESS_BROADCAST")) {
                states.add(intent.getIntExtra("data", 0));
            }
        }
        return states;
    }

    @Test
    public void pendingFixesAreSentAndRemovedAndTheTimeStored() throws Exception {
        Robolectric.buildService(LocationUpdater.class).create().startCommand(0, 1);
        // Both tests end the round at 3, so this wait lasts until the round has finished.
        Phone.waitFor(() -> progress().contains(3));
        realm = Storage.getRealm(Phone.app());

        assertEquals(Arrays.asList(FIRST, SECOND), phone.server.locations);
        assertEquals(0, realm.where(LocModal.class).findAll().size());
        assertEquals(2, realm.where(LocModalFull.class).findAll().size());
        assertEquals(19, Storage.getDefaults("TAG_LATEST_UPDATE_TIME").length());
        // There are two 2s, the same as the number of messages stored above.
        assertEquals(Arrays.asList(1, 2, 2, 3), progress());

        realm.executeTransaction(r -> Storage.storeLocation(r, FIRST, "2"));
        // Advancing the main looper by the configured interval lets the next round run, and that
        // round sends only the message just stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.UPDATE_DATABASE_TIME));
        Phone.waitFor(() -> phone.server.locations.size() == 3);
    }

    @Test
    public void withTheServerUnreachableTheFixesStayPending() throws Exception {
        phone.server.stop();
        // get() followed by a direct call is used because Robolectric's startCommand would pass a
        // non-null intent.
        Robolectric.buildService(LocationUpdater.class).create().get().onStartCommand(null, 0, 1); // a sticky restart
        Phone.waitFor(() -> progress().contains(3));
        realm = Storage.getRealm(Phone.app());

        assertEquals(2, realm.where(LocModal.class).findAll().size());
        // An empty string here means nothing was recorded as sent.
        assertEquals("", Storage.getDefaults("TAG_LATEST_UPDATE_TIME"));
    }
}
