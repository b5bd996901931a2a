/*
 * Exercises the floating toolbar that the overlay service shows, driving its buttons, slider, size
 * field, bubble and drag handle and then checking the service's ink view, window flags and layout
 * params. Every test starts the service through the shared helpers in PenCanvasViewTest, which
 * keep one static ServiceController, so the @After hook here tears down whichever service the test
 * last started. Toolbar state is read straight from package-visible fields such as panelParams,
 * colorRow, sliderRow, minimized and snapLeft. Timed idling of the main looper lets posted work
 * and animations finish before each assertion.
 */
package app.draw;

import static app.draw.PenCanvasViewTest.click;
import static app.draw.PenCanvasViewTest.draw;
import static app.draw.PenCanvasViewTest.event;
import static app.draw.PenCanvasViewTest.idle;
import static app.draw.PenCanvasViewTest.startService;
import static app.draw.PenCanvasViewTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eonmind.penlayer.OverlayService;
import com.eonmind.penlayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayControllerTest {
    @After
    public void stopService() {
        // Destroying the service detaches both overlay windows and clears isRunning, as the first
        // test shows, so neither leaks into the next test.
        PenCanvasViewTest.serviceController.destroy();
    }

    /**
     * The panel can take keyboard focus only while FLAG_NOT_FOCUSABLE is clear; the tests use this
     * to check that the size field holds the keyboard only while it is being edited.
     */
    private static boolean focusable(OverlayController toolbar) {
        return (toolbar.panelParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    /**
     * Replays a finger gesture from x,y pairs: the first pair is the down, the last the up, and
     * any pairs between are moves, so at least two pairs are needed for the gesture to end; the
     * trailing half-second idle lets any animation the gesture starts finish.
     */
    private static void touch(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(event(action, xy[i], xy[i + 1], MotionEvent.TOOL_TYPE_FINGER, 0));
        }
        idle(500);
    }

    @Test
    public void serviceShowsItsWindowsAndStopsOnActionStopOrClose() {
        // Starting the service must post a foreground notification and attach both the ink window
        // and the toolbar panel, with the ink window typed as an application overlay.
        OverlayService service = startService();
        assertTrue(OverlayService.isRunning);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.inkView.isAttachedToWindow());
        assertTrue(service.toolbar.panelView.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) service.inkView.getLayoutParams()).type);

        // The close button makes the service stop itself; the destroy that follows is what clears
        // isRunning and removes both windows.
        click(service, R.id.close_button);
        assertTrue(shadowOf(service).isStoppedBySelf());
        PenCanvasViewTest.serviceController.destroy();
        assertFalse(OverlayService.isRunning);
        assertFalse(service.inkView.isAttachedToWindow());
        assertFalse(service.toolbar.panelView.isAttachedToWindow());

        service = startService();
        // Minimizing first checks that the bubble window, not only the panel, is removed when an
        // ACTION_STOP intent ends a minimized session.
        click(service, R.id.minimize_button);
        // startId 2 marks this as a second command to the same running service.
        PenCanvasViewTest.serviceController.withIntent(new Intent(OverlayService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        PenCanvasViewTest.serviceController.destroy();
        assertFalse(service.toolbar.bubbleView.isAttachedToWindow());
    }

    @Test
    public void brushSizeFollowsSliderButtonsAndTypedSize() {
        OverlayService service = startService();
        OverlayController toolbar = service.toolbar;
        // A programmatic setProgress reports fromUser as false, and the brush stays at 5, so only
        // user changes reach the canvas.
        toolbar.brushSeekBar.setProgress(19);
        assertEquals(5, service.inkView.brushSize, 0);
        // Reported as a user change, progress maps to size as progress + 1, so 19 gives 20; the
        // minus and plus buttons then step by one and move the slider back to size - 1, here 20
        // for a size of 21.
        shadowOf(toolbar.brushSeekBar).getOnSeekBarChangeListener().onProgressChanged(toolbar.brushSeekBar, 19, true);
        assertEquals(20, service.inkView.brushSize, 0);
        click(service, R.id.minus_button);
        assertEquals(19, service.inkView.brushSize, 0);
        click(service, R.id.plus_button);
        click(service, R.id.plus_button);
        assertEquals(21, service.inkView.brushSize, 0);
        assertEquals(20, toolbar.brushSeekBar.getProgress());

        EditText field = toolbar.panelView.findViewById(R.id.size_field);
        // Tapping the field makes the panel focusable so the keyboard can type into it; the Done
        // action applies the value and drops focusability again.
        field.performClick();
        assertTrue(focusable(toolbar));
        field.setText("42");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(42, service.inkView.brushSize, 0);
        // Typing 42 gives progress 41, the same size - 1 mapping the buttons use.
        assertEquals(41, toolbar.brushSeekBar.getProgress());
        assertFalse(focusable(toolbar));
        // Each pair is typed text and the size expected afterwards: text that is rejected,
        // including a number beyond int range, keeps the previous 42, a leading plus is accepted,
        // and numbers outside 1 to 100 are clamped, so -5 gives 1 and 500 gives 100.
        String[][] typed = {{"abc", "42"}, {"-", "42"}, {"99999999999", "42"}, {"+7", "7"}, {"-5", "1"}, {"500", "100"}};
        for (String[] entry : typed) {
            field.performClick();
            field.setText(entry[0]);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The typed text doubles as the failure message, so a failing case names its input.
            assertEquals(entry[0], Float.parseFloat(entry[1]), service.inkView.brushSize, 0);
            assertFalse(focusable(toolbar));
        }
        // After clamping, the field shows the applied 100 rather than the typed 500.
        assertEquals("100", field.getText().toString());
    }

    @Test
    public void colourRowPicksColourAndLineStyle() {
        OverlayService service = startService();
        OverlayController toolbar = service.toolbar;
        // The slider row is opened first to show that opening the colour row replaces it.
        click(service, R.id.slider_button);
        click(service, R.id.color_button);
        assertEquals(View.VISIBLE, toolbar.colorRow.getVisibility());
        assertEquals(View.GONE, toolbar.sliderRow.getVisibility());
        ViewGroup swatches = toolbar.panelView.findViewById(R.id.swatch_row);
        // The chosen swatch is shown at full alpha and the others dimmed; the second swatch is the
        // blue pen.
        swatches.getChildAt(1).performClick();
        assertEquals(1.0f, swatches.getChildAt(1).getAlpha(), 0);
        assertTrue(swatches.getChildAt(0).getAlpha() < 1);
        assertEquals(service.getColor(R.color.pen_blue), toolbar.getSelectedColor());
        ((ViewGroup) toolbar.panelView.findViewById(R.id.style_row)).getChildAt(3).performClick();
        assertEquals(View.GONE, toolbar.colorRow.getVisibility());
        draw(service.inkView, 50, 100, 150, 100);
        assertEquals(service.getColor(R.color.pen_blue), stroke(service, 0).color);
        assertEquals(3, stroke(service, 0).lineStyle);
        // A second click on the colour button closes the row the first click opened.
        click(service, R.id.color_button);
        click(service, R.id.color_button);
        assertEquals(View.GONE, toolbar.colorRow.getVisibility());
    }

    @Test
    public void drawingOffLetsTouchesPassThrough() {
        OverlayService service = startService();
        // Turning drawing off sets FLAG_NOT_TOUCHABLE on the ink window so touches reach the apps
        // below it; turning it on again clears the flag.
        click(service, R.id.draw_button);
        assertFalse(service.touchEnabled);
        int flags = ((WindowManager.LayoutParams) service.inkView.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        click(service, R.id.draw_button);
        flags = ((WindowManager.LayoutParams) service.inkView.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void minimizeToBubbleAndRestoreByTapOrSwipeAway() {
        OverlayService service = startService();
        OverlayController toolbar = service.toolbar;
        // The extra idle lets the minimize animation finish before the windows are checked.
        click(service, R.id.minimize_button);
        idle(500);
        assertTrue(toolbar.bubbleView.isAttachedToWindow());
        assertFalse(toolbar.panelView.isAttachedToWindow());
        // A movement of 2 px by 1 px counts as a tap and restores the panel at full vertical
        // scale.
        touch(toolbar.bubbleView, 20, 20, 22, 21);
        assertFalse(toolbar.minimized);
        assertTrue(toolbar.panelView.isAttachedToWindow());
        assertFalse(toolbar.bubbleView.isAttachedToWindow());
        assertEquals(1.0f, toolbar.panelView.getScaleY(), 0);

        click(service, R.id.minimize_button);
        // With the bubble snapped to the left, a mostly downward drag and a 20 px drag to the left
        // both leave it minimized, while a 30 px drag to the right restores the panel.
        touch(toolbar.bubbleView, 20, 20, 25, 40);
        touch(toolbar.bubbleView, 20, 20, 0, 20);
        assertTrue(toolbar.minimized);
        touch(toolbar.bubbleView, 20, 20, 50, 20);
        assertFalse(toolbar.minimized);

        // Snapped to the right instead, the directions swap: the rightward drag keeps the bubble
        // and the leftward one restores the panel.
        toolbar.snapLeft = false;
        click(service, R.id.minimize_button);
        touch(toolbar.bubbleView, 20, 20, 50, 20);
        assertTrue(toolbar.minimized);
        touch(toolbar.bubbleView, 20, 20, 0, 20);
        assertFalse(toolbar.minimized);
    }

    @Test
    public void draggingTheHandleMovesTheToolbar() {
        OverlayService service = startService();
        // The last point repeats so the final move and the up land on the same spot; the panel
        // ends at x 50 and y 80, the finger's total travel of 60 - 10 and 90 - 10.
        touch(service.toolbar.panelView.findViewById(R.id.handle), 10, 10, 40, 50, 60, 90, 60, 90);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.toolbar.panelView.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(80, params.y);
    }

    @Test
    public void sliderRowOpensClosesAndFoldsWhenTheCanvasIsTouched() {
        OverlayService service = startService();
        OverlayController toolbar = service.toolbar;
        // The slider button toggles the row open and closed.
        click(service, R.id.slider_button);
        assertEquals(View.VISIBLE, toolbar.sliderRow.getVisibility());
        click(service, R.id.slider_button);
        assertEquals(View.GONE, toolbar.sliderRow.getVisibility());
        click(service, R.id.slider_button);
        // Tapping the size field with the row open makes the panel focusable; a stroke on the
        // canvas then folds the row and drops focusability, so the keyboard no longer holds input.
        click(service, R.id.size_field);
        assertTrue(focusable(toolbar));
        draw(service.inkView, 50, 100, 150, 100);
        assertEquals(View.GONE, toolbar.sliderRow.getVisibility());
        assertFalse(focusable(toolbar));
    }
}
