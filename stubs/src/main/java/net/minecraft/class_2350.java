package net.minecraft;

import java.util.Iterator;
import java.util.List;

/** Direction: the six block faces with their unit offsets. */
public enum class_2350 {
    /** DOWN */
    field_11033("down", 0, -1, 0),
    /** UP */
    field_11036("up", 0, 1, 0),
    /** NORTH */
    field_11043("north", 0, 0, -1),
    /** SOUTH */
    field_11035("south", 0, 0, 1),
    /** WEST */
    field_11039("west", -1, 0, 0),
    /** EAST */
    field_11034("east", 1, 0, 0);

    private final String id;
    private final int dx, dy, dz;

    class_2350(String id, int dx, int dy, int dz) {
        this.id = id;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getOffsetX */
    public int method_10148() { return dx; }
    /** getOffsetY */
    public int method_10164() { return dy; }
    /** getOffsetZ */
    public int method_10165() { return dz; }
    /** asString */
    public String method_15434() { return id; }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** getAxis */
    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** getFacing: the direction closest to the vector (x, y, z) */
    public static class_2350 method_10142(double x, double y, double z) {
        // For a zero vector this gives down, whose dot 0 beats negative infinity, while the game
        // starts from Float.MIN_VALUE and gives north.
        class_2350 best = field_11043;
        double max = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() { return id; }

    /** Direction.Axis */
    public enum class_2351 implements class_3542 {
        /** X */
        field_11048,
        /** Y */
        field_11052,
        /** Z */
        field_11051;

        /** asString: "x", "y" or "z" */
        @Override
        public String method_15434() { return "xyz".substring(ordinal(), ordinal() + 1); }

        /** isHorizontal */
        public boolean method_10179() { return this != field_11052; }
    }

    /** Direction.Type: the horizontal directions */
    public enum class_2353 implements Iterable<class_2350> {
        /** HORIZONTAL */
        field_11062(List.of(field_11043, field_11034, field_11035, field_11039));

        /**
         * Only the horizontal type exists here; the game's Direction.Type also has a vertical one.
         */
        private final List<class_2350> dirs;

        class_2353(List<class_2350> dirs) { this.dirs = dirs; }

        @Override
        public Iterator<class_2350> iterator() { return dirs.iterator(); }
    }
}
