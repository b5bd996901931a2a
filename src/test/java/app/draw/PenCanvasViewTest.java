/*
 * Drives the overlay's ink canvas with synthetic stylus, finger and eraser events and checks the
 * strokes it records: colour, size, line style, shape snapping on a held pen, both eraser modes,
 * lasso editing, clearing and undo history. Its static helpers are shared with the toolbar tests:
 * startService stores the only ServiceController, which each @After destroys, and event, drag,
 * draw and click build input and press toolbar buttons. Geometry helpers produce sampled paths and
 * measure how far a stroke's points lie from an ideal outline or ellipse, so snapping is checked
 * within a tolerance. Strokes and points come from untyped lists and are cast on read.
 */
package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eonmind.penlayer.OverlayService;
import com.eonmind.penlayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PenCanvasViewTest {
    static ServiceController<OverlayService> serviceController;

    /** Starts the overlay service as the launcher does and lets its windows lay out. */
    static OverlayService startService() {
        // Flags 0 and startId 1 stand for a first, plain start command; idle(0) then runs the work
        // already queued on the main looper.
        serviceController = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        idle(0);
        return serviceController.get();
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task that falls
     * due, including the delayed callbacks that the hold and button tests wait for.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a single-pointer event from a stylus source whose tool type and held buttons are
     * chosen by the caller; times, meta state, device, edge flags and flags are all 0, and the
     * pointer's pressure is left at 0.
     */
    static MotionEvent event(int action, float x, float y, int toolType, int buttons) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // The argument order is downTime, eventTime, action, pointer count, properties,
        // coordinates, metaState, buttonState, x and y precision, deviceId, edgeFlags, source and
        // flags.
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    /** Down at the first point, moves through the rest, then up; with hold, the pen rests before it lifts. */
    static void drag(View view, int toolType, boolean hold, float... xy) {
        // Needs at least one x,y pair; with a single pair the down and the up fall on the same
        // point.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1], toolType, 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], toolType, 0));
        }
        if (hold) {
            // The 600 ms of stillness is what the snapping tests rely on before the pen lifts.
            idle(600);
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[last], xy[last + 1], toolType, 0));
    }

    static void draw(View view, float... xy) {
        drag(view, MotionEvent.TOOL_TYPE_STYLUS, false, xy);
    }

    /** Points every 10 px along the straight segments between the given corners. */
    static float[] path(float... corners) {
        ArrayList<Float> points = new ArrayList<>();
        // Each segment is split into max(1, length / 10) steps, truncated, and sampled from its
        // start up to but not including its end; for path(20, 100, 300, 100) the 280 px segment
        // gives 28 points at x 20, 30, ..., 290.
        for (int i = 0; i + 3 < corners.length; i += 2) {
            int steps = (int) Math.max(1, Math.hypot(corners[i + 2] - corners[i], corners[i + 3] - corners[i + 1]) / 10);
            for (int s = 0; s < steps; s++) {
                points.add(corners[i] + (corners[i + 2] - corners[i]) * s / steps);
                points.add(corners[i + 1] + (corners[i + 3] - corners[i + 1]) * s / steps);
            }
        }
        // The final corner is appended once so the path ends exactly there; with a single corner
        // the result is just that point.
        points.add(corners[corners.length - 2]);
        points.add(corners[corners.length - 1]);
        float[] result = new float[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = points.get(i);
        }
        return result;
    }

    static Stroke stroke(OverlayService service, int index) {
        // The strokes list is untyped, hence the cast; point does the same for a stroke's points.
        return (Stroke) service.inkView.strokes.get(index);
    }

    static StrokePoint point(Stroke stroke, int index) {
        return (StrokePoint) stroke.points.get(index);
    }

    static void click(OverlayService service, int id) {
        // Toolbar buttons live in the panel view, so ids are looked up there rather than in the
        // ink view.
        service.toolbar.panelView.findViewById(id).performClick();
    }

    @After
    public void stopService() {
        serviceController.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesTakeTheChosenColourSizeAndStyleAndStayOnTheCanvas() {
        OverlayService service = startService();
        PenCanvasView view = service.inkView;
        view.setColor(0xFFE53935);
        // The brush size is stored in each point's pressure field, which reads 9 below even though
        // the synthetic events carry pressure 0.
        view.brushSize = 9;
        view.setLineStyle(4);
        draw(view, 50, 100, 150, 100);
        draw(view, 50, 200, 150, 200);
        assertEquals(2, view.strokes.size());
        Stroke first = stroke(service, 0);
        assertEquals(0xFFE53935, first.color);
        assertEquals(4, first.lineStyle);
        assertEquals(9.0f, point(first, 1).pressure, 0.0f);
        // Rendering the view into a bitmap checks that both strokes are painted in the chosen
        // opaque colour while the gap between them at y 150 stays fully transparent.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(0xFFE53935, shown.getPixel(100, 100));
        assertEquals(0xFFE53935, shown.getPixel(100, 200));
        assertEquals(0, shown.getPixel(100, 150));
    }

    /** Runs the stroke with a hold before lifting and returns it, or null when it stayed freehand. */
    private static Stroke snapped(PenCanvasView view, float... xy) {
        // ignoreMoves being set after the lift is taken as the sign that the hold snapped the
        // stroke; the last stroke is read either way.
        drag(view, MotionEvent.TOOL_TYPE_STYLUS, true, xy);
        Stroke stroke = (Stroke) view.strokes.get(view.strokes.size() - 1);
        return view.ignoreMoves ? stroke : null;
    }

    /** Largest distance of the stroke's points from the closed outline through the given corners. */
    private static float offOutline(Stroke stroke, float... corners) {
        // For each point the nearest distance to any edge of the closed polygon is found by
        // projecting onto the edge and clamping t to 0..1, and the largest of these is returned;
        // the modulo wraps the last corner back to the first, so two corners describe a segment
        // traced there and back.
        float worst = 0;
        for (Object item : stroke.points) {
            StrokePoint p = (StrokePoint) item;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < corners.length; i += 2) {
                float ax = corners[i], ay = corners[i + 1];
                float bx = corners[(i + 2) % corners.length], by = corners[(i + 3) % corners.length];
                float t = Math.max(0, Math.min(1, ((p.x - ax) * (bx - ax) + (p.y - ay) * (by - ay))
                        / ((bx - ax) * (bx - ax) + (by - ay) * (by - ay))));
                best = Math.min(best, (float) Math.hypot(p.x - ax - t * (bx - ax), p.y - ay - t * (by - ay)));
            }
            worst = Math.max(worst, best);
        }
        return worst;
    }

    /** Largest distance of the stroke's points from the ellipse, in units of its radii. */
    private static double offEllipse(Stroke stroke, float cx, float cy, float rx, float ry) {
        double worst = 0;
        for (Object item : stroke.points) {
            StrokePoint p = (StrokePoint) item;
            // Normalised radius minus one: a point 103 px from the centre of a 100 px circle gives
            // 0.03.
            worst = Math.max(worst, Math.abs(Math.hypot((p.x - cx) / rx, (p.y - cy) / ry) - 1));
        }
        return worst;
    }

    private static float[] ellipse(float cx, float cy, float rx, float ry, float wobble) {
        // The 41 samples cover angles 0 to 2π inclusive, so the last point repeats the first and
        // the outline closes; the sin(5·angle) term adds five bumps of wobble times the radius,
        // e.g. ±3 px on a 100 px circle with wobble 0.03.
        float[] xy = new float[2 * 41];
        for (int i = 0; i <= 40; i++) {
            double angle = 2 * Math.PI * i / 40;
            float r = 1 + wobble * (float) Math.sin(5 * angle);
            xy[2 * i] = cx + rx * r * (float) Math.cos(angle);
            xy[2 * i + 1] = cy + ry * r * (float) Math.sin(angle);
        }
        return xy;
    }

    @Test
    public void holdingThePenSnapsShapesAndLeavesScribblesFreehand() {
        PenCanvasView view = startService().inkView;
        view.brushSize = 7;
        // A 6 px bend in a 280 px line snaps to the exact straight segment, and the snapped points
        // still carry the brush size 7 in their pressure.
        Stroke line = snapped(view, path(20, 50, 150, 56, 300, 50));
        assertEquals(0, offOutline(line, 20, 50, 300, 50), 0.01f);
        assertEquals(7.0f, point(line, 3).pressure, 0.0f);
        // Corners up to 4 px off snap to the axis-aligned rectangle spanning x 40 to 280 and y 100
        // to 300.
        Stroke rectangle = snapped(view, path(40, 100, 280, 104, 278, 300, 42, 298, 44, 104));
        assertEquals(0, offOutline(rectangle, 40, 100, 280, 100, 280, 300, 40, 300), 0.01f);
        // The rough triangle snaps onto the exact triangle through its first three corners.
        Stroke triangle = snapped(view, path(160, 60, 290, 300, 30, 300, 158, 66));
        assertEquals(0, offOutline(triangle, 160, 60, 290, 300, 30, 300), 0.01f);
        // A circle drawn with ±3% wobble and an oval with ±2% must snap, since a null stroke would
        // fail here, and then lie within 5% of the true radii.
        Stroke circle = snapped(view, ellipse(160, 200, 100, 100, 0.03f));
        assertTrue(offEllipse(circle, 160, 200, 100, 100) < 0.05);
        Stroke oval = snapped(view, ellipse(160, 200, 130, 70, 0.02f));
        assertTrue(offEllipse(oval, 160, 200, 130, 70) < 0.05);
        // These stay freehand: a zigzag scribble, a line bent by 30 px, and a 20 px square much
        // smaller than the shapes above.
        assertEquals(null, snapped(view, path(20, 20, 120, 200, 60, 40, 300, 260, 200, 30, 250, 400)));
        assertEquals(null, snapped(view, path(20, 50, 170, 80, 320, 50)));
        assertEquals(null, snapped(view, path(40, 100, 60, 100, 60, 120, 40, 120, 40, 102)));
        // Line style 5 turns snapping off even for a perfectly straight line.
        view.setLineStyle(5);
        assertEquals(null, snapped(view, path(20, 50, 300, 50)));
    }

    @Test
    public void eraserRemovesWholeStrokesOrOnlyThePartsItTouches() {
        OverlayService service = startService();
        PenCanvasView view = service.inkView;
        draw(view, path(20, 100, 300, 100));
        draw(view, path(20, 200, 300, 200));
        // The eraser tool crosses only the upper line at x 160, and the whole stroke goes, leaving
        // the line at y 200.
        drag(view, MotionEvent.TOOL_TYPE_ERASER, false, 160, 90, 160, 110);
        assertEquals(1, view.strokes.size());
        assertEquals(200, point(stroke(service, 0), 0).y, 0);

        // The eraser button switches to the area eraser and announces it with a toast.
        click(service, R.id.eraser_button);
        assertTrue(view.areaEraser);
        assertEquals("局部橡皮（绿）：擦过哪删哪", ShadowToast.getTextOfLatestToast());
        // A stylus down with its primary barrel button held erases by area here, cutting the lower
        // line at x 160 into two strokes with more than 16 px removed on each side of the touch.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 200, MotionEvent.TOOL_TYPE_STYLUS,
                MotionEvent.BUTTON_STYLUS_PRIMARY));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 200, MotionEvent.TOOL_TYPE_STYLUS, 0));
        assertEquals(2, view.strokes.size());
        assertTrue(point(stroke(service, 0), stroke(service, 0).points.size() - 1).x < 160 - 16);
        assertTrue(point(stroke(service, 1), 0).x > 160 + 16);

        // Hovering with the button held for 600 ms flips the mode back to whole-stroke, updates
        // the toolbar's flag, shows a toast and tints the eraser icon with the blue pen colour.
        view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, 10, 10, MotionEvent.TOOL_TYPE_STYLUS,
                MotionEvent.BUTTON_STYLUS_PRIMARY));
        idle(600);
        assertFalse(view.areaEraser);
        assertFalse(service.toolbar.areaEraser);
        assertEquals("已切到 整条橡皮（蓝）", ShadowToast.getTextOfLatestToast());
        assertEquals(new PorterDuffColorFilter(service.getColor(R.color.pen_blue), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) service.toolbar.panelView.findViewById(R.id.eraser_button)).getColorFilter());
        // The button is still held from the same press, so a second wait must not flip the mode
        // again.
        view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, 10, 10, MotionEvent.TOOL_TYPE_STYLUS,
                MotionEvent.BUTTON_STYLUS_PRIMARY));
        idle(600);
        assertFalse("one flip per press", view.areaEraser);
    }

    @Test
    public void lassoSelectsMovesRecoloursAndDeletes() {
        OverlayService service = startService();
        PenCanvasView view = service.inkView;
        // Two short lines at y 100, one from x 50 to 100 and one from 200 to 250; the lasso loop
        // encloses only the first.
        draw(view, path(50, 100, 100, 100));
        draw(view, path(200, 100, 250, 100));
        click(service, R.id.lasso_button);
        draw(view, path(30, 80, 120, 80, 120, 120, 30, 120, 30, 80));
        // A stroke starting inside the selection drags it by its travel of (10, 30), moving the
        // first point from (50, 100) to (60, 130) and leaving the other line alone.
        draw(view, 75, 100, 85, 130);
        assertEquals(60, point(stroke(service, 0), 0).x, 0);
        assertEquals(130, point(stroke(service, 0), 0).y, 0);
        assertEquals(200, point(stroke(service, 1), 0).x, 0);

        int red = service.getColor(R.color.pen_red);
        click(service, R.id.color_button);
        ((android.view.ViewGroup) service.toolbar.panelView.findViewById(R.id.swatch_row)).getChildAt(2).performClick();
        assertEquals(red, stroke(service, 0).color);
        assertNotEquals(red, stroke(service, 1).color);

        // With a selection active, clear deletes just the selected stroke and keeps the other.
        click(service, R.id.clear_button);
        assertEquals(1, view.strokes.size());
        assertEquals(200, point(stroke(service, 0), 0).x, 0);
    }

    @Test
    public void clearEmptiesThePageAndAddsNoStepWhenAlreadyEmpty() {
        OverlayService service = startService();
        PenCanvasView view = service.inkView;
        draw(view, path(50, 100, 100, 100));
        click(service, R.id.clear_button);
        assertTrue(view.strokes.isEmpty());
        // One stroke and one clear leave two history entries; clearing an empty page adds none.
        assertEquals(2, view.undoStack.size());
        click(service, R.id.clear_button);
        assertEquals(2, view.undoStack.size());
    }

    @Test
    public void undoAndRedoRestoreTheExactEarlierStrokes() {
        OverlayService service = startService();
        PenCanvasView view = service.inkView;
        View undo = service.toolbar.undoButton;
        // The undo button is dimmed to 0.4 alpha while there is nothing to undo.
        assertEquals(0.4f, undo.getAlpha(), 0);
        draw(view, path(50, 100, 100, 100));
        assertEquals(1.0f, undo.getAlpha(), 0);
        // History holds three steps, the stroke, the recolour and the move; drawing the lasso loop
        // adds none, which is why three undos empty the page.
        click(service, R.id.lasso_button);
        draw(view, path(30, 80, 120, 80, 120, 120, 30, 120, 30, 80));
        view.recolorSelection(0xFF00FF00);
        draw(view, 75, 100, 85, 110);

        // Undo runs backwards: first the move, so x returns to 50 while the colour stays green,
        // then the recolour, then the stroke itself; a fourth undo on empty history changes
        // nothing.
        click(service, R.id.undo_button);
        assertEquals(50, point(stroke(service, 0), 0).x, 0);
        assertEquals(0xFF00FF00, stroke(service, 0).color);
        click(service, R.id.undo_button);
        assertNotEquals(0xFF00FF00, stroke(service, 0).color);
        click(service, R.id.undo_button);
        assertTrue(view.strokes.isEmpty());
        assertEquals(0.4f, undo.getAlpha(), 0);
        click(service, R.id.undo_button);
        assertTrue(view.strokes.isEmpty());

        // Redo replays in the same order: stroke and recolour bring back the green line at x 50,
        // the move returns it to 60, and the redo button dims once nothing is left to redo.
        click(service, R.id.redo_button);
        click(service, R.id.redo_button);
        assertEquals(0xFF00FF00, stroke(service, 0).color);
        assertEquals(50, point(stroke(service, 0), 0).x, 0);
        click(service, R.id.redo_button);
        assertEquals(60, point(stroke(service, 0), 0).x, 0);
        assertEquals(0.4f, service.toolbar.redoButton.getAlpha(), 0);
    }
}
