/*
 * Tests that showing MainActivity while authorised starts RegisterToken. The service sends the
 * push token to the server and sets TAG_TOKEN_AUTH to "true", after which the next showing starts
 * no service. With the server stopped, the flag stays empty and the next showing asks for
 * registration again.
 */
package com.talvenix.services;

import android.content.Intent;

import com.talvenix.Phone;
import com.talvenix.driverapp.MainActivity;
import com.talvenix.utils.Storage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FleetTrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTokenTest {
    @Rule
    public final Phone phone = new Phone();

    @Before
    public void authorise() throws Exception {
        Phone.authorised();
    }

    // Home shows, and the service it asked for, if any
    private Intent showHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService removes the intent it returns, so each showHome sees only the
        // service its own activity asked for.
        return shadowOf(Phone.app()).getNextStartedService();
    }

    @Test
    public void theFirstHomeDisplayRegistersTheTokenOnce() throws Exception {
        Intent intent = showHome();
        assertEquals(RegisterToken.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(RegisterToken.class, intent).create().startCommand(0, 1);
        Phone.waitFor(() -> "true".equals(Storage.getDefaults("TAG_TOKEN_AUTH")));
        assertEquals(1, phone.server.tokens.size());
        // 36 characters is the length of a UUID string, which is what the FirebaseInstanceId stub
        // gives as the token.
        assertEquals(36, phone.server.tokens.get(FleetTrackerServer.KNOWN_IMEI).length());

        assertNull(showHome());
    }

    @Test
    public void anUnreachableServerLeavesTheTokenToRegisterNextTime() {
        phone.server.stop();
        Intent intent = showHome();
        // Calling onHandleIntent directly runs the work on this thread, so the flag can be checked
        // with no wait.
        Robolectric.buildService(RegisterToken.class, intent).create().get().onHandleIntent(intent);
        assertEquals("", Storage.getDefaults("TAG_TOKEN_AUTH"));
        assertEquals(RegisterToken.class.getName(), showHome().getComponent().getClassName());
    }
}
