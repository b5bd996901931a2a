/*
 * Geometry on PointF lists with no state: reduces a drawn path to its corner points by recursive
 * splitting, builds a closed ellipse outline, and offers a small interpolation helper.
 */
package app.draw;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry helpers for ShapeTask.
 */
public final class ShapeGeometry {
    /** Douglas-Peucker simplification: keeps both ends and every point farther than tolerance. */
    public static List<PointF> simplify(List<PointF> points, float tolerance) {
        // Two points or fewer cannot be reduced; a copy is returned so callers may change it.
        if (points.size() < 3) {
            return new ArrayList<>(points);
        }
        PointF first = points.get(0);
        PointF last = points.get(points.size() - 1);
        float dx = last.x - first.x;
        float dy = last.y - first.y;
        float lengthSquared = dx * dx + dy * dy;
        int farthest = 0;
        float maxDistance = 0.0f;
        // Only interior points are measured; the ends are always kept.
        for (int i = 1; i < points.size() - 1; i++) {
            PointF p = points.get(i);
            // Distance to the chord as a segment, so a closed loop (ends close together) works too.
            float along = lengthSquared == 0.0f ? 0.0f
                    : Math.max(0.0f, Math.min(1.0f, ((p.x - first.x) * dx + (p.y - first.y) * dy) / lengthSquared));
            // along is clamped to 0..1; when the ends coincide it stays 0 and the distance is to
            // the first point.
            float distance = (float) Math.hypot(p.x - (first.x + along * dx), p.y - (first.y + along * dy));
            if (distance > maxDistance) {
                maxDistance = distance;
                farthest = i;
            }
        }
        List<PointF> result = new ArrayList<>();
        // With tolerance 2, the points (0,0), (5,1), (10,0) put (5,1) 1 away, so only the ends are
        // returned; with tolerance 0.5 it splits at (5,1) and keeps all three.
        if (maxDistance > tolerance) {
            result.addAll(simplify(points.subList(0, farthest + 1), tolerance));
            // The split point ends the first half and starts the second, so one copy is removed.
            result.remove(result.size() - 1);
            result.addAll(simplify(points.subList(farthest, points.size()), tolerance));
        } else {
            result.add(first);
            result.add(last);
        }
        return result;
    }

    /** Points around an ellipse, closed like the rectangle outline: the last point is the first. */
    public static List<PointF> ellipse(float cx, float cy, float rx, float ry) {
        // 48 segments, so 49 points.
        int count = 48;
        List<PointF> result = new ArrayList<>(count + 1);
        for (int i = 0; i <= count; i++) {
            // i % count maps the last index to angle 0, giving exactly the first point's
            // coordinates again.
            double angle = 2.0d * Math.PI * (i % count) / count;
            result.add(new PointF(cx + rx * (float) Math.cos(angle), cy + ry * (float) Math.sin(angle)));
        }
        return result;
    }

    /** Linear interpolation as ShapeTask calls it: (a - b) * f + c. */
    public static float lerp(float a, float b, float f, float c) {
        // Example: a 10, b 4, f 0.5, c 4 gives 7; with c equal to b this moves from b towards a by
        // the fraction f.
        return (a - b) * f + c;
    }
}
