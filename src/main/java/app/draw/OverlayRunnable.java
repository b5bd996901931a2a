/*
 * Runs one of three actions on the overlay controller's windows, chosen by the index given at
 * construction. Index 0 detaches the panel window, and is what the collapse animation in
 * ToolbarClickListener runs when it ends. Index 1 plays the panel's expand animation. Any other
 * index detaches the bubble and resets its alpha and scale.
 */
package app.draw;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayRunnable implements Runnable {
    
    public final int index;
    public final OverlayController panel;
public OverlayRunnable(OverlayController overlayController, final int index) {
    this.index = index;
    this.panel = overlayController;
}

@Override
public final void run() {
    switch (index) {
    default: {
        Intrinsics.checkNotNullParameter(this.panel, "this$0");
        final View bubbleView = this.panel.bubbleView;
        try {
            // removeViewImmediate throws for a view that is not attached; the error is swallowed
            // so the reset below still runs.
            this.panel.windowManager.removeViewImmediate(bubbleView);
        }
        catch (Throwable t) {}
        // Restores full alpha and scale, because the minimize path in ToolbarClickListener starts
        // the bubble at alpha 0 and scale 0.5.
        bubbleView.setAlpha(1.0f);
        bubbleView.setScaleX(1.0f);
        bubbleView.setScaleY(1.0f);
        break;
    }
    case 0: {
        Intrinsics.checkNotNullParameter(this.panel, "this$0");
        try {
            this.panel.windowManager.removeViewImmediate(this.panel.panelView);
        }
        catch (Throwable t2) {}
        break;
    }
    case 1: {
        Intrinsics.checkNotNullParameter(this.panel, "this$0");
        final View panelView = this.panel.panelView;
        // A top-centre pivot makes scaleY grow the panel downward from its top edge, undoing the
        // collapse to 0.04 around the same pivot.
        panelView.setPivotX(panelView.getWidth() / 2.0f);
        panelView.setPivotY(0.0f);
        panelView.animate().scaleY(1.0f).alpha(1.0f).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
        break;
    }
    }
}
}
