package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.NoEffects;

import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells NoEffects when the in-camera overlays are being drawn: the flag is set at the start of
 * method_23067 and method_23070 and cleared when they return, and hands the fire's height to it.
 * require = 0: a missing hook only loses the feature.
 */
@Mixin(class_4603.class)
public abstract class InGameOverlayRendererMixin {

    /**
     * Each HEAD must stay paired with its RETURN. A RETURN hook does not run when the method exits
     * by exception, so the flag would stay true until the next pair runs.
     */
    @Inject(method = "method_23067", at = @At("HEAD"), require = 0)
    private static void vexo$overlaysStart(CallbackInfo ci) {
        NoEffects.fireDrawing(true);
    }

    @Inject(method = "method_23067", at = @At("RETURN"), require = 0)
    private static void vexo$overlaysEnd(CallbackInfo ci) {
        NoEffects.fireDrawing(false);
    }

    @Inject(method = "method_23070", at = @At("HEAD"), require = 0)
    private static void vexo$fireStart(CallbackInfo ci) {
        NoEffects.fireDrawing(true);
    }

    @Inject(method = "method_23070", at = @At("RETURN"), require = 0)
    private static void vexo$fireEnd(CallbackInfo ci) {
        NoEffects.fireDrawing(false);
    }

    /** Low Flames: the height each fire layer is moved to (translate's y). */
    @ModifyArg(method = "method_23070", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_46416(FFF)V"), index = 1, require = 0)
    private static float vexo$fireY(float y) {
        return NoEffects.lowerFireY(y);
    }
}
