package app.draw;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Picking a line style stores it as lineStyle. It also leaves lasso mode and resets that
 * button's tint, then applies the style and closes the colour picker.
 */
public final class LineStyleClickListener implements View.OnClickListener {
    
    public final OverlayController panel;
    public final int style;
public LineStyleClickListener(OverlayController overlayController, final int style) {
    this.panel = overlayController;

    this.style = style;
}

@Override
public final void onClick(View view) {
    final OverlayController this$0 = this.panel;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    final int style = this.style;
    this$0.lineStyle = style;
    if (this$0.lassoMode) {
        this$0.lassoMode = false;
        this$0.lassoButton.setColorFilter(this$0.defaultTint);
        final PenCanvasView inkView = this$0.inkHost.inkView;
        if (inkView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        inkView.setLassoMode(false);
    }
    final PenCanvasView inkView2 = this$0.inkHost.inkView;
    if (inkView2 != null) {
        inkView2.setLineStyle(style);
        this$0.updateColorSwatches();
        this$0.hideColorPicker();
        return;
    }
    Intrinsics.throwUninitializedPropertyAccessException("inkView");
    throw null;
}
}
