/*
 * Turns touch and stylus input into strokes, each a list of points with a colour and line style.
 * Finished strokes are kept in a list and also rendered into a bitmap of the view's size, so
 * onDraw only copies it and adds the live stroke, the lasso and the selection box. A gesture
 * either draws, erases (eraser tip or held stylus primary button), draws a lasso, or drags the
 * selected strokes. Each change first pushes a deep copy of the stroke list onto the undo stack,
 * at most once per gesture, then tells the toolbar to dim or light its undo and redo buttons.
 */
package app.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.eonmind.penlayer.OverlayService;
import com.eonmind.penlayer.R;

import java.util.ArrayDeque;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The drawing canvas. Strokes are kept in a list and drawn onto a backing bitmap; the stroke being
 * drawn, the lasso loop and the selection's bounds are drawn on top of it.
 */
public final class PenCanvasView extends View {
    /** How long the pen must stay still before a stroke snaps, or the stylus button be held while hovering. */
    private static final long HOLD_MS = 500L;
    /** Width factor of each line style: solid, dashed, dotted, dash-dot, bold, highlighter, thin. */
    private static final float[] STYLE_WIDTHS = {1.0f, 1.0f, 1.0f, 1.0f, 2.0f, 3.0f, 0.5f};

    /**
     * Holds Stroke objects; erase replaces the whole list, so code must read the field afresh
     * rather than keep the old list.
     */
    public ArrayList strokes = new ArrayList();
    public Stroke currentStroke;
    /**
     * Each entry is a deep-copied stroke list taken before a change; redoStack is emptied whenever
     * a new one is pushed.
     */
    public final ArrayDeque undoStack = new ArrayDeque();
    public final ArrayDeque redoStack = new ArrayDeque();
    /**
     * Draws into the backing bitmap; null until the first onSizeChanged, so committed strokes skip
     * the bitmap before then.
     */
    public Canvas canvas;
    public final float density;
    /**
     * Width in pixels for new strokes, stored as each point's pressure value; the toolbar sets it
     * from the seek bar.
     */
    public float brushSize = 5.0f;
    public boolean eraserActive;
    /**
     * Cleared on every touch down; while set, moves no longer add points to the current stroke.
     */
    public boolean ignoreMoves;
    public boolean hoverPending;
    public boolean hoverActive;
    public boolean areaEraser;
    public Function1 eraserTypeListener;
    public Function0 touchDownListener;

    /**
     * Kind 0 runs after the pen rests during a stroke, kind 1 after the stylus button is held
     * while hovering.
     */
    private final ShapeTask snapTask = new ShapeTask(this, 0);
    private final ShapeTask hoverTask = new ShapeTask(this, 1);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Stroke> selection = new ArrayList<>();
    private final ArrayList<PointF> lassoPoints = new ArrayList<>();
    private Bitmap bitmap;
    private int color;
    private int lineStyle;
    private boolean lassoMode;
    /**
     * True for a gesture that began inside the selection box; its moves shift the selected
     * strokes.
     */
    private boolean movingSelection;
    /** Whether the current gesture has already pushed its undo snapshot. */
    private boolean changed;
    /**
     * Position of the previous touch event, updated after every event so moves can shift by the
     * delta.
     */
    private float lastX;
    private float lastY;

