/*
 * Holds two canvas actions, chosen by kind. Kind 0 tries to recognise the current freehand stroke
 * as a line, triangle, rectangle, circle or ellipse. On a match, it replaces the stroke's points
 * in place with an evenly resampled outline, sets ignoreMoves and redraws. Any other kind flips
 * the canvas between area and whole-stroke erasing and passes the new value to eraserTypeListener.
 */
package app.draw;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ShapeTask implements Runnable {
    public final int kind;
    public final PenCanvasView view;

    public ShapeTask(PenCanvasView penCanvasView, int kind) {
        this.kind = kind;
        this.view = penCanvasView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PenCanvasView view = this.view;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "this$0");
                // It does nothing while erasing or while ignoreMoves is set, and this task sets
                // ignoreMoves itself after a replacement.
                if (view.eraserActive || view.ignoreMoves) {
                    return;
                }
                Stroke stroke = view.currentStroke;
                if (stroke == null) {
                    return;
                }
                int state = stroke.lineStyle;
                // Strokes with lineStyle 5 or 6 are never turned into shapes.
                if (state != 5 && state != 6) {
                    ArrayList points = stroke.points;
                    // Fewer than 8 raw points leaves the stroke freehand.
                    if (points.size() < 8) {
                        return;
                    }
                    ArrayList<PointF> rawPoints = new ArrayList(points.size());
                    Iterator it = points.iterator();
                    while (it.hasNext()) {
                        StrokePoint strokePoint = (StrokePoint) it.next();
                        rawPoints.add(new PointF(strokePoint.x, strokePoint.y));
                    }
                    float density = view.density;
                    // Recognised outline, or null when the stroke stays freehand
                    List<PointF> shape = null;
                    if (rawPoints.size() >= 8) {
                        // Keep only points more than 1.5 px away from the previously kept one
                        ArrayList<PointF> filtered = new ArrayList(rawPoints.size());
                        for (PointF point : rawPoints) {
                            PointF previous = (PointF) (!filtered.isEmpty() ? filtered.get(filtered.size() - 1) : null);
                            // Dropping near-duplicate points keeps slow or jittery input from
                            // weighting the fits below. For example, points at (0,0), (1,1) and
                            // (3,0) keep (0,0) and (3,0), because (1,1) is only about 1.41 px
                            // away.
                            if (previous == null || ((float) Math.hypot(point.x - previous.x, point.y - previous.y)) > 1.5f) {
                                filtered.add(new PointF(point.x, point.y));
                            }
                        }
                        // At least 6 distinct points must remain, or the stroke stays freehand.
                        if (filtered.size() >= 6) {
                            float minX = Float.MAX_VALUE;
                            float maxX = -3.4028235E38f;
                            float minY = Float.MAX_VALUE;
                            float maxY = -3.4028235E38f;
                            for (PointF point : filtered) {
                                float x = point.x;
                                if (x < minX) {
                                    minX = x;
                                }
                                if (x > maxX) {
                                    maxX = x;
                                }
                                float y = point.y;
                                if (y < minY) {
                                    minY = y;
                                }
                                if (y > maxY) {
                                    maxY = y;
                                }
                            }
                            float width = maxX - minX;
                            float height = maxY - minY;
                            float maxSide = Math.max(width, height);
                            float diagonal = (float) Math.hypot(width, height);
                            // The minimum size is 24 dp in pixels. With density 2.0 it is 48 px,
                            // so a stroke whose longer box side is under 48 px stays freehand.
                            float minSize = 24.0f * density;
                            if (maxSide < minSize) {
                                return;
                            }
                            int size = filtered.size();
                            float pathLength = 0.0f;
                            for (int i = 1; i < size; i++) {
                                pathLength += (float) Math.hypot(((PointF) filtered.get(i)).x - ((PointF) filtered.get(i - 1)).x, ((PointF) filtered.get(i)).y - ((PointF) filtered.get(i - 1)).y);
                            }
                            PointF first = (PointF) CollectionsKt.first(filtered);
                            PointF last = (PointF) CollectionsKt.last(filtered);
                            // A path that ends near its start: triangle, rectangle or ellipse
                            if (((float) Math.hypot(last.x - first.x, last.y - first.y)) < maxSide * 0.3f && pathLength > maxSide * 1.6f) {
                                double sumX = 0.0d;
                                for (PointF point : filtered) {
                                    sumX += (double) point.x;
                                }
                                // The center is the mean of the kept points, not the middle of the
                                // bounding box.
                                float centerX = (float) sumX / filtered.size();
                                double sumY = 0.0d;
                                for (PointF point : filtered) {
                                    sumY += (double) point.y;
                                }
                                float centerY = (float) sumY / filtered.size();
                                float radiusSum = 0.0f;
                                for (PointF point : filtered) {
                                    radiusSum += (float) Math.hypot(point.x - centerX, point.y - centerY);
                                }
                                float meanRadius = radiusSum / filtered.size();
                                // A mean radius under 1 px aborts, which keeps the roundness
                                // division below away from near-zero.
                                if (meanRadius < 1.0f) {
                                    return;
                                }
                                float squaredError = 0.0f;
                                for (PointF point : filtered) {
                                    float deviation = ((float) Math.hypot(point.x - centerX, point.y - centerY)) - meanRadius;
                                    squaredError += deviation * deviation;
                                }
                                // Roundness is the RMS of each point's distance from meanRadius,
                                // divided by meanRadius. A perfect circle gives 0, and a radius of
                                // 50 with RMS error 10 gives 0.2.
                                float roundness = ((float) Math.sqrt(squaredError / filtered.size())) / meanRadius;
                                float minSide = Math.min(width, height);
                                // A corner counts as hit when some point lies within 15% of the
                                // shorter side of it. For a 100×60 box that is 9 px.
                                float cornerRadius = 0.15f * minSide;
                                float[][] corners = {new float[]{minX, minY}, new float[]{maxX, minY}, new float[]{maxX, maxY}, new float[]{minX, maxY}};
                                // Count bounding-box corners the stroke passes close to
                                int cornerHits = 0;
                                for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
                                    float[] corner = corners[cornerIndex];
                                    for (PointF point : filtered) {
                                        if (((float) Math.hypot(point.x - corner[0], point.y - corner[1])) <= cornerRadius) {
                                            cornerHits++;
                                            break;
                                        }
                                    }
                                }
                                // The tolerance is 5.5% of the box diagonal. For 100×60 the
                                // diagonal is about 116.6, giving a tolerance of about 6.4 px.
                                float tolerance = diagonal * 0.055f;
                                List<PointF> simplified = ShapeGeometry.simplify(filtered, tolerance);
                                if (simplified.size() >= 2) {
                                    PointF head = (PointF) CollectionsKt.first(simplified);
                                    PointF tail = (PointF) CollectionsKt.last(simplified);
                                    // When the simplified outline ends near its start, the last
                                    // vertex is dropped. A closed triangle then counts as 3
                                    // vertices rather than 4.
                                    if (((float) Math.hypot(head.x - tail.x, head.y - tail.y)) < tolerance) {
                                        List<PointF> withoutLast = simplified.subList(0, simplified.size() - 1);
                                        Intrinsics.checkNotNullParameter(withoutLast, "<this>");
                                        ArrayList copy = new ArrayList(withoutLast.size());
                                        for (PointF point : withoutLast) {
                                            copy.add(new PointF(point.x, point.y));
                                        }
                                        simplified = copy;
                                    }
                                }
                                float aspect = maxSide > 0.0f ? minSide / maxSide : 1.0f;
                                float midX = (minX + maxX) / 2.0f;
                                float midY = (minY + maxY) / 2.0f;
                                // The cases are tried in order. Exactly 3 vertices with at most 3
                                // corner hits makes a triangle. Otherwise, 4 corner hits or 4
                                // vertices makes a rectangle. Failing both, roundness under 0.3
                                // with at most one corner hit makes a round shape. Anything else
                                // leaves shape null and the stroke freehand.
                                if (simplified.size() != 3 || cornerHits > 3) {
                                    if (cornerHits >= 4 || simplified.size() == 4) {
                                        // The rectangle is the bounding box itself, closed by
                                        // repeating its first corner.
                                        shape = ArraysKt.toList(new PointF[]{new PointF(minX, minY), new PointF(maxX, minY), new PointF(maxX, maxY), new PointF(minX, maxY), new PointF(minX, minY)});
                                    } else if (roundness < 0.3f && cornerHits <= 1) {
                                        // Boxes close to square become a true circle. For 100×90,
                                        // aspect is 0.9 and the radius is (100+90)/4 = 47.5.
                                        if (aspect >= 0.8f) {
                                            float radius = (width + height) / 4.0f;
                                            shape = ShapeGeometry.ellipse(midX, midY, radius, radius);
                                        } else {
                                            shape = ShapeGeometry.ellipse(midX, midY, width / 2.0f, height / 2.0f);
                                        }
                                    }
                                } else {
                                    ArrayList closedPath = new ArrayList(simplified.size() + 1);
                                    closedPath.addAll(simplified);
                                    // The triangle is closed by repeating its first vertex.
                                    closedPath.add(new PointF(((PointF) CollectionsKt.first(simplified)).x, ((PointF) CollectionsKt.first(simplified)).y));
                                    shape = closedPath;
                                }
                            } else if (((float) Math.hypot(last.x - first.x, last.y - first.y)) >= minSize) {
                                // An open path becomes a straight line when it deviates little from its chord
                                float maxDeviation = 0.0f;
                                // This branch only runs for open paths whose ends are at least
                                // minSize apart.
                                float dx = last.x - first.x;
                                float dy = last.y - first.y;
                                float length = (float) Math.hypot(dx, dy);
                                if (length >= 0.001f) {
                                    for (PointF point : filtered) {
                                        // This is the perpendicular distance from the chord, found
                                        // as the cross product divided by the chord length.
                                        float deviation = Math.abs(((point.x - first.x) * dy) - ((point.y - first.y) * dx)) / length;
                                        if (deviation > maxDeviation) {
                                            maxDeviation = deviation;
                                        }
                                    }
                                }
                                // For a 200 px chord, a largest deviation under 15 px, which is
                                // 7.5%, turns the path into a two-point line.
                                if (maxDeviation / ((float) Math.hypot(dx, dy)) < 0.075f) {
                                    shape = ArraysKt.toList(new PointF[]{new PointF(first.x, first.y), new PointF(last.x, last.y)});
                                }
                            }
                        }
                    }
                    if (shape == null) {
                        return;
                    }
                    float brushSize = view.brushSize;
                    // The resampling step is 6 dp.
                    float step = density * 6.0f;
                    if (shape.size() >= 2) {
                        // Insert evenly spaced points along every segment
                        ArrayList resampled = new ArrayList(64);
                        resampled.add(new PointF(((PointF) shape.get(0)).x, ((PointF) shape.get(0)).y));
                        PointF previous = (PointF) shape.get(0);
                        int count = shape.size();
                        for (int i = 1; i < count; i++) {
                            PointF current = (PointF) shape.get(i);
                            float distance = (float) Math.hypot(current.x - previous.x, current.y - previous.y);
                            if (distance > step) {
                                // For a 40 px segment with a 12 px step, steps is 3. Interpolated
                                // points are added at fractions 0.3, 0.6 and 0.9, and then the
                                // endpoint itself.
                                int steps = (int) (distance / step);
                                for (int s = 1; s <= steps; s++) {
                                    float fraction = (s * step) / distance;
                                    resampled.add(new PointF(ShapeGeometry.lerp(current.x, previous.x, fraction, previous.x), ShapeGeometry.lerp(current.y, previous.y, fraction, previous.y)));
                                    if (s == steps) {
                                        break;
                                    }
                                }
                            }
                            resampled.add(new PointF(current.x, current.y));
                            previous = current;
                        }
                        shape = resampled;
                    }
                    // The Stroke's own list is overwritten, so anything holding that Stroke sees
                    // the new shape. Each point gets the current brushSize in its third field.
                    points.clear();
                    for (PointF point : shape) {
                        points.add(new StrokePoint(point.x, point.y, brushSize));
                    }
                    // Setting ignoreMoves makes later runs of this task return early. invalidate
                    // then redraws the replaced stroke.
                    view.ignoreMoves = true;
                    view.invalidate();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(view, "this$0");
                // Flipping areaEraser marks hover as active and no longer pending, and the
                // listener receives the new value.
                view.hoverPending = false;
                view.hoverActive = true;
                boolean enabled = !view.areaEraser;
                view.areaEraser = enabled;
                Function1 eraserTypeListener = view.eraserTypeListener;
                if (eraserTypeListener != null) {
                    eraserTypeListener.invoke(enabled);
                    return;
                }
                return;
        }
    }
}
