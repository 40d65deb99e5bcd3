/*
 * Mixin interface for class_630.class_628. It offers an invoker for the constructor that takes an
 * explicit set of sides, and an accessor for the quad array field_3649, read after building a
 * cuboid.
 */
package de.soltazo.vexoclient.mixin;

import java.util.Set;

import net.minecraft.class_2350;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Builds a model cuboid (class_630.class_628) with only the given faces and reads its quads.
 */
@Mixin(class_630.class_628.class)
public interface CuboidAccessor {
    @Invoker("<init>")
    static class_630.class_628 vexo$create(int u, int v, float x, float y, float z,
                                          float sizeX, float sizeY, float sizeZ,
                                          float extraX, float extraY, float extraZ, boolean mirror,
                                          float textureWidth, float textureHeight, Set<class_2350> sides) {
        // Mixin replaces this body at runtime; reaching it means the invoker was not applied.
        throw new AssertionError();
    }

    @Accessor("field_3649") class_630.class_593[] vexo$sides();
}
