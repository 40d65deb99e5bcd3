package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.HitColor;

import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * The hurt-flash colour: replaces the vanilla tint constant in the overlay texture's
 * constructor with HitColor's start colour. require = 0: if the constant is not found, the
 * vanilla colour stays.
 */
@Mixin(class_4608.class)
public abstract class HitColorMixin {

    /**
     * Only this exact int literal in the constructor is matched. Any other value leaves the tint
     * unchanged.
     */
    @ModifyConstant(method = "<init>", constant = @Constant(intValue = 0xB2000000), require = 0)
    private int vexo$hitColor(int vanilla) {
        // HitColor receives the vanilla tint, and its result is used as-is.
        return HitColor.startColor(vanilla);
    }
}
