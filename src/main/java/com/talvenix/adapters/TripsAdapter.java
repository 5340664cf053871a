/*
 * Shows a list of trips as cards, each with six text fields and either a start or an end button
 * chosen by the trip's last step number. onCreateViewHolder inflates and binds each card, and
 * onBindViewHolder fills it from the trip at the same list position. Button taps go back through
 * the holder to the single OnTripClickListener given at construction. The adapter keeps the
 * caller's list rather than a copy, so item count and lookups follow whatever that list holds.
 */
package com.talvenix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.talvenix.driverapp.R;
import com.talvenix.interfaces.OnTripClickListener;
import com.talvenix.modals.Trip;

import java.util.ArrayList;

public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final OnTripClickListener onTripClickListener;
    private ArrayList<Trip> tripArrayList;

    public TripsAdapter(Context context, ArrayList<Trip> tripArrayList, OnTripClickListener onTripClickListener) {
        this.context = context;
        this.onTripClickListener = onTripClickListener;
        this.tripArrayList = tripArrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_card_layout, parent, false);
        return new TripCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Trip t = tripArrayList.get(position);
        // The cast holds because onCreateViewHolder creates no other holder type.
        TripCardViewHolder h = (TripCardViewHolder) holder;
        // The tvs indexes follow the order of ids in @BindViews, so reordering either side changes
        // which trip field lands in which view.
        h.tvs[0].setText(t.getInvoice_date());
        h.tvs[1].setText(t.getInvoice());
        h.tvs[2].setText(t.getOrigin());
        h.tvs[3].setText(t.getDestination());
        h.tvs[4].setText(t.getVehicle_name());
        h.tvs[5].setText(t.getStatus());

        // Step 0 shows a white card with only the start button; step 2 shows a light blue card
        // with only the end button.
        if (t.getLastStepNo() == 0) {
            h.messagecard.setCardBackgroundColor(Color.WHITE);
            h.btns[1].setVisibility(View.GONE);
            h.btns[0].setVisibility(View.VISIBLE);
        } else if (t.getLastStepNo() == 2) {
            h.messagecard.setCardBackgroundColor(Color.parseColor("#B5FFFF"));
            h.btns[1].setVisibility(View.VISIBLE);
            h.btns[0].setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tripArrayList.size();
    }

    /**
     * Inner rather than static so onClick can reach the adapter's tripArrayList and
     * onTripClickListener.
     */
    class TripCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindViews({R.id.startTripBtn, R.id.EndTripBtn})
        Button[] btns;
        @BindViews({R.id.inovedate, R.id.invoiceno, R.id.origin, R.id.destination, R.id.vehicleNo, R.id.status})
        TextView[] tvs;
        CardView messagecard;

        public TripCardViewHolder(View itemView) {
            super(itemView);
            // Binding has to come before the listener setup below, which reads btns.
            ButterKnife.bind(this, itemView);
            messagecard = (CardView) itemView.findViewById(R.id.messagecard);
            btns[0].setOnClickListener(this);
            btns[1].setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The holder's current position picks the trip, so a tap reports the trip the card
            // shows now, not the one it was first created for.
            int id = getLayoutPosition();
            Trip o = tripArrayList.get(id);
            if (v.getId() == R.id.startTripBtn) {
                onTripClickListener.updateui(itemView);
                onTripClickListener.StartButtonPress(o, v);
            }
            if (v.getId() == R.id.EndTripBtn) {
                onTripClickListener.updateui(itemView);
                onTripClickListener.EndButtonPress(o, v);
            }
        }

    }
}
