/**
 * Scales MathUtil2's radian atan2 by 180/pi in double, then narrows to float.
 */
public final class MathUtil {
    /**
     * atan2(a, b) in degrees, from -180 to 180.
     */
    public static float angle(float a, float b) {
        return (float) (MathUtil2.angle(a, b) * 180.0 / Math.PI);
    }
}
