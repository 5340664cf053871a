package com.talvenix;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric's own shadow leaves the zoom controls null; osmdroid's setZoom enables them
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
    /**
     * Both are left empty, so osmdroid's calls become no-ops instead of reaching the null
     * controls.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
