/*
 * After method_62110 applies a render state to the player model, the state, the field_3480 flag,
 * field_3394 and five shadowed parts are handed to SkinLayers3D.apply.
 */
package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.SkinLayers3D;

import net.minecraft.class_10055;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 3D skin layers: after the model has applied a render state, hands its parts to SkinLayers3D.
 * require = 0: a missing hook only loses the feature.
 */
@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {
    /**
     * Shadowed fields bind to the target model's own fields; they are only read here.
     */
    @Shadow @Final private boolean field_3480;
    @Shadow @Final public class_630 field_3484;
    @Shadow @Final public class_630 field_3486;
    @Shadow @Final public class_630 field_3482;
    @Shadow @Final public class_630 field_3479;
    @Shadow @Final public class_630 field_3483;

    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("RETURN"), require = 0)
    private void vexo$skinLayers(class_10055 state, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a subtype of class_591
        // when compiled; it reaches field_3394, which is not shadowed.
        class_591 self = (class_591) (Object) this;
        SkinLayers3D.apply(state, field_3480, self.field_3394,
                field_3483, field_3484, field_3486, field_3482, field_3479);
    }
}
