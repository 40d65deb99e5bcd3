package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Emotes;
import de.soltazo.vexoclient.module.SkinLayers3D;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Emote body rotation and the SkinLayers3D skin bookkeeping. require = 0: a missed hook stops
 * the extras, never the game loading.
 */
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
    @Inject(method = "method_4216(Lnet/minecraft/class_10055;)Lnet/minecraft/class_2960;", at = @At("RETURN"), require = 0)
    private void vexo$rememberSkin(class_10055 state, CallbackInfoReturnable<class_2960> cir) {
        // Stores the skin id this method returned, keyed by field_53528, on every call.
        SkinLayers3D.rememberSkin(state.field_53528, cir.getReturnValue());
    }

    /** rotates the body by the emote's yaw and pitch, unless no emote applies or either of the
     *  state flags field_53411 / field_53412 is set. */
    @Inject(method = "method_4212(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;FF)V", at = @At("TAIL"), require = 0)
    private void vexo$emoteBody(class_10055 state, class_4587 matrices, float bodyYaw, float baseHeightOffset, CallbackInfo ci) {
        float[] tr = Emotes.bodyTransform(state.field_53528);
        // Returns before any rotation when there is no transform or either flag is set.
        if (tr == null || state.field_53411 || state.field_53412) return;
        // The spin is applied before the pitch, so the pitch turns about the already spun axes.
        // Swapping the two changes the pose.
        if (tr[1] != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(tr[1]));   // Y spin
        // tr[0] is applied with its sign flipped.
        if (tr[0] != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(-tr[0]));
    }

    /**
     * Both arm methods restore at HEAD, so each arm draw starts after restoreAll.
     */
    @Inject(method = "method_4220", at = @At("HEAD"), require = 0)   // right arm
    private void vexo$restoreRight(CallbackInfo ci) { SkinLayers3D.restoreAll(); }

    @Inject(method = "method_4221", at = @At("HEAD"), require = 0)   // left arm
    private void vexo$restoreLeft(CallbackInfo ci) { SkinLayers3D.restoreAll(); }
}
