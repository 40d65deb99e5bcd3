package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.Freelook;
import de.soltazo.vexoclient.module.NoEffects;
import de.soltazo.vexoclient.printer.SchematicCam;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_4184.class})
public abstract class CameraMixin {
   @Shadow
   protected abstract void method_19327(double x, double y, double z);

   @Shadow
   protected abstract void method_19325(float yaw, float pitch);

   // After the camera update, freecam replaces both position and rotation. Otherwise SchematicCam
   // always receives the current pose before it may take over.
   @Inject(
      method = {"method_19321"},
      at = {@At("RETURN")},
      require = 0
   )
   private void vexo$freecam(CallbackInfo ci) {
      if (Freecam.active()) {
         Freecam.advance(class_310.method_1551());
         this.method_19327(Freecam.camX(), Freecam.camY(), Freecam.camZ());
         this.method_19325(Freecam.camYaw(), Freecam.camPitch());
      } else {
         class_4184 self = (class_4184)(Object)this;
         class_243 p = self.method_71156();
         SchematicCam.frame(p.field_1352, p.field_1351, p.field_1350, self.method_19330(), self.method_19329());
         if (SchematicCam.active()) {
            this.method_19327(SchematicCam.camX(), SchematicCam.camY(), SchematicCam.camZ());
            this.method_19325(SchematicCam.camYaw(), SchematicCam.camPitch());
         }
      }
   }

   // Forces the body to render while freecam shows the body but not the hand, or while
   // SchematicCam is active. Otherwise the original result stands.
   @Inject(
      method = {"method_19333"},
      at = {@At("RETURN")},
      cancellable = true,
      require = 0
   )
   private void vexo$showBody(CallbackInfoReturnable<Boolean> cir) {
      if (Freecam.active() && Freecam.showsBody() && !Freecam.showsHand() || SchematicCam.active()) {
         cir.setReturnValue(true);
      }

   }

   // Freecam without fog swaps any non-null result for NoEffects.none and returns early. Otherwise
   // NoEffects decides whether to hide it. A null from none keeps the original value.
   @Inject(
      method = {"method_19334"},
      at = {@At("RETURN")},
      cancellable = true,
      require = 0
   )
   private void vexo$clearFluids(CallbackInfoReturnable<Enum<?>> cir) {
      Enum<?> type = (Enum)cir.getReturnValue();
      if (Freecam.active() && !Freecam.showsFog() && type != null) {
         Enum<?> clear = NoEffects.none(type);
         if (clear != null) {
            cir.setReturnValue(clear);
            return;
         }
      }

      if (NoEffects.hides(type)) {
         Enum<?> none = NoEffects.none(type);
         if (none != null) {
            cir.setReturnValue(none);
         }
      }

   }

   // Both freelook hooks rewrite the first method_19325 call in the update, yaw at index 0 and
   // pitch at index 1. They must keep the same ordinal.
   @ModifyArg(
      method = {"method_19321"},
      at = @At(
   value = "INVOKE",
   target = "Lnet/minecraft/class_4184;method_19325(FF)V",
   ordinal = 0
),
      index = 0,
      require = 0
   )
   private float vexo$freelookYaw(float yaw) {
      return Freelook.camYaw(yaw);
   }

   @ModifyArg(
      method = {"method_19321"},
      at = @At(
   value = "INVOKE",
   target = "Lnet/minecraft/class_4184;method_19325(FF)V",
   ordinal = 0
),
      index = 1,
      require = 0
   )
   private float vexo$freelookPitch(float pitch) {
      return Freelook.camPitch(pitch);
   }
}
