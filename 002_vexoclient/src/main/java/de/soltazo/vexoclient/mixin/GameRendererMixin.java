package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.Zoom;
import de.soltazo.vexoclient.printer.SchematicCam;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Camera presentation for Freecam and SchematicCam (no hand, no bobbing, no hurt tilt) and the
 * Zoom FOV narrowing. The require = 0 hooks only lose their feature when not found.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /** hides the hand in Freecam (unless its "Show Hand" setting is on) and in SchematicCam. */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$noHand(CallbackInfo ci) {
        // SchematicCam always hides the hand. Freecam's Show Hand setting only exempts Freecam.
        if ((Freecam.active() && !Freecam.showsHand()) || SchematicCam.active()) ci.cancel();
    }

    /** no view bobbing while Freecam or SchematicCam is active. */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$noBob(CallbackInfo ci) {
        // Both cameras skip bobbing, and Show Hand has no effect here.
        if (Freecam.active() || SchematicCam.active()) ci.cancel();
    }

    /** Freecam owns the camera: no hurt tilt either. */
    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$noHurtTilt(CallbackInfo ci) {
        // Only Freecam suppresses the hurt tilt. SchematicCam keeps it.
        if (Freecam.active()) ci.cancel();
    }

    /** narrows the returned FOV by the zoom divisor and records the FOV whenever it was
     *  recomputed (changingFov). */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void vexo$zoom(class_4184 camera, float tickProgress, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        float d = Zoom.divisor();
        // The 1.001 margin treats a divisor of 1, or float noise just above it, as no zoom, so the
        // FOV is left untouched.
        if (d > 1.001f) {
            // Example: 70° with divisor 4 gives half = 35° and tan 35° ≈ 0.700. Dividing gives
            // 0.175, atan of that ≈ 9.93°, so the result ≈ 19.9°, not 70/4 = 17.5°.
            double half = Math.toRadians(cir.getReturnValue()) / 2.0;
            // divide the tangent of the half angle, so the zoom stays a true magnification
            cir.setReturnValue((float) Math.toDegrees(2.0 * Math.atan(Math.tan(half) / d)));
        }
        // This runs after the zoom step, so while zoomed the narrowed value is what gets recorded.
        if (changingFov) Zoom.recordFov(cir.getReturnValue());
    }
}
