package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.MobAudio;
import de.soltazo.vexoclient.module.SmartSound;

import net.minecraft.class_1102;
import net.minecraft.class_1113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_1102.class})
public abstract class AbstractSoundInstanceMixin {
   // Multiplies the volume the sound returns by both module factors. A product of exactly 1 leaves
   // the return value untouched. volumeHooked records that this hook has run.
   @Inject(method = {"method_4781"}, at = {@At("RETURN")}, cancellable = true, require = 0)
   private void vexo$volume(CallbackInfoReturnable<Float> cir) {
      MobAudio.volumeHooked = true;
      MobAudio.shieldHook((class_1113)this);
      class_1113 self = (class_1113)this;
      float f = MobAudio.volumeFactor(self) * SmartSound.factor(self);
      if (f != 1.0F) {
         cir.setReturnValue(cir.getReturnValueF() * f);
      }

   }
}