    public PenCanvasView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        color = context.getColor(R.color.pen_black);
        // Round caps let a zero-length dash show as a dot in the dotted style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public void setAreaEraser(boolean area) {
        areaEraser = area;
    }

    public void setLassoMode(boolean on) {
        lassoMode = on;
        // Switching mode either way drops the selection and any lasso in progress.
        clearSelection();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new bitmap at each size change; the old pixels are dropped and rebuilt from strokes,
        // which remain the record.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        redrawStrokes();
    }

    @Override
    protected void onDraw(Canvas target) {
        // Layers from bottom to top: committed strokes, the stroke in progress, the lasso loop,
        // the selection box.
        if (bitmap != null) {
            target.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        if (currentStroke != null) {
            drawStroke(target, currentStroke);
        }
        if (lassoPoints.size() > 1) {
            // The lasso is shown as a temporary dashed stroke, style 1, in the pen colour and one
            // density unit wide.
            ArrayList points = new ArrayList();
            for (PointF point : lassoPoints) {
                points.add(new StrokePoint(point.x, point.y, density));
            }
            drawStroke(target, new Stroke(points, color, 1));
        }
        RectF bounds = selectionBounds();
        if (bounds != null) {
            // The box is a 1 dp outline with 6 dp dashes and 4 dp gaps.
            paint.setColor(color);
            paint.setStrokeWidth(density);
            paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0.0f));
            target.drawRect(bounds, paint);
        }
    }

    private void drawStroke(Canvas target, Stroke stroke) {
        ArrayList points = stroke.points;
        if (points.isEmpty()) {
            return;
        }
        StrokePoint first = (StrokePoint) points.get(0);
        Path path = new Path();
        path.moveTo(first.x, first.y);
        for (Object item : points) {
            StrokePoint point = (StrokePoint) item;
            path.lineTo(point.x, point.y);
        }
        // Width comes from the first point's pressure value, so the whole stroke has one width.
        float width = first.pressure;
        // Dash lengths scale with the width plus 4 dp: width 5 at density 2 gives unit 13, so
        // dashed is 39 on and 26 off, dotted is a dot every 26 px, and dash-dot is 39, a 19.5 gap,
        // a dot and another 19.5 gap.
        float unit = width + 4 * density;
        PathEffect effect = null;
        if (stroke.lineStyle == 1) {
            effect = new DashPathEffect(new float[]{3 * unit, 2 * unit}, 0.0f);
        } else if (stroke.lineStyle == 2) {
            effect = new DashPathEffect(new float[]{0.0f, 2 * unit}, 0.0f);
        } else if (stroke.lineStyle == 3) {
            effect = new DashPathEffect(new float[]{3 * unit, 1.5f * unit, 0.0f, 1.5f * unit}, 0.0f);
        }
        // The paint is shared with the selection box, so colour, width and path effect are set for
        // every stroke; a null effect draws solid.
        paint.setColor(stroke.color);
        // Style 5 gets alpha 90, set after the colour so the colour does not override it.
        if (stroke.lineStyle == 5) {
            paint.setAlpha(90);
        }
        // lineStyle must be 0 to 6 to index STYLE_WIDTHS; e.g. style 4 doubles the width and style
        // 6 halves it.
        paint.setStrokeWidth(width * STYLE_WIDTHS[stroke.lineStyle]);
        paint.setPathEffect(effect);
        target.drawPath(path, paint);
    }

    /** Draws every stroke onto the backing bitmap again. */
    public void redrawStrokes() {
        if (canvas != null) {
            // CLEAR mode wipes the bitmap to transparent, so what lies under the canvas window
            // shows through wherever there is no stroke.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (Object stroke : strokes) {
                drawStroke(canvas, (Stroke) stroke);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener runs before any other handling of the gesture.
                if (touchDownListener != null) {
                    touchDownListener.invoke();
                }
                // The eraser tip or a held stylus primary button makes the whole gesture erase,
                // whatever the mode.
                eraserActive = event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER
                        || (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
                ignoreMoves = false;
                changed = false;
                if (eraserActive) {
                    erase(x, y);
                } else if (lassoMode) {
                    RectF bounds = selectionBounds();
                    // A press inside the selection box starts a move; anywhere else drops the
                    // selection and starts a new lasso.
                    movingSelection = bounds != null && bounds.contains(x, y);
                    if (!movingSelection) {
                        clearSelection();
                        lassoPoints.add(new PointF(x, y));
                    }
                } else {
                    ArrayList points = new ArrayList();
                    // brushSize goes in as the point's pressure value, which drawStroke reads as
                    // the width.
                    points.add(new StrokePoint(x, y, brushSize));
                    currentStroke = new Stroke(points, color, lineStyle);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (eraserActive) {
                    erase(x, y);
                } else if (movingSelection) {
                    // Snapshots once, before the first shift, so one undo restores the positions
                    // from before the drag.
                    beginChange();
                    for (Stroke stroke : selection) {
                        for (Object item : stroke.points) {
                            StrokePoint point = (StrokePoint) item;
                            // Every point of every selected stroke moves by the finger's travel
                            // since the last event: last (100, 100), now (110, 95) shifts each
                            // point by (10, -5). Points are changed in place.
                            point.x += x - lastX;
                            point.y += y - lastY;
                        }
                    }
                    // The bitmap is rebuilt because the moved strokes are already drawn into it at
                    // their old places.
                    redrawStrokes();
                } else if (lassoMode) {
                    lassoPoints.add(new PointF(x, y));
                } else if (currentStroke != null && !ignoreMoves) {
                    currentStroke.points.add(new StrokePoint(x, y, brushSize));
                    // Holding the pen still lets this run and snap the stroke to a shape.
                    removeCallbacks(snapTask);
                    postDelayed(snapTask, HOLD_MS);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(snapTask);
                if (currentStroke != null) {
                    // The snapshot is taken before the stroke is added, so undo returns to the
                    // state without it.
                    pushUndoSnapshot();
                    strokes.add(currentStroke);
                    if (canvas != null) {
                        // Only the new stroke is drawn onto the bitmap; the others are already
                        // there.
                        drawStroke(canvas, currentStroke);
                    }
                    currentStroke = null;
                    changed = true;
                } else if (lassoMode && !movingSelection) {
                    selectInsideLasso();
                }
                // History buttons are refreshed only when this gesture changed the strokes.
                if (changed) {
                    notifyHistoryChanged();
                }
                eraserActive = false;
                movingSelection = false;
                break;
        }
        // Recorded for every event, including the press, so the first move's delta starts from the
        // press point.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps all events of the gesture coming to this view.
        return true;
    }

    /** Holding the stylus button while hovering flips the eraser kind once. */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0) {
            // Hover events repeat while the button is held; the two flags keep the task from being
            // posted more than once per hold.
            if (!hoverPending && !hoverActive) {
                hoverPending = true;
                postDelayed(hoverTask, HOLD_MS);
            }
        } else {
            // Releasing the button cancels a pending run and rearms the hold.
            removeCallbacks(hoverTask);
            hoverPending = false;
            hoverActive = false;
        }
        return true;
    }

    /** Removes the strokes touched at (x, y), or with the area eraser only their touched points. */
    private void erase(float x, float y) {
        // Points within 16 dp of (x, y) are hit; at density 2 that is 32 px.
        float radius = 16 * density;
        ArrayList kept = new ArrayList(strokes.size());
        boolean hit = false;
        for (Object item : strokes) {
            Stroke stroke = (Stroke) item;
            ArrayList<Stroke> pieces = new ArrayList<>();
            ArrayList piece = new ArrayList();
            boolean touched = false;
            // Splits a stroke into runs of points outside the radius: points A B C D E with only C
            // hit give pieces A B and D E.
            for (Object pointItem : stroke.points) {
                StrokePoint point = (StrokePoint) pointItem;
                if (Math.hypot(point.x - x, point.y - y) > radius) {
                    piece.add(point);
                } else {
                    touched = true;
                    if (!piece.isEmpty()) {
                        pieces.add(new Stroke(piece, stroke.color, stroke.lineStyle));
                        piece = new ArrayList();
                    }
                }
            }
            // Untouched strokes are kept as the same objects.
            if (!touched) {
                kept.add(stroke);
                continue;
            }
            hit = true;
            // With the area eraser the runs left of a touched stroke survive, the trailing run
            // included; otherwise the whole touched stroke is dropped.
            if (areaEraser) {
                if (!piece.isEmpty()) {
                    pieces.add(new Stroke(piece, stroke.color, stroke.lineStyle));
                }
                kept.addAll(pieces);
            }
        }
        if (hit) {
            // Snapshots at most once per gesture and only when something was hit; the selection is
            // cleared because its strokes may be gone or split.
            beginChange();
            strokes = kept;
            selection.clear();
            redrawStrokes();
        }
    }

    private void beginChange() {
        // changed is reset on each touch down, so each gesture pushes at most one snapshot through
        // here.
        if (!changed) {
            changed = true;
            pushUndoSnapshot();
        }
    }

    private void selectInsideLasso() {
        for (Object item : strokes) {
            Stroke stroke = (Stroke) item;
            // A stroke is selected only when all of its points lie inside the loop.
            boolean inside = true;
            for (Object pointItem : stroke.points) {
                StrokePoint point = (StrokePoint) pointItem;
                if (!insideLasso(point.x, point.y)) {
                    inside = false;
                    break;
                }
            }
            if (inside) {
                selection.add(stroke);
            }
        }
        // The loop is dropped once used, so onDraw stops showing it.
        lassoPoints.clear();
    }

    /** Ray casting: a point is inside when a ray from it crosses the loop an odd number of times. */
    private boolean insideLasso(float x, float y) {
        boolean inside = false;
        // j trails i, so each pass tests the edge from the previous point to the current one, and
        // the first pass tests the closing edge from the last point back to the first.
        for (int i = 0, j = lassoPoints.size() - 1; i < lassoPoints.size(); j = i++) {
            PointF a = lassoPoints.get(i);
            PointF b = lassoPoints.get(j);
            // The y test makes the edge straddle the horizontal line through the point, so b.y -
            // a.y is never zero in the division; the right side is the edge's x at that height,
            // and only crossings right of x count.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private RectF selectionBounds() {
        RectF bounds = null;
        for (Stroke stroke : selection) {
            for (Object item : stroke.points) {
                StrokePoint point = (StrokePoint) item;
                // The box starts at the first point and grows by union; it stays null when no
                // selected stroke has points.
                if (bounds == null) {
                    bounds = new RectF(point.x, point.y, point.x, point.y);
                } else {
                    bounds.union(point.x, point.y);
                }
            }
        }
        // A margin, so that a straight stroke's selection has room to be grabbed.
        if (bounds != null) {
            // A negative inset grows the box by 8 dp on each side, 16 px at density 2.
            bounds.inset(-8 * density, -8 * density);
        }
        return bounds;
    }

    public boolean recolorSelection(int color) {
        // With nothing selected, no snapshot is pushed and false is returned.
        if (selection.isEmpty()) {
            return false;
        }
        pushUndoSnapshot();
        for (Stroke stroke : selection) {
            stroke.color = color;
        }
        redrawStrokes();
        notifyHistoryChanged();
        return true;
    }

    public boolean deleteSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        pushUndoSnapshot();
        strokes.removeAll(selection);
        clearSelection();
        redrawStrokes();
        notifyHistoryChanged();
        return true;
    }

    public void clearSelection() {
        // Also drops a lasso in progress.
        selection.clear();
        lassoPoints.clear();
        invalidate();
    }

    /** Saves a copy of the strokes that shares nothing a later change alters; a new change ends redo. */
    public void pushUndoSnapshot() {
        // Points are copied one by one because moving a selection changes point objects in place;
        // sharing them would let a later move alter the saved state.
        ArrayList copy = new ArrayList(strokes.size());
        for (Object item : strokes) {
            Stroke stroke = (Stroke) item;
            ArrayList points = new ArrayList(stroke.points.size());
            for (Object pointItem : stroke.points) {
                StrokePoint point = (StrokePoint) pointItem;
                points.add(new StrokePoint(point.x, point.y, point.pressure));
            }
            copy.add(new Stroke(points, stroke.color, stroke.lineStyle));
        }
        undoStack.addLast(copy);
        redoStack.clear();
    }

    /** The toolbar's undo and redo buttons show whether there is anything to undo or redo. */
    public void notifyHistoryChanged() {
        // The view must be created with OverlayService as its context; toolbar is null until
        // OverlayController is built, so calls before then do nothing.
        OverlayController toolbar = ((OverlayService) getContext()).toolbar;
        if (toolbar != null) {
            // Dimmed to 0.4 when the stack is empty, full alpha otherwise.
            toolbar.undoButton.setAlpha(undoStack.isEmpty() ? 0.4f : 1.0f);
            toolbar.redoButton.setAlpha(redoStack.isEmpty() ? 0.4f : 1.0f);
        }
    }
}
