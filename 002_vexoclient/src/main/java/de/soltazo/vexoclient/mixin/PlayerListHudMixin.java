package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.nametag.NametagText;
import de.soltazo.vexoclient.social.StreamerMode;
import de.soltazo.vexoclient.social.VexoUsers;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decorates tab list names: every entry is decorated by its own UUID, then the nametag text is
 * applied, then streamer mode may replace the name with an alias. require = 0: if the hook is
 * not found, names stay vanilla.
 */
@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true, require = 0)
    private void vexo$tab(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        class_2561 t = cir.getReturnValue();
        try {
            // id and name come from the same profile. If method_2966 throws, the vanilla text is
            // kept.
            UUID id = entry.method_2966().id();
            t = VexoUsers.decorateById(t, id);
            String name = entry.method_2966().name();
            t = NametagText.tab(t, id, name);
            // The alias replaces the whole text, dropping the decoration and nametag changes. The
            // player's own entry keeps its name.
            if (StreamerMode.hidesNames()
                    && !VexoUsers.isSelf(id))
                t = class_2561.method_43470(StreamerMode.alias(id));
        } catch (Throwable ignored) {}   // keep the name built so far on any failure — never crash the draw
        // Always set, even after a failure, so the result is the text from the last step that
        // succeeded.
        cir.setReturnValue(t);
    }
}
