/*
 * Mutable stroke point with x, y and a pressure value that ShapeTask fills with the brush size.
 */
package app.draw;

public final class StrokePoint {
    public float x;
    public float y;
    public float pressure;

    public StrokePoint(float x, float y, float pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
