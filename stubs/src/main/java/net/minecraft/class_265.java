package net.minecraft;

import java.util.List;

/** VoxelShape: a block's shape as boxes in block-local coordinates (0..1). */
public class class_265 {
    private final List<class_238> boxes;

    /** a shape of these boxes; an empty list is the empty shape */
    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** getBoundingBoxes */
    public List<class_238> method_1090() { return boxes; }

    /** isEmpty */
    public boolean method_1110() { return boxes.isEmpty(); }

    /** getBoundingBox: the box around all parts */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = 1, y0 = 1, z0 = 1, x1 = 0, y1 = 0, z1 = 0;
        for (class_238 b : boxes) {
            x0 = Math.min(x0, b.field_1323); y0 = Math.min(y0, b.field_1322); z0 = Math.min(z0, b.field_1321);
            x1 = Math.max(x1, b.field_1320); y1 = Math.max(y1, b.field_1325); z1 = Math.max(z1, b.field_1324);
        }
        return new class_238(x0, y0, z0, x1, y1, z1);
    }

    /** getMax: the largest coordinate on the axis (0 for the empty shape) */
    public double method_1105(class_2350.class_2351 axis) {
        // An empty shape gives 0 here; Minecraft's gives Double.NEGATIVE_INFINITY.
        if (boxes.isEmpty()) return 0;
        class_238 b = method_1107();
        return switch (axis) {
            case field_11048 -> b.field_1320;
            case field_11052 -> b.field_1325;
            case field_11051 -> b.field_1324;
        };
    }
}
