/*
 * Handles a tap on a color button. It resolves the button's color resource through the
 * controller's service and first offers that color to the canvas selection. If recolorSelection
 * returns false, it turns lasso mode off, switches to this button's tool and sets the color as the
 * pen color.
 */
package app.draw;

import android.view.View;

import com.eonmind.penlayer.OverlayService;

import kotlin.jvm.internal.Intrinsics;

public final class ColorButtonListener implements View.OnClickListener {
    public final int colorResId;
    public final int toolIndex;
    public final OverlayController owner;

    public ColorButtonListener(OverlayController overlayController, int colorResId, int toolIndex) {
        this.owner = overlayController;
        this.colorResId = colorResId;
        this.toolIndex = toolIndex;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OverlayController overlayController = this.owner;
        // Takes the controller from the owner field, so every listener must be built with a
        // non-null OverlayController.
        Intrinsics.checkNotNullParameter(overlayController, "this$0");
        int color = overlayController.service.getColor(this.colorResId);
        OverlayService overlayService = overlayController.inkHost;
        PenCanvasView penCanvasView = overlayService.inkView;
        // inkView is a late-initialised property, so reading it before it is assigned throws
        // instead of yielding null.
        if (penCanvasView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        // A true result means the tap only recolored the selection, so the tool, lasso state and
        // pen color stay unchanged.
        if (penCanvasView.recolorSelection(color)) {
            return;
        }
        // Lasso mode is left first: the lasso button's tint is restored and lasso is turned off
        // before the tool switches.
        if (overlayController.lassoMode) {
            overlayController.lassoMode = false;
            // Restoring defaultTint here keeps the lasso button's look in step with lassoMode.
            overlayController.lassoButton.setColorFilter(overlayController.defaultTint);
            PenCanvasView lassoView = overlayService.inkView;
            if (lassoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("inkView");
                throw null;
            }
            lassoView.setLassoMode(false);
        }
        overlayController.selectToolView(this.toolIndex);
        PenCanvasView colorView = overlayService.inkView;
        if (colorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        // The pen color is applied after selectToolView, on the same inkView.
        colorView.setColor(color);
    }
}
