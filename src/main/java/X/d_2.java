package X;

public final class d_2 {
    /** Linear interpolation as ShapeTask calls it: (a - b) * f + c. */
    public static float d(float a, float b, float f, float c) {
        return (a - b) * f + c;
    }
}
