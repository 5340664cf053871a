/*
 * Turns a list of AlertModel objects into rows of the alert_row layout. getView takes the item at
 * the row's position and copies its four strings into the matching text views of that row, reusing
 * a recycled row when the list offers one.
 */
package com.talvenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvenix.driverapp.R;
import com.talvenix.modals.AlertModel;

import java.util.List;

// One stored location a row: date, latitude, longitude and index
public class AlertDialogueAdapter extends ArrayAdapter<AlertModel> {
    public AlertDialogueAdapter(Context context, List<AlertModel> alertModelList) {
        // alert_row passed here is only the superclass's default layout, because getView below
        // inflates every row itself.
        super(context, R.layout.alert_row, alertModelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, so only new rows are inflated; attachToRoot is false
        // because the list view adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.alert_row, parent, false);
        // getItem reads from the list given to the constructor, so changes to that list show once
        // the adapter is notified.
        AlertModel alertModel = getItem(position);
        ((TextView) row.findViewById(R.id.date)).setText(alertModel.getDate());
        ((TextView) row.findViewById(R.id.latitude)).setText(alertModel.getLatitude());
        ((TextView) row.findViewById(R.id.longitude)).setText(alertModel.getLongitude());
        ((TextView) row.findViewById(R.id.index)).setText(alertModel.getIndex());
        return row;
    }
}
