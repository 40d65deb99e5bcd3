package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.MobAudio;
import de.soltazo.vexoclient.module.SmartSound;

import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales the computed sound volume by the mob audio and smart sound factors.
 * Skipped when MobAudio already applies its volume through another hook.
 */
@Mixin(class_1140.class)
public abstract class SoundVolumeMixin {

    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"), cancellable = true, require = 0)
    private void vexo$mobVolume(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        // Returning here keeps MobAudio's factor from being applied twice while its other hook is
        // active.
        if (MobAudio.volumeHooked) return;
        float f = MobAudio.volumeFactor(sound) * SmartSound.factor(sound);
        // A combined factor of exactly 1.0 leaves the return value untouched; 0.5 * 0.8 = 0.4
        // turns a volume of 1.0 into 0.4.
        if (f != 1.0F) {
            cir.setReturnValue(cir.getReturnValueF() * f);
        }
    }
}
