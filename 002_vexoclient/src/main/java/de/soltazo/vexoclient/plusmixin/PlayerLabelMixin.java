/*
 * Hooks two methods of the player renderer at their start, and both hooks do nothing if their
 * targets are not found. The first forces a label-visibility check to return true for the client's
 * own player when the setting is on. The second first offers label drawing to NametagRenderer and
 * skips the vanilla drawing only when that renderer reports it has drawn.
 */
package de.soltazo.vexoclient.plusmixin;

import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.nametag.NametagRenderer;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_11890;
import net.minecraft.class_12075;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Player labels: optionally shows the own nametag in third person and hands
 * label rendering to {@link NametagRenderer}, which may replace the vanilla one.
 */
@Mixin(class_1007.class)
public abstract class PlayerLabelMixin {

	@Inject(method = "method_74935(Lnet/minecraft/class_11890;D)Z", at = @At("HEAD"), cancellable = true, require = 0)
	private void vexo$ownLabel(class_11890 entity, double distance, CallbackInfoReturnable<Boolean> cir) {
		class_310 mc = class_310.method_1551();
		// Returns true only when every condition holds, including that no screen is open or the
		// open screen is a class_408. Otherwise the vanilla result is left untouched.
		if (GlobalConfig.showOwnNametag && entity == mc.field_1724
				&& !entity.method_5767() && class_310.method_1498()
				&& !mc.field_1690.method_31044().method_31034()
				&& (mc.field_1755 == null || mc.field_1755 instanceof class_408))
			cir.setReturnValue(true);
	}

	@Inject(method = "method_4213(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void vexo$plusLabel(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 camera,
			CallbackInfo ci) {
		// If render returns false, the vanilla label drawing still runs.
		if (NametagRenderer.render(state, matrices, queue, camera))
			ci.cancel();
	}
}
