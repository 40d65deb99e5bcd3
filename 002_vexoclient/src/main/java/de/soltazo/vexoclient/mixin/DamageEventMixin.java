package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.CombatBot;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8143;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_634.class})
public abstract class DamageEventMixin {
   // Only damage events aimed at the local player reach CombatBot. src is null when the source id
   // is not in the client world.
   @Inject(
      method = {"method_49034"},
      at = {@At("TAIL")},
      require = 0
   )
   private void vexo$combatHit(class_8143 packet, CallbackInfo ci) {
      class_310 mc = class_310.method_1551();
      if (mc.field_1687 != null && mc.field_1724 != null && packet.comp_1267() == mc.field_1724.method_5628()) {
         class_1297 src = mc.field_1687.method_8469(packet.comp_1269());
         CombatBot.onHurt(mc, src);
      }
   }
}
