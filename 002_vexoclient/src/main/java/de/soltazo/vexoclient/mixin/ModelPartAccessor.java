package de.soltazo.vexoclient.mixin;

import java.util.List;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to a model part's cuboid list (class_630.class_628 entries), readable and replaceable.
 */
@Mixin(class_630.class)
public interface ModelPartAccessor {
    @Accessor("field_3663") List<class_630.class_628> vexo$getCuboids();
    @Mutable @Accessor("field_3663") void vexo$setCuboids(List<class_630.class_628> cuboids);
}
