package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.blockuser.BlockUser;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_898.class})
public abstract class EntityRenderDispatcherMixin {
   // Hidden entities report false before the frustum or any other check runs.
   @Inject(
      method = {"method_3950"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$blockUserHide(class_1297 entity, class_4604 frustum, double camX, double camY, double camZ, CallbackInfoReturnable<Boolean> cir) {
      if (BlockUser.hidden(entity)) {
         cir.setReturnValue(false);
      }

   }

   // Returns the render state built for the disguise mob instead. The nested call re-enters this
   // hook, so disguise must return null for that mob.
   @Inject(
      method = {"method_72977"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$blockUserMob(class_1297 entity, float tickProgress, CallbackInfoReturnable<class_10017> cir) {
      class_1297 mob = BlockUser.disguise(entity, tickProgress);
      if (mob != null) {
         cir.setReturnValue(((class_898)(Object)this).method_72977(mob, tickProgress));
      }

   }
}
