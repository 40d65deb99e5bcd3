package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.social.VexoUsers;

import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passes the result of method_53842 through VexoUsers.mark. require = 0: if the hook is not
 * found, the result stays unchanged.
 */
@Mixin(class_315.class)
public abstract class GameOptionsMixin {

    /**
     * cancellable = true is required for setReturnValue to take effect at RETURN. The return type
     * is taken as Object, so this hook does not depend on the target's declared type.
     */
    @Inject(method = "method_53842", at = @At("RETURN"), cancellable = true, require = 0)
    private void vexo$mark(CallbackInfoReturnable<Object> cir) {
        // Whatever mark returns becomes the method's result.
        cir.setReturnValue(VexoUsers.mark(cir.getReturnValue()));
    }
}
