/*
 * Only the zero constant and the two fields here; Minecraft's Vec2f also has vector arithmetic and
 * more constants.
 */
package net.minecraft;

/** Vec2f: two floats, here a player's movement input (x sideways, y forward). */
public class class_241 {
    /** ZERO */
    public static final class_241 field_1340 = new class_241(0, 0);
    /** x */
    public final float field_1343;
    /** y */
    public final float field_1342;

    public class_241(float x, float y) {
        field_1343 = x;
        field_1342 = y;
    }
}
