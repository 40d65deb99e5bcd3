/*
 * Constants carry no string id here, unlike Minecraft's BlockMirror, whose constants each have one
 * along with a direction transformation.
 */
package net.minecraft;

/** BlockMirror: mirroring of a structure and of the directions in its block states. */
public enum class_2415 {
    /** NONE */
    field_11302,
    /** LEFT_RIGHT: flips z, so north and south swap */
    field_11300,
    /** FRONT_BACK: flips x, so east and west swap */
    field_11301;

    /** apply(Direction) */
    public class_2350 method_10343(class_2350 d) {
        if (this == field_11300 && (d == class_2350.field_11043 || d == class_2350.field_11035)) return d.method_10153();
        if (this == field_11301 && (d == class_2350.field_11034 || d == class_2350.field_11039)) return d.method_10153();
        return d;
    }

    /** mirror(rotation, fullTurn): a 16-step rotation value, 0 = south, 4 = west, 8 = north, 12 = east */
    public int method_10344(int rotation, int fullTurn) {
        return switch (this) {
            case field_11300 -> Math.floorMod(fullTurn / 2 - rotation, fullTurn);
            case field_11301 -> Math.floorMod(-rotation, fullTurn);
            default -> rotation;
        };
    }
}
