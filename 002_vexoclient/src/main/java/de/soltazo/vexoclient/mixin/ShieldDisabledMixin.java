package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.ModuleManager;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity status 30 signals that a player's shield was disabled; this forwards
 * it to the shield status module. require = 0 so a missing target doesn't fail.
 */
@Mixin(class_1309.class)
public abstract class ShieldDisabledMixin {

    @Inject(method = "method_5711", at = @At("HEAD"), require = 0)
    private void vexo$shieldDisabled(byte event, CallbackInfo ci) {
        // Other status bytes and entities that are not class_1657 are ignored; the injection
        // cannot cancel, so the original handler always runs afterwards.
        if (event == (byte) 30 && (Object) this instanceof class_1657 player) {
            ModuleManager.SHIELD_STATUS.onShieldDisabled(player);
        }
    }
}
