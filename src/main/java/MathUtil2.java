/**
 * Math.atan2 with a as y and b as x, so angle(1, 0) gives pi/2.
 */
public final class MathUtil2 {
    /**
     * atan2(a, b) in radians, from -pi to pi.
     */
    public static double angle(double a, double b) {
        return Math.atan2(a, b);
    }
}
