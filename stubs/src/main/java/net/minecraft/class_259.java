package net.minecraft;

import java.util.List;

/** VoxelShapes: makers of the shapes of block states (empty, the full cube, one box). */
public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = method_1081(0, 0, 0, 1, 1, 1);

    /** empty */
    public static class_265 method_1073() { return EMPTY; }

    /** fullCube */
    public static class_265 method_1077() { return FULL; }

    /** cuboid: one box in block coordinates (0..1) */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Nothing checks that each min is at most its max; Minecraft's cuboid throws there.
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }
}
