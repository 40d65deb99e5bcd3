package net.minecraft;

import java.util.List;

/** BlockModelPart: a part of a block model with its quads per cull face. */
public interface class_10889 {
    /** getQuads: the quads culled by the given side, or the ones never culled for null */
    List<class_777> method_68509(class_2350 side);
}
