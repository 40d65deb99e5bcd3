package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.InventoryModule;
import de.soltazo.vexoclient.printer.Navigator;

import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_746.class})
public abstract class ClientPlayerEntityMixin {
   // A drop from a locked selected slot returns false and skips the original method. Any other
   // drop is reported to InventoryModule first.
   @Inject(
      method = {"method_7290"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void vexo$lockedDrop(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
      class_746 self = (class_746)(Object)this;
      if (InventoryModule.isActive() && InventoryModule.isLocked(self.method_31548().method_67532())) {
         cir.setReturnValue(false);
      } else {
         InventoryModule.noteDrop(self);
      }
   }

   // Right after the input update, the navigator's choices replace the key state and movement.
   // Forward moves at 1.0, forward while sneaking at 0.3, and anything else at 0.
   @Inject(
      method = {"method_6007"},
      at = {@At(
   value = "INVOKE",
   target = "Lnet/minecraft/class_744;method_3129()V",
   shift = At.Shift.AFTER
)},
      require = 0
   )
   private void vexo$printerInput(CallbackInfo ci) {
      if (Navigator.overriding()) {
         class_746 self = (class_746)(Object)this;
         boolean f = Navigator.ovForward();
         boolean j = Navigator.ovJump();
         boolean s = Navigator.ovSneak();
         self.field_3913.field_54155 = new class_10185(f, false, false, false, j, s, false);
         ((InputAccessor)self.field_3913).vexo$setMovement(new class_241(0.0F, f ? (s ? 0.3F : 1.0F) : 0.0F));
      }

   }
}
