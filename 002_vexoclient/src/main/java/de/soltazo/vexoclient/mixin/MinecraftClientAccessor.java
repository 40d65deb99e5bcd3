package de.soltazo.vexoclient.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read and write access to the client's item use cooldown.
 */
@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    /**
     * Both accessors target the same field. The setter accepts any int, including negatives.
     */
    @Accessor("field_1752") int vexo$getUseDelay();
    @Accessor("field_1752") void vexo$setUseDelay(int v);
}
