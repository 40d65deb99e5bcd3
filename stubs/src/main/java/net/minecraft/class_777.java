package net.minecraft;

import org.joml.Vector3fc;

/** BakedQuad: one face of a block model: four corners (in block units), its tint index and cull face. */
public record class_777(Vector3fc comp_5238, Vector3fc comp_5239, Vector3fc comp_5240, Vector3fc comp_5241,
        int comp_3722, class_2350 comp_3723) {
    /** hasTint */
    public boolean method_3360() { return comp_3722 != -1; }
}
