package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/**
 * BlockModels: the model of each block state. The stand-in has no model files: air has no parts, every other state
 * is a full cube of six untinted faces, each culled by its side.
 */
public class class_773 {
    private static final class_1087 EMPTY = (random, parts) -> { };
    private static final class_1087 CUBE;

    static {
        Map<class_2350, List<class_777>> faces = new EnumMap<>(class_2350.class);
        faces.put(class_2350.field_11033, face(class_2350.field_11033, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1));
        faces.put(class_2350.field_11036, face(class_2350.field_11036, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0));
        faces.put(class_2350.field_11043, face(class_2350.field_11043, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0));
        faces.put(class_2350.field_11035, face(class_2350.field_11035, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1));
        faces.put(class_2350.field_11039, face(class_2350.field_11039, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1));
        faces.put(class_2350.field_11034, face(class_2350.field_11034, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0));
        class_10889 part = side -> side == null ? List.of() : faces.get(side);
        CUBE = (random, parts) -> parts.add(part);
    }

    private static List<class_777> face(class_2350 side, float... c) {
        return List.of(new class_777(new Vector3f(c[0], c[1], c[2]), new Vector3f(c[3], c[4], c[5]),
                new Vector3f(c[6], c[7], c[8]), new Vector3f(c[9], c[10], c[11]), -1, side));
    }

    /** getModel */
    public class_1087 method_3335(class_2680 state) {
        return state.method_26215() ? EMPTY : CUBE;
    }
}
