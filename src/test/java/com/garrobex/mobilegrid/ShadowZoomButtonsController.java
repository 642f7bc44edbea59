/*
 * A Robolectric shadow standing in for ZoomButtonsController. Its constructor builds a FrameLayout
 * that holds one ZoomControls, and the two getters return those same views. setVisible only stores
 * a flag, which isVisible reports back. The zoom-in and zoom-out enable calls pass through to the
 * ZoomControls. The auto-dismiss, listener and speed setters do nothing.
 */
package com.garrobex.mobilegrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's zoom buttons: a device builds them from framework layouts that Robolectric does not
 * inflate, so here they are a container holding plain ZoomControls.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
    private FrameLayout container;
    private ZoomControls controls;
    private boolean visible;

    /**
     * Runs in place of the real constructor. The controls must be added to the container, so that
     * the child of getContainer's view is the same object that getZoomControls returns.
     */
    @Implementation
    protected void __constructor__(View ownerView) {
        container = new FrameLayout(ownerView.getContext());
        controls = new ZoomControls(ownerView.getContext());
        container.addView(controls);
    }

    @Implementation
    protected ViewGroup getContainer() {
        return container;
    }

    @Implementation
    protected View getZoomControls() {
        return controls;
    }

    /**
     * No view is shown or hidden here. isVisible returns the last value set, or false before any
     * call.
     */
    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    /**
     * Accepted and ignored, like the listener and speed setters below.
     */
    @Implementation
    protected void setAutoDismissed(boolean autoDismiss) {
    }

    @Implementation
    protected void setOnZoomListener(ZoomButtonsController.OnZoomListener listener) {
    }

    @Implementation
    protected void setZoomSpeed(long speed) {
    }

    /**
     * Forwarded so that a test can read the enabled state of the buttons on the view that
     * getZoomControls returns.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
        controls.setIsZoomInEnabled(enabled);
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
        controls.setIsZoomOutEnabled(enabled);
    }
}
