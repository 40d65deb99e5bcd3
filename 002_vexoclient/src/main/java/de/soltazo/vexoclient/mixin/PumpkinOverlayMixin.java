package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.NoEffects;

import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes the pumpkin blur overlay from the HUD when NoEffects hides it. require = 0: a missing
 * hook only loses the feature.
 */
@Mixin(class_329.class)
public abstract class PumpkinOverlayMixin {

    /** cancels the overlay draw when its texture path contains "pumpkinblur". */
    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$pumpkin(class_332 context, class_2960 texture, float opacity, CallbackInfo ci) {
        // A null texture never cancels. Any path containing the substring matches. The path test
        // runs before NoEffects is asked.
        if (texture != null && texture.method_12832().contains("pumpkinblur") && NoEffects.hidesPumpkin()) ci.cancel();
    }
}
