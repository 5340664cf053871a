/*
 * Exercises the trips list on the dashboard screen against phone.server, the server held by the
 * Phone rule. Cards show each trip's fields, and the Start and End buttons swap as the trip's
 * LastStepNo on the server moves. Ending a trip hides its card and stops GPS_Service and then
 * LocationUpdater. Each test that reads the list must call openTrips first, because it sets list
 * and waits for the server's trips to replace the empty adapter. Other tests turn off GPS or the
 * network, or make the server fail, and then expect the server's steps to stay as they were and
 * the card to remain.
 */
package com.talvenix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvenix.Phone;
import com.talvenix.driverapp.MainActivity;
import com.talvenix.driverapp.R;
import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripsFragmentTest {
    @Rule
    public final Phone phone = new Phone();
    /**
     * Set by openTrips and read by card, reloaded and the tests.
     */
    private RecyclerView list;

    private void openTrips() throws Exception {
        MainActivity activity = Phone.main(R.id.navigation_dashboard);
        list = (RecyclerView) activity.findViewById(R.id.tripRecyclerView);
        // Passing null makes any non-null adapter count as loaded.
        reloaded(null);
    }

    // Waits for the trips the server sent in place of those of this adapter
    private void reloaded(RecyclerView.Adapter old) throws Exception {
        // The adapter is compared by identity, so a fresh adapter from a reload ends the wait even
        // when it shows the same trips.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        // Lets the main looper run what falls due in the next 100 ms, so cards are laid out before
        // getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private CardView card(int position) {
        // Positions are child views of the RecyclerView, not adapter positions, and the two agree
        // only while every card fits on screen.
        return (CardView) list.getChildAt(position);
    }

    private static int visibility(View card, int id) {
        return card.findViewById(id).getVisibility();
    }

    private int step(String trip) {
        // The server's trip record is a map; if LastStepNo is absent, unboxing the null throws.
        return (Integer) phone.server.trip(trip).get("LastStepNo");
    }

    @Test
    public void tripsAreListedStartedAndEnded() throws Exception {
        openTrips();
        // The two server trips are T-1001 at step 0, shown Pending with Start, and T-1002 at step
        // 2, shown with End on a tinted card.
        assertEquals(2, list.getChildCount());
        assertEquals("2026-12-01", ((TextView) card(0).findViewById(R.id.inovedate)).getText().toString());
        assertEquals("INV-501", ((TextView) card(0).findViewById(R.id.invoiceno)).getText().toString());
        assertEquals("Delhi", ((TextView) card(0).findViewById(R.id.origin)).getText().toString());
        assertEquals("Jaipur", ((TextView) card(0).findViewById(R.id.destination)).getText().toString());
        assertEquals("HR55AB1234", ((TextView) card(0).findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals("Pending", ((TextView) card(0).findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, visibility(card(0), R.id.startTripBtn));
        assertEquals(View.GONE, visibility(card(0), R.id.EndTripBtn));
        assertEquals(View.GONE, visibility(card(1), R.id.startTripBtn));
        assertEquals(View.VISIBLE, visibility(card(1), R.id.EndTripBtn));
        assertEquals(Color.parseColor("#B5FFFF"), card(1).getCardBackgroundColor().getDefaultColor());
        // Rebinding card 1's holder to a not-started trip must reset the background to white, or a
        // recycled card would keep the started tint.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card(1)), 0); // the card recycled for the first trip
        assertEquals(Color.WHITE, card(1).getCardBackgroundColor().getDefaultColor());

        CardView started = card(0);
        RecyclerView.Adapter shown = list.getAdapter();
        Phone.click(started.findViewById(R.id.startTripBtn));
        // Start answers asynchronously, so the test polls the same card view until End shows; the
        // server should then have moved T-1001 from step 0 to step 2.
        Phone.waitFor(() -> visibility(started, R.id.EndTripBtn) == View.VISIBLE);
        assertEquals(2, step("T-1001"));
        assertEquals(View.GONE, visibility(started, R.id.startTripBtn));
        // Index 1 expects the restart broadcast to be the second one the app sent, so any
        // broadcast added ahead of it shifts this check.
        assertEquals("RestartAxesTrack.DriverAppService", shadowOf(Phone.app()).getBroadcastIntents().get(1).getAction());

        // Start leads to a reload, and waiting for an adapter other than the one shown keeps the
        // next click off a card that is about to be replaced.
        reloaded(shown);
        // Card 1 is still T-1002, whose step the last line waits to see at 4.
        CardView ended = card(1);
        Phone.click(ended.findViewById(R.id.EndTripBtn));
        // This is checked right after the click with no wait. The stopped-service checks below are
        // order-sensitive: GPS_Service is expected before LocationUpdater.
        assertEquals(View.GONE, ended.getVisibility());
        assertEquals(View.VISIBLE, card(0).getVisibility());
        assertEquals(GPS_Service.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocationUpdater.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        // The server moves T-1002 from step 2 to step 4, possibly after the click has returned, so
        // the test polls for it.
        Phone.waitFor(() -> step("T-1002") == 4);
    }

    @Test
    public void withoutGpsOrNetworkNothingIsSent() throws Exception {
        openTrips();
        // Only the GPS provider is turned off, and the start is refused before reaching the
        // server, which is why T-1001 is still at step 0 below.
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Phone.click(card(0).findViewById(R.id.startTripBtn));
        assertEquals("No gps Enabled", ShadowToast.getTextOfLatestToast());

        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is back on, so only the missing network can explain the next refusal.
        Phone.offline();
        Phone.click(card(1).findViewById(R.id.EndTripBtn));
        assertEquals("Enable Network data", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card(1).getVisibility());
        // Neither refused click reached the server: T-1001 stays at 0 and T-1002 at 2.
        assertEquals(0, step("T-1001"));
        assertEquals(2, step("T-1002"));
    }

    @Test
    public void anEndTheServerDidNotRecordLeavesTheTripRunning() throws Exception {
        openTrips();
        CardView running = card(1);
        // With errorStatus set to 500, the end attempt is expected to fail with a toast while both
        // the card and End stay.
        phone.server.errorStatus = 500;
        Phone.click(running.findViewById(R.id.EndTripBtn));
        Phone.waitFor(() -> ShadowToast.showedToast("Server not Responding"));
        assertEquals(View.VISIBLE, running.getVisibility());
        assertEquals(View.VISIBLE, visibility(running, R.id.EndTripBtn));
        // Even after a failed end, the restart broadcast must go out as the second broadcast.
        assertEquals("RestartAxesTrack.DriverAppService", shadowOf(Phone.app()).getBroadcastIntents().get(1).getAction());

        phone.server.stop(); // and with the network down
        // Clears the earlier toast, so the wait below needs a new one from this second attempt.
        ShadowToast.reset();
        Phone.click(running.findViewById(R.id.EndTripBtn));
        Phone.waitFor(() -> ShadowToast.showedToast("Server not Responding"));
        assertEquals(View.VISIBLE, running.getVisibility());
        // Still 2, because neither failed end changed T-1002 on the server.
        assertEquals(2, step("T-1002"));
    }

    @Test
    public void offlineTheListSaysSo() {
        // The app is offline before the screen opens, so the list reports this with a toast
        // instead of loading.
        Phone.offline();
        Phone.main(R.id.navigation_dashboard);
        assertEquals("Internet not Available", ShadowToast.getTextOfLatestToast());
    }
}
