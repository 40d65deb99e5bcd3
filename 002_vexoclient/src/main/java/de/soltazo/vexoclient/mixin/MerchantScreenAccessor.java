package de.soltazo.vexoclient.mixin;

import net.minecraft.class_492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The villager trade screen's selected offer index. */
@Mixin(class_492.class)
public interface MerchantScreenAccessor {
    /**
     * Getter only, so the selection cannot be changed through this interface.
     */
    @Accessor("field_19161") int vexo$getSelected();
}
