package net.minecraft;

import java.util.List;

/** BlockStateModel: the model of a block state, made of parts chosen with a random. */
public interface class_1087 {
    /** addParts */
    void method_68513(class_5819 random, List<class_10889> parts);
}
