package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.ComboReach;
import de.soltazo.vexoclient.module.ModuleManager;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_636.class})
public abstract class AttackMixin {
   // Runs at the start of every attack call, before the original logic. The three listeners are
   // notified in this order.
   @Inject(
      method = {"method_2918"},
      at = {@At("HEAD")},
      require = 0
   )
   private void vexo$attack(class_1657 player, class_1297 target, CallbackInfo ci) {
      ModuleManager.PVP_TARGET.onAttack(target);
      ModuleManager.KILL_COUNTER.onAttack(target);
      ComboReach.onAttack(class_310.method_1551(), target);
   }
}
