/*
 * Butter Knife binding for StartActivity. The constructor finds the heading and text views and the
 * start button in the given view tree, sends clicks on the button to target.start, and reads two
 * colours into the activity. unbind clears the view fields and the click listener, and it may run
 * only once: a second call throws.
 */
package com.talvenix.driverapp;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  private View viewStart;

  @UiThread
  public StartActivity_ViewBinding(StartActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    target.heading = Utils.findRequiredViewAsType(source, R.id.heading, "field 'heading'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // findRequiredView throws when the id is absent, naming "method 'start'" in the message.
    view = Utils.findRequiredView(source, R.id.start, "method 'start'");
    viewStart = view;
    // Butter Knife's debouncing listener ignores a burst of rapid taps, so start runs once per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start(p0);
      }
    });

    Context context = source.getContext();
    // Colours are copied as plain ints, which is why unbind leaves them in place.
    target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heading = null;
    target.text = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    viewStart.setOnClickListener(null);
    viewStart = null;
  }
}
