package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.Freelook;
import de.soltazo.vexoclient.module.Zoom;
import de.soltazo.vexoclient.social.StreamerMode;
import de.soltazo.vexoclient.social.VexoUsers;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_1297.class})
public abstract class EntityMixin {
   // Scales mouse deltas by the zoom sensitivity only for the local player. Other entities keep
   // the raw deltas.
   @ModifyVariable(
      method = {"method_5872"},
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0,
      require = 0
   )
   private double vexo$zoomSensX(double cursorDeltaX) {
      return (Object)this == class_310.method_1551().field_1724 ? cursorDeltaX * Zoom.sensitivity() : cursorDeltaX;
   }

   @ModifyVariable(
      method = {"method_5872"},
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 1,
      require = 0
   )
   private double vexo$zoomSensY(double cursorDeltaY) {
      return (Object)this == class_310.method_1551().field_1724 ? cursorDeltaY * Zoom.sensitivity() : cursorDeltaY;
   }

   // Freecam is checked before freelook. Whichever applies turns its own camera and cancels the
   // player's own rotation for that delta.
   @Inject(
      method = {"method_5872"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$freecamLook(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
      if (Freecam.turnsCamera() && (Object)this == class_310.method_1551().field_1724) {
         Freecam.turn(cursorDeltaX, cursorDeltaY);
         ci.cancel();
      } else if (Freelook.turnsCamera() && (Object)this == class_310.method_1551().field_1724) {
         Freelook.turn(cursorDeltaX, cursorDeltaY);
         ci.cancel();
      }

   }

   // While freecam interacts from the camera, the local player's eye position comes from the
   // freecam position.
   @Inject(
      method = {"method_5836"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$camPos(float tickProgress, CallbackInfoReturnable<class_243> cir) {
      if (Freecam.interactsFromCamera() && (Object)this == class_310.method_1551().field_1724) {
         cir.setReturnValue(new class_243(Freecam.camX(), Freecam.camY(), Freecam.camZ()));
      }

   }

   // Likewise, the local player's look vector comes from freecam.
   @Inject(
      method = {"method_5828"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$camLook(float tickProgress, CallbackInfoReturnable<class_243> cir) {
      if (Freecam.interactsFromCamera() && (Object)this == class_310.method_1551().field_1724) {
         cir.setReturnValue(Freecam.lookVec());
      }

   }

   // Streamer mode hides the name first, then VexoUsers decorates the result, so decorations stay
   // on hidden names. This applies to every player entity.
   @Inject(
      method = {"method_5476"},
      at = {@At("RETURN")},
      cancellable = true,
      require = 0
   )
   private void vexo$tag(CallbackInfoReturnable<class_2561> cir) {
      if ((Object)this instanceof class_1657) {
         class_1657 p = (class_1657)(Object)this;
         class_2561 shown = StreamerMode.hide((class_2561)cir.getReturnValue(), p.method_5667());
         cir.setReturnValue(VexoUsers.decorateName(shown, p.method_5667()));
      }

   }
}
