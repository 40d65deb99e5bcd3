/*
 * Changes how the first-person held item is drawn in method_3228. The HEAD hook either re-enters
 * that method with ItemScale.preview as the main-hand stack and cancels the outer call, or it
 * pushes a matrix frame, lowers the item by LOW_SHIELD's offset and applies ITEM_SCALE's
 * transform. The RETURN hook pops that frame. Two thread-local flags tie the hooks together:
 * VEXO_SWAP stops the re-entry from looping, and VEXO_PUSHED pairs each push with exactly one pop.
 */
package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.ItemScale;
import de.soltazo.vexoclient.module.ModuleManager;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lowers held items by LOW_SHIELD's offset and applies ITEM_SCALE's transform, including its
 * main-hand preview stack.
 */
@Mixin(class_759.class)
public abstract class LowShieldMixin {

    /** set while the main-hand draw is re-entered with ITEM_SCALE's preview stack, so the
     *  nested draw does not swap again. */
    private static final ThreadLocal<Boolean> VEXO_SWAP = ThreadLocal.withInitial(() -> false);

    /** whether the HEAD hook pushed a matrix frame that the RETURN hook must pop. */
    private static final ThreadLocal<Boolean> VEXO_PUSHED = ThreadLocal.withInitial(() -> false);

    /**
     * Mixin binds calls to this empty stub to the target's own method_3228, so the swap pass can
     * run the full draw again, hooks included.
     */
    @Shadow
    private void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) {}

    @Inject(method = "method_3228", at = @At("HEAD"), require = 0, cancellable = true)
    private void vexo$handStart(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        // swap pass: re-enter the whole renderer with ITEM_SCALE's preview stack in the main hand
        if (hand == class_1268.field_5808 && ItemScale.preview instanceof class_1799 pv && !VEXO_SWAP.get() && pv != stack) {
            // Setting the flag before the nested call sends that call's HEAD hook down the normal
            // push path instead of swapping again.
            VEXO_SWAP.set(true);
            try {
                method_3228(player, tickProgress, pitch, hand, swingProgress, pv, equipProgress, matrices, queue, light);
            } finally {
                // Clearing it in finally means a throwing nested draw cannot leave swapping
                // disabled for later frames.
                VEXO_SWAP.set(false);
            }
            // Cancelling skips the original stack's draw and this call's RETURN hook; the nested
            // call has already popped its own frame.
            ci.cancel();
            return;
        }
        // The flag is set before the push, so the RETURN hook pops exactly once.
        VEXO_PUSHED.set(true);
        matrices.method_22903();
        float off = ModuleManager.LOW_SHIELD.offset(stack);
        if (off != 0f) matrices.method_46416(0, -off, 0);

        ItemScale sc = ModuleManager.ITEM_SCALE;
        // The transform applies when ITEM_SCALE is active for an empty or filled hand, or to the
        // main hand whenever a preview is set.
        if (sc.active(stack == null || stack.method_7960()) || (ItemScale.preview != null && hand == class_1268.field_5808)) {
            // right is true for the main hand of a right-handed player or the offhand of a
            // left-handed one; a left-handed main hand gives side -1.
            boolean right = (hand == class_1268.field_5808) == (player.method_6068() == class_1306.field_6183);
            float side = right ? 1f : -1f;   // mirrored for the left-side arm
            String held = (stack == null || stack.method_7960()) ? null
                    : class_7923.field_41178.method_10221(stack.method_7909()).toString();
            float[] v = sc.values(hand == class_1268.field_5810, held);
            matrices.method_46416(side * v[0] + side * 0.56f, v[1] - 0.52f, v[2] - 0.72f);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(v[3]));
            // The Y and Z turns are multiplied by side so the left arm mirrors the right; the X
            // tilt is not.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(v[4] * side));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(v[5] * side));
            matrices.method_22905(v[6], v[6], v[6]);
            matrices.method_46416(-side * 0.56f, 0.52f, 0.72f);
        }
    }

    @Inject(method = "method_3228", at = @At("RETURN"), require = 0)
    private void vexo$handEnd(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        if (VEXO_PUSHED.get()) {
            VEXO_PUSHED.set(false);
            matrices.method_22909();
        }
    }
}
