/*
 * Callbacks for a start or end press on a Trip with its view, plus one that receives an item view.
 */
package com.talvenix.interfaces;

import android.view.View;

import com.talvenix.modals.Trip;

public interface OnTripClickListener {

    void StartButtonPress(Trip o, View v);
    void EndButtonPress(Trip o, View v);
    void updateui(View itemView);
}
