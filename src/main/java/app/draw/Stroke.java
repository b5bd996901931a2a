package app.draw;

import java.util.ArrayList;

/**
 * The points list holds StrokePoint items. The lineStyle is fixed at construction, but color can
 * change.
 */
public final class Stroke {
    public final ArrayList points;
    public final int lineStyle;

    public int color;

    public Stroke(ArrayList points, int color, int lineStyle) {
        this.color = color;
        this.points = points;
        this.lineStyle = lineStyle;
    }
}
