package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.InventoryModule;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.module.Zoom;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the scroll wheel into Vexo's controls before vanilla sees it. require = 0: a missing
 * hook only loses the feature.
 */
@Mixin(class_312.class)
public abstract class MouseMixin {

    /**
     * Offers the vertical scroll to the schematic, Zoom, Freecam and inventory handlers in that
     * order; the first that consumes it cancels the vanilla scroll handling.
     */
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$zoomScroll(long window, double horizontalAmount, double verticalAmount, CallbackInfo ci) {
        // || short-circuits, so a handler later in the chain never sees a scroll consumed earlier.
        // Reordering changes which control wins. Horizontal scroll is never offered.
        if (SchematicModule.scroll(verticalAmount) || Zoom.scroll(verticalAmount) || Freecam.scroll(verticalAmount) || InventoryModule.scrollInventory(verticalAmount)) ci.cancel();
    }
}
