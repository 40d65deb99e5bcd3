package net.minecraft;

/** BlockRotation: quarter turns about the vertical axis, for structures and their block states. */
public enum class_2470 {
    /** NONE */
    field_11467(0),
    /** CLOCKWISE_90 */
    field_11463(1),
    /** CLOCKWISE_180 */
    field_11464(2),
    /** COUNTERCLOCKWISE_90 */
    field_11465(3);

    private final int quarters;

    /**
     * Built from a count of quarter turns here, unlike Minecraft's BlockRotation, whose constants
     * carry a string id and a direction transformation.
     */
    class_2470(int quarters) { this.quarters = quarters; }

    /** rotate(Direction): north turns to east on a clockwise quarter turn; up and down stay */
    public class_2350 method_10503(class_2350 d) {
        class_2350[] ring = {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};
        for (int i = 0; i < 4; i++) if (ring[i] == d) return ring[(i + quarters) % 4];
        return d;
    }

    /** rotate(rotation, fullTurn): a 16-step rotation value */
    public int method_10502(int rotation, int fullTurn) {
        return Math.floorMod(rotation + fullTurn * quarters / 4, fullTurn);
    }

    /** true for quarter and three-quarter turns, which swap the x and z axes */
    boolean swapsAxes() { return quarters % 2 == 1; }
}
