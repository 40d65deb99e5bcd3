package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.Zoom;
import de.soltazo.vexoclient.printer.SchematicCam;

import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the first-person hand rendering in Freecam (unless "Show Hand" is on), in SchematicCam
 * and while Zoom hides the hand. require = 0: a missing hook only loses the feature.
 */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    @Inject(method = "method_3233", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$noHands(CallbackInfo ci) {
        // Zoom also hides the hand here. Show Hand only exempts Freecam, never SchematicCam or
        // Zoom.
        if ((Freecam.active() && !Freecam.showsHand()) || SchematicCam.active() || Zoom.hidesHand()) ci.cancel();
    }
}
