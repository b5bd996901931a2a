/*
 * Handles clicks on the overlay's buttons, choosing the action by the index given at construction.
 * Each case flips flags on the shared OverlayController or calls into the PenCanvasView reached
 * through the service's inkView, which throws if that view is not initialized yet. Toggle cases
 * flip a flag and then set visibility (0 VISIBLE, 8 GONE) and the button tint from the new value:
 * the selected colour when on, defaultTint when off. Undo and redo swap whole stroke lists between
 * strokes and two stacks.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eonmind.penlayer.OverlayService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ToolbarClickListener implements View.OnClickListener {
    
    public final OverlayController panel;
    public final int index;
public ToolbarClickListener(OverlayController overlayController, final int index) {
    this.panel = overlayController;

    this.index = index;
}

@Override
public final void onClick(View view) {
    switch (index) {
    case 0: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.setInputFocus(true);
        break;
    }
    case 1: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final ProgressBar brushSeekBar = this$0.brushSeekBar;
        // Steps down by one within 0..99, so 0 stays 0; setProgress from code reports fromUser
        // false, so the controller is updated explicitly.
        final int clamp = RangesKt.coerceIn(brushSeekBar.getProgress() - 1, 0, 99);
        brushSeekBar.setProgress(clamp);
        this$0.applyBrushProgress(clamp, false);
        break;
    }
    case 2: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final ProgressBar brushSeekBar = this$0.brushSeekBar;
        // Same as the decrement, upward; progress 99 stays 99.
        final int clamp = RangesKt.coerceIn(brushSeekBar.getProgress() + 1, 0, 99);
        brushSeekBar.setProgress(clamp);
        this$0.applyBrushProgress(clamp, false);
        return;
    }
    case 3: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Opening the colour row first closes the slider row and resets its tint; closing the
        // colour row leaves the slider row as it is.
        final boolean colorRowOpen = this$0.colorRowOpen;
        this$0.colorRowOpen = !colorRowOpen;
        int visibility;
        int selectedColor;
        if (!colorRowOpen) {
            this$0.sliderRowOpen = false;
            this$0.sliderRow.setVisibility(8);
            this$0.sliderButton.setColorFilter(this$0.defaultTint);
        }
        if (this$0.colorRowOpen) {
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        this$0.colorRow.setVisibility(visibility);
        if (this$0.colorRowOpen) {
            selectedColor = this$0.getSelectedColor();
        }
        else {
            selectedColor = this$0.defaultTint;
        }
        this$0.colorButton.setColorFilter(selectedColor);
        this$0.updateColorSwatches();
        break;
    }
    case 4: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Flips the eraser mode, retints via updatePenTint, sends the mode to the canvas and shows
        // a short toast (duration 0 is Toast.LENGTH_SHORT) naming the active mode.
        this$0.areaEraser = !this$0.areaEraser;
        this$0.updatePenTint();
        final boolean areaEraser = this$0.areaEraser;
        final PenCanvasView inkView = this$0.inkHost.inkView;
        if (inkView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        inkView.setAreaEraser(areaEraser);
        String s;
        if (this$0.areaEraser) {
            s = "局部橡皮（绿）：擦过哪删哪";
        }
        else {
            s = "整条橡皮（蓝）：碰到整条删";
        }
        Toast.makeText(this$0.service, s, 0).show();
        break;
    }
    case 5: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The tint follows the new state, and the canvas is then told the same value.
        final boolean lassoMode = this$0.lassoMode;
        this$0.lassoMode = !lassoMode;
        int selectedColor2;
        if (!lassoMode) {
            selectedColor2 = this$0.getSelectedColor();
        }
        else {
            selectedColor2 = this$0.defaultTint;
        }
        this$0.lassoButton.setColorFilter(selectedColor2);
        final boolean lassoOn = this$0.lassoMode;
        final PenCanvasView inkView2 = this$0.inkHost.inkView;
        if (inkView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        inkView2.setLassoMode(lassoOn);
        break;
    }
    case 6: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final OverlayService inkHost = this$0.inkHost;
        final PenCanvasView inkView3 = inkHost.inkView;
        if (inkView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        // Clears the whole page only when there was no selection to delete
        if (!inkView3.deleteSelection()) {
            final PenCanvasView inkView4 = inkHost.inkView;
            if (inkView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("inkView");
                throw null;
            }
            // A snapshot is pushed only when strokes exist, so clearing an empty page adds no undo
            // step; the drawing canvas, if created, is wiped to transparent.
            if (!inkView4.strokes.isEmpty()) {
                inkView4.pushUndoSnapshot();
            }
            inkView4.strokes.clear();
            inkView4.currentStroke = null;
            final Canvas canvas = inkView4.canvas;
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            inkView4.invalidate();
            inkView4.notifyHistoryChanged();
        }
        break;
    }
    case 7: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final PenCanvasView inkView6 = this$0.inkHost.inkView;
        if (inkView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        // Undo copies the current strokes onto redoStack and replaces them with the list popped
        // from undoStack; with an empty stack the click does nothing.
        if (!inkView6.undoStack.isEmpty()) {
            inkView6.clearSelection();
            inkView6.redoStack.addLast(new ArrayList<>(inkView6.strokes));
            inkView6.strokes = (ArrayList) inkView6.undoStack.removeLast();
            inkView6.redrawStrokes();
            inkView6.notifyHistoryChanged();
            break;
        }
        break;
    }
    case 8: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final PenCanvasView inkView7 = this$0.inkHost.inkView;
        if (inkView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inkView");
            throw null;
        }
        // Redo mirrors undo: the current strokes go onto undoStack and the list popped from
        // redoStack becomes current.
        if (!inkView7.redoStack.isEmpty()) {
            inkView7.clearSelection();
            inkView7.undoStack.addLast(new ArrayList<>(inkView7.strokes));
            inkView7.strokes = (ArrayList) inkView7.redoStack.removeLast();
            inkView7.redrawStrokes();
            inkView7.notifyHistoryChanged();
            break;
        }
        break;
    }
    case 9: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final boolean drawingEnabled = this$0.drawingEnabled;
        this$0.drawingEnabled = !drawingEnabled;
        int selectedColor3;
        if (!drawingEnabled) {
            selectedColor3 = this$0.getSelectedColor();
        }
        else {
            selectedColor3 = this$0.defaultTint;
        }
        this$0.drawButton.setColorFilter(selectedColor3);
        final boolean drawingOn = this$0.drawingEnabled;
        final OverlayService inkHost2 = this$0.inkHost;
        // The flag is set before updateFocusable, so that call reads the new value.
        inkHost2.touchEnabled = drawingOn;
        inkHost2.updateFocusable();
        break;
    }
    case 10: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Only minimizes when not already minimized. The bubble takes the panel's x/y and fades in
        // from alpha 0 and half scale after 50 ms. Meanwhile the panel shrinks to 4% height around
        // its top-centre, and OverlayRunnable index 0 removes it when the animation ends.
        if (!this$0.minimized) {
            this$0.minimized = true;
            this$0.animateToEdge = false;
            final WindowManager.LayoutParams bubbleParams = this$0.bubbleParams;
            final WindowManager.LayoutParams panelParams = this$0.panelParams;
            bubbleParams.x = panelParams.x;
            bubbleParams.y = panelParams.y;
            final View bubbleView = this$0.bubbleView;
            bubbleView.setAlpha(0.0f);
            bubbleView.setScaleX(0.5f);
            bubbleView.setScaleY(0.5f);
            try {
                // Failures from addView, such as a bubble that is still attached, are swallowed so
                // the panel still collapses.
                this$0.windowManager.addView(bubbleView, bubbleParams);
            }
            catch (Throwable t) {}
            bubbleView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(50L).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
            final View panelView = this$0.panelView;
            panelView.setPivotX(panelView.getWidth() / 2.0f);
            panelView.setPivotY(0.0f);
            panelView
                .animate().scaleY(0.04f).alpha(0.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator())
                .withEndAction(new OverlayRunnable(this$0, 0)).start();
        }
        break;
    }
    case 11: {
        Intrinsics.checkNotNullParameter(this.panel, "this$0");
        this.panel.inkHost.stopSelf();
        break;
    }
    case 12: {
        Intrinsics.checkNotNullParameter(this.panel, "this$0");
        this.panel.toggleMinimized();
        break;
    }
    // Any other index toggles the slider row; opening it calls hideColorPicker first, just as case
    // 3 closes the slider row when the colour row opens.
    default: {
        final OverlayController this$0 = this.panel;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final boolean sliderRowOpen = this$0.sliderRowOpen;
        this$0.sliderRowOpen = !sliderRowOpen;
        if (!sliderRowOpen) {
            this$0.hideColorPicker();
        }
        int visibility2;
        if (this$0.sliderRowOpen) {
            visibility2 = 0;
        }
        else {
            visibility2 = 8;
        }
        this$0.sliderRow.setVisibility(visibility2);
        int selectedColor4;
        if (this$0.sliderRowOpen) {
            selectedColor4 = this$0.getSelectedColor();
        }
        else {
            selectedColor4 = this$0.defaultTint;
        }
        this$0.sliderButton.setColorFilter(selectedColor4);
        break;
    }
    }
}
}
