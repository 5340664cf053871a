/*
 * Butter Knife binding for HomeFragment. The constructor requires the fragment's inflated view and
 * fills the text and lastUpdated fields and two colour ints from it. unbind nulls the view fields
 * and throws if it is called again after bindings are already cleared.
 */
package com.talvenix.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvenix.driverapp.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or if that view is not a TextView.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.lastUpdated = Utils.findRequiredViewAsType(source, R.id.lastUpdated, "field 'lastUpdated'", TextView.class);

    Context context = source.getContext();
    target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views are released; the colour ints stay as they were.
    target.text = null;
    target.lastUpdated = null;
  }
}
