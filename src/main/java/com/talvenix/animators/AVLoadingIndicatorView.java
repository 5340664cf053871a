/*
 * A ProgressBar whose show and hide calls switch its visibility.
 */
package com.talvenix.animators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

// Indeterminate loading indicator, shown while locations are being uploaded
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden bar also gives up its space in the layout.
        setVisibility(View.GONE);
    }
}
