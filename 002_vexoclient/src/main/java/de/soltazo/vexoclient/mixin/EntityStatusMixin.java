package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.ModuleManager;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_634.class})
public abstract class EntityStatusMixin {
   // Status 3 is a death for both the kill counter and totem pops, and 35 is a totem pop. Only
   // players reach TOTEM_POPS, while the kill counter gets any entity, possibly null.
   @Inject(
      method = {"method_11148"},
      at = {@At("TAIL")},
      require = 0
   )
   private void vexo$status(class_2663 packet, CallbackInfo ci) {
      class_310 mc = class_310.method_1551();
      if (mc.field_1687 != null) {
         byte st = packet.method_11470();
         if (st == 3) {
            class_1297 dead = packet.method_11469(mc.field_1687);
            ModuleManager.KILL_COUNTER.onDeath(dead);
         }

         if (st == 35 || st == 3) {
            class_1297 e = packet.method_11469(mc.field_1687);
            if (e instanceof class_1657) {
               class_1657 p = (class_1657)e;
               if (st == 35) {
                  ModuleManager.TOTEM_POPS.onPop(p);
               } else {
                  ModuleManager.TOTEM_POPS.onDeath(p);
               }

            }
         }
      }
   }
}
