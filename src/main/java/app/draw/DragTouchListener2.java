/*
 * Decides, from where a press on the attached view went down and where it lifted, whether to call
 * toggleMinimized on the overlay controller. ACTION_DOWN writes the raw screen position into the
 * two FloatRef holders and ACTION_UP reads them back, so the delta only means something when an UP
 * follows a DOWN on the same listener.
 */
package app.draw;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.FloatRef;

public final class DragTouchListener2 implements View.OnTouchListener {
    
    /**
     * Mutable holders, written on DOWN and read on UP; raw coordinates are screen-based, so they
     * stay comparable even if the view moves in between.
     */
    public final FloatRef startRawX;
    public final FloatRef startRawY;
    public final OverlayController panel;
    /**
     * Tap threshold in pixels, compared against |dx| + |dy| rather than the straight-line
     * distance.
     */
    public final int touchSlop;
public DragTouchListener2(FloatRef startRawX, FloatRef startRawY, OverlayController overlayController, final int touchSlop) {
    this.startRawX = startRawX;
    this.startRawY = startRawY;
    this.panel = overlayController;

    this.touchSlop = touchSlop;
}

@Override
public final boolean onTouch(View view, MotionEvent motionEvent) {
    final FloatRef startRawX = this.startRawX;
    Intrinsics.checkNotNullParameter(startRawX, "$startRawX");
    final FloatRef startRawY = this.startRawY;
    Intrinsics.checkNotNullParameter(startRawY, "$startRawY");
    final OverlayController this$0 = this.panel;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    final int actionMasked = motionEvent.getActionMasked();
    boolean toast;
    // actionMasked 0 is ACTION_DOWN and 1 is ACTION_UP; every action returns true, so the view
    // keeps receiving the whole gesture.
    if (actionMasked != 0) {
        if (actionMasked == 1) {
            final float deltaX = motionEvent.getRawX() - startRawX.element;
            final float rawY = motionEvent.getRawY();
            final float element = startRawY.element;
            // A tap, or a swipe away from the snapped edge, toggles the panel
            if (Math.abs(deltaX) + Math.abs(rawY - element) >= this.touchSlop) {
                final boolean snapLeft = this$0.snapLeft;
                boolean swipedAway = true;
                // With snapLeft, slop 8 and DOWN at x=100: UP at 130 gives dx=30 > 8, so the panel
                // toggles; UP at 90 gives dx=-10 ≤ 8, so it returns without toggling.
                if (!snapLeft ? deltaX >= -this.touchSlop : deltaX <= this.touchSlop) {
                    swipedAway = false;
                }
                if (!swipedAway) {
                    return true;
                }
            }
            this$0.toggleMinimized();
            return true;
        }

        toast = true;
    }
    else {
        startRawX.element = motionEvent.getRawX();
        startRawY.element = motionEvent.getRawY();
        toast = true;
    }
    return toast;
}
}
