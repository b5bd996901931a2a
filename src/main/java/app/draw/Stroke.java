package app.draw;

import java.util.ArrayList;

/**
 * The points list holds StrokePoint items. The state field is fixed at construction, but mode can
 * change.
 */
public final class Stroke {
    public final ArrayList points;
    public final int state;

    public int mode;

    public Stroke(ArrayList points, int mode, int state) {
        this.mode = mode;
        this.points = points;
        this.state = state;
    }
}
