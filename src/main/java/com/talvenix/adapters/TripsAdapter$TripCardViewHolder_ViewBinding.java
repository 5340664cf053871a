/*
 * Fills a TripsAdapter.TripCardViewHolder's button and text-view arrays from the inflated trip
 * card, and clears them again on unbind. Each lookup is required, so the source view must contain
 * every listed id.
 */
package com.talvenix.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvenix.driverapp.R;

public class TripsAdapter$TripCardViewHolder_ViewBinding implements Unbinder {
  private TripsAdapter.TripCardViewHolder target;

  @UiThread
  public TripsAdapter$TripCardViewHolder_ViewBinding(TripsAdapter.TripCardViewHolder target,
      View source) {
    this.target = target;

    // Array order sets the indexes the adapter uses: btns[0] is the start button and btns[1] the
    // end button.
    target.btns = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.startTripBtn, "field 'btns'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.EndTripBtn, "field 'btns'", Button.class)
        );
    // tvs follows the same rule: 0 date, 1 invoice number, 2 origin, 3 destination, 4 vehicle, 5
    // status.
    target.tvs = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.inovedate, "field 'tvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.invoiceno, "field 'tvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.origin, "field 'tvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.destination, "field 'tvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleNo, "field 'tvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.status, "field 'tvs'", TextView.class)
        );
  }

  @Override
  @CallSuper
  public void unbind() {
    TripsAdapter.TripCardViewHolder target = this.target;
    // A second unbind call fails here because the target was already set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btns = null;
    target.tvs = null;
  }
}
