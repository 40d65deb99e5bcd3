/*
 * atan2 here is plain Math.atan2, unlike the game's MathHelper.atan2, which uses a table-based
 * approximation and can differ slightly.
 */
package net.minecraft;

/** MathHelper: small maths helpers. */
public class class_3532 {
    /** atan2 */
    public static double method_15349(double y, double x) { return Math.atan2(y, x); }

    /** clamp(double) */
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(float) */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** wrapDegrees(float): the same angle in [-180, 180) */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
