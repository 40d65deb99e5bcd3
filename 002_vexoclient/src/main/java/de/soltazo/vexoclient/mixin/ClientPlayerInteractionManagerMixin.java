package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.AreaBot;
import de.soltazo.vexoclient.module.FarmBot;
import de.soltazo.vexoclient.module.InventoryModule;
import de.soltazo.vexoclient.module.TradeFinder;
import de.soltazo.vexoclient.printer.Printer;

import net.minecraft.class_1657;
import net.minecraft.class_1713;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_636.class})
public abstract class ClientPlayerInteractionManagerMixin {
   // Cancels any slot click InventoryModule refuses before the original method runs.
   @Inject(
      method = {"method_2906"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void vexo$lockedSlots(int syncId, int slotId, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
      if (InventoryModule.blocksClick(player, slotId, button, actionType)) {
         ci.cancel();
      }

   }

   // Skips method_2925 entirely while Printer, FarmBot, AreaBot or TradeFinder holds breaking, so
   // their current break is not interrupted.
   @Inject(
      method = {"method_2925"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 0
   )
   private void vexo$keepPrinterBreaking(CallbackInfo ci) {
      if (Printer.holdsBreaking() || FarmBot.holdsBreaking() || AreaBot.holdsBreaking() || TradeFinder.holdsBreaking()) {
         ci.cancel();
      }

   }
}
