/*
 * Lists the trips the server returns for this device's IMEI and lets the driver mark a trip as
 * started or ended. setupListView builds one OnTripClickListener, and callApi hands it to every
 * TripsAdapter it creates. The start and end handlers check GPS and network, store the trip's
 * dest_tracknumb and a step code in fields, then call YesNoApi. YesNoApi posts the IMEI, track
 * number and step; on success it reloads the list through callApi and restyles the item views that
 * updateui last stored. Those views, tracknumb and TripStap are shared fields, so updateui must
 * have run before a response arrives.
 */
package com.talvenix.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvenix.adapters.TripsAdapter;
import com.talvenix.apis.ApiList;
import com.talvenix.apis.Apis;
import com.talvenix.driverapp.R;
import com.talvenix.interfaces.OnTripClickListener;
import com.talvenix.modals.TableModal;
import com.talvenix.modals.Trip;
import com.talvenix.services.GPS_Service;
import com.talvenix.services.LocationUpdater;
import com.talvenix.utils.Connection;
import com.talvenix.utils.Utility;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripsFragment extends Fragment {
    /**
     * ButterKnife assigns this field from the generated binder in the same package, so it cannot
     * be private.
     */
    @BindView(R.id.tripRecyclerView)
    RecyclerView tripRecyclerView;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Views of one list item, filled in only by updateui; each later updateui call replaces them,
     * so YesNoApi restyles whichever item was stored last.
     */
    private Button startBtn;
    private Button endBtn;
    private CardView tripCard;

    private String mParam1;
    private String mParam2;
    /**
     * Read once in setupListView and sent with both the trip list request and the step request.
     */
    private String g_ImeiNo;
    /**
     * tracknumb and TripStap are written by the press handlers and read again when the response
     * arrives, so they always hold the values of the most recent press.
     */
    private String tracknumb;
    private String TripStap;

    /**
     * Created in setupListView and passed to each new TripsAdapter in callApi.
     */
    OnTripClickListener onTripClickListener;

    /**
     * Stores both values in the arguments Bundle so that onCreate can read them back.
     */
    public static TripsFragment newInstance(String param1, String param2) {
        TripsFragment fragment = new TripsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TripsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_trips, container, false);
        // Binding must come before setupListView, which uses tripRecyclerView at once.
        ButterKnife.bind(this,v);
        setupListView();
        return v;
    }

    /**
     * Sets up a vertical list, reads the IMEI, builds the click listener and loads the trips. The
     * load happens only when online; otherwise a toast is shown and the list has no adapter.
     */
    private void setupListView() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tripRecyclerView.setLayoutManager(layoutManager);
        g_ImeiNo=Utility.getImei(getActivity());
        onTripClickListener = new OnTripClickListener() {
            @Override
            public void StartButtonPress(Trip o, View v) {
                // The track number is stored before the checks, so it is overwritten even when a
                // check fails and nothing is sent.
                tracknumb = o.getDest_tracknumb();
                // GPS is checked before the network, and each failed check shows its own toast.
                if (!Utility.CheckIfPhoneGPSEnabled(getActivity())) {
                    Toast.makeText(getActivity(), "No gps Enabled", Toast.LENGTH_SHORT).show();
                } else if (Connection.isOnline(getActivity())) {
                    // The same action string is broadcast again in YesNoApi's failure path when an
                    // end fails.
                    Intent intent = new Intent("RestartAxesTrack.DriverAppService");
                    getActivity().sendBroadcast(intent);
                    // Step code "2" selects the start branch in YesNoApi's success and failure
                    // handling.
                    TripStap = "2";
                    YesNoApi();
                } else {
                    Toast.makeText(getActivity(), "Enable Network data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void EndButtonPress(Trip o, View v) {
                // Runs the same GPS and network checks as the start handler, using early returns.
                tracknumb = o.getDest_tracknumb();
                if (!Utility.CheckIfPhoneGPSEnabled(getActivity())) {
                    Toast.makeText(getActivity(), "No gps Enabled", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Connection.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), "Enable Network data", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "End process", Toast.LENGTH_SHORT).show();
                // The tracking services are stopped and the card is hidden before the server
                // answers; tripCard must already have been set by updateui.
                getActivity().stopService(new Intent(getActivity(), GPS_Service.class));
                getActivity().stopService(new Intent(getActivity(), LocationUpdater.class));
                TripStap = "4";
                tripCard.setVisibility(View.GONE);
                YesNoApi();
            }

            @Override
            public void updateui(View itemView) {
                // The only place the fragment gets the button and card views that YesNoApi later
                // changes.
                startBtn = (Button)itemView.findViewById(R.id.startTripBtn);
                endBtn = (Button)itemView.findViewById(R.id.EndTripBtn);
                tripCard = (CardView)itemView.findViewById(R.id.messagecard);
            }
        };
        if (Connection.isOnline(getActivity())) {
            callApi();
        }
        else {
            Toast.makeText(getActivity(), "Internet not Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for all trips of this IMEI asynchronously. On success it replaces the
     * adapter with a new TripsAdapter over the response's Table list.
     */
    private void callApi() {
        ApiList api= Apis.getRetrofitGson(getActivity()).create(ApiList.class);
        Call<TableModal> myapi=api.allTripsApi(g_ImeiNo);
        myapi.enqueue(new Callback<TableModal>()
        {
            @Override
            public void onResponse(Call<TableModal> call, Response<TableModal> response) {
                // Logs the success flag and the full request URL at error level.
                Log.e("response",""+response.isSuccessful()+" "+call.request().url().uri().toString());
                if(response.isSuccessful()) {
                    TripsAdapter ta = new TripsAdapter(getActivity(), response.body().Table, onTripClickListener);
                    tripRecyclerView.setAdapter(ta);
                } else {
                    // A non-2xx reply goes through onFailure with a message built from the status
                    // code; for example, 500 gives "HTTP 500", which is logged and followed by the
                    // toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
            @Override
            public void onFailure(Call<TableModal> call, Throwable t) {
                Log.e("onFailure",""+" "+call.request().url().uri().toString());
                Log.e("onFailure",""+" "+t.getMessage());
                // Uses the list view's context for the toast.
                Toast.makeText(tripRecyclerView.getContext(), "Server not Responding", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the IMEI, the stored track number and the step code, then updates the stored item
     * views from the response.
     */
    private void YesNoApi() {
        ApiList api= Apis.getRetrofitGson(getActivity()).create(ApiList.class);
        Call<ResponseBody> myapi=api.startTripApi(g_ImeiNo,tracknumb,TripStap);
        myapi.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The list reload is asynchronous, so the new adapter arrives after the button and
                // card changes below have been made.
                callApi();
                // For "2", start is hidden, end is shown and the card is tinted; for "4", the
                // buttons swap back and the card turns white. Any other code leaves the views
                // unchanged.
                if (TripStap.equalsIgnoreCase("2")) {
                    startBtn.setVisibility(View.GONE);
                    endBtn.setVisibility(View.VISIBLE);
                    tripCard.setCardBackgroundColor(Color.parseColor("#B5FFFF"));
                } else if (TripStap.equalsIgnoreCase("4")) {
                    startBtn.setVisibility(View.VISIBLE);
                    endBtn.setVisibility(View.GONE);
                    tripCard.setCardBackgroundColor(Color.WHITE);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // the server has not recorded the change: an ended trip is shown and tracked again
                Toast.makeText(tripRecyclerView.getContext(), "Server not Responding", Toast.LENGTH_SHORT).show();
                // Only an end (step "4") is rolled back; a failed start ("2") just shows the
                // toast. Non-2xx replies also reach this method through the IOException built in
                // onResponse.
                if (TripStap.equalsIgnoreCase("4")) {
                    tripCard.setVisibility(View.VISIBLE);
                    tripRecyclerView.getContext().sendBroadcast(new Intent("RestartAxesTrack.DriverAppService"));
                }
            }
        });
    }

}
