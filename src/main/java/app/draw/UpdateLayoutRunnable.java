/*
 * Pushes a window's current LayoutParams to the window manager when run, after resetting a shared
 * updating flag. The flag is a BooleanRef, so whoever posts this runnable sees the reset through
 * the same holder.
 */
package app.draw;

import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class UpdateLayoutRunnable implements Runnable {
    
    public final BooleanRef updating;
    public final OverlayController panel;
    public final View windowView;
    public final WindowManager.LayoutParams params;
public UpdateLayoutRunnable(BooleanRef updating, final OverlayController overlayController, final View windowView, final WindowManager.LayoutParams params) {
    this.updating = updating;
    this.panel = overlayController;
    this.windowView = windowView;
    this.params = params;
}

@Override
public final void run() {
    final BooleanRef updating = this.updating;
    final OverlayController this$0 = this.panel;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    final View windowView = this.windowView;
    Intrinsics.checkNotNullParameter(windowView, "$windowView");
    final WindowManager.LayoutParams params = this.params;
    Intrinsics.checkNotNullParameter(params, "$params");
    // Reset on every run, before the update and whatever its outcome.
    updating.element = false;
    try {
        // updateViewLayout throws for a view that is no longer attached, for example after
        // removal; the error is ignored, so a late run has no effect.
        this$0.windowManager.updateViewLayout(windowView, params);
    }
    catch (Throwable t) {}
}
}
