/*
 * Binds and clears TripsFragment's tripRecyclerView in the style of ButterKnife: the constructor
 * looks the view up in the inflated layout, and unbind nulls it.
 */
package com.talvenix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvenix.driverapp.R;

public class TripsFragment_ViewBinding implements Unbinder {
  private TripsFragment target;

  @UiThread
  public TripsFragment_ViewBinding(TripsFragment target, View source) {
    this.target = target;

    // Finds the view by id and casts it to RecyclerView; the quoted field name is used in the
    // error if the view is missing.
    target.tripRecyclerView = Utils.findRequiredViewAsType(source, R.id.tripRecyclerView, "field 'tripRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripsFragment target = this.target;
    // A binder can be cleared once; a second unbind call throws because target has already been
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tripRecyclerView = null;
  }
}
