package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.ItemPhysics;

import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the dropped-item physics: snapshot each item's ground / water / block state onto its
 * render state, then, scoped to that item's draw, apply the simulated pose. require = 0: if a
 * hook is not found, dropped items just render vanilla.
 */
@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin {

    /** whether the hooks below pushed a matrix frame for the item now rendering — push/pop
     *  pair exactly iff set. */
    private static final ThreadLocal<Boolean> VEXO_FLAT = ThreadLocal.withInitial(() -> false);
    /** scratch pose buffer shared by all draws. */
    private static final float[] VEXO_POSE = new float[5];

    /** snapshot grounding, water contact and block-vs-flat for the item into its render state. */
    @Inject(method = "method_62470(Lnet/minecraft/class_1542;Lnet/minecraft/class_10039;F)V", at = @At("RETURN"), require = 0)
    private void vexo$physicsTrack(class_1542 item, class_10039 state, float tickDelta, CallbackInfo ci) {
        // Runs at RETURN, after the state has been filled for this frame. The last flag is true
        // when the stack's item is a class_1747.
        ItemPhysics.track(state, item.method_24828(), item.method_5799(),
                item.method_6983().method_7909() instanceof class_1747);
    }

    /** before the draw: if physics is on, compute the pose, overwrite the state's angle value,
     *  and push a frame with the pose applied. */
    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"), require = 0)
    private void vexo$physicsStart(class_10039 state, class_4587 matrices,
            class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Cleared first so that a draw with physics off never pops a frame pushed for an earlier
        // item.
        VEXO_FLAT.set(false);
        if (!ItemPhysics.on()) return;
        // pose reads field_53328 before it is overwritten below. Its result lives in the shared
        // VEXO_POSE buffer, so it must be used before the next draw reuses that buffer.
        float[] p = ItemPhysics.get().pose(state, state.field_53328, state.field_53435, VEXO_POSE);
        // Example: field_53435 = 0 gives (−π/2) · 10 ≈ −15.71.
        state.field_53328 = (float) ((-Math.PI / 2.0 - state.field_53435) * 10.0);
        matrices.method_22903();
        // vertical offset first, then the tilt and yaw rotations, then the scale
        matrices.method_46416(0, p[2], 0);
        if (p[3] != 0) matrices.method_22907(class_7833.field_40718.rotationDegrees(p[3]));
        // When p[0] > 0, a 90° turn is added to p[1]. Otherwise p[1] is applied alone, and only
        // when nonzero.
        if (p[0] > 0) matrices.method_22907(class_7833.field_40714.rotationDegrees(90f + p[1]));
        else if (p[1] != 0) matrices.method_22907(class_7833.field_40714.rotationDegrees(p[1]));
        // A scale of exactly 1 skips the scale call.
        if (p[4] != 1) matrices.method_22905(p[4], p[4], p[4]);
        // Set only after the push, so the RETURN hook pops exactly the frame pushed here.
        VEXO_FLAT.set(true);
    }

    /** balance the push for THIS item before the renderer moves to the next one. */
    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("RETURN"), require = 0)
    private void vexo$physicsEnd(class_10039 state, class_4587 matrices,
            class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Pops only if this item's HEAD hook pushed. With physics off, nothing is popped.
        if (VEXO_FLAT.get()) {
            matrices.method_22909();
            VEXO_FLAT.set(false);
        }
    }
}
