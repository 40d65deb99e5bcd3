package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.gui.MenuBackground;
import de.soltazo.vexoclient.gui.VexoMainMenu;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_525;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the Vexo menu background behind selected menus while no world is loaded.
 * require = 0 so a missing target method doesn't fail the mixin.
 */
@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin {

    /**
     * Cancelling at HEAD skips the original background entirely, so it is never drawn underneath
     * the Vexo one.
     */
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true, require = 0)
    private void vexo$menuBackground(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Only outside a world and only while the Vexo main menu is enabled;
        // otherwise the original background stays.
        class_437 self = (class_437) (Object) this;
        class_310 mc = class_310.method_1551();
        // Any non-null field_1687 returns before drawing, so these screens keep their original
        // background in that case.
        if (mc.field_1687 != null) return;
        if (!VexoMainMenu.enabled) return;
        // Only these four screen types are replaced; every other class_437 subclass falls through
        // to the original method.
        if (self instanceof class_500 || self instanceof class_526
                || self instanceof class_525 || self instanceof class_429) {
            MenuBackground.draw(ctx, self.field_22789, self.field_22790, mouseX, mouseY, false);
            // Subtle dim overlay so windows/inputs remain legible.
            ctx.method_25294(0, 0, self.field_22789, self.field_22790, 0x38000000);
            ci.cancel();
        }
    }
}
