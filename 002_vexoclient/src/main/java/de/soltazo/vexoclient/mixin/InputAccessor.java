package de.soltazo.vexoclient.mixin;

import net.minecraft.class_241;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the movement vector of a player input from outside the vanilla keyboard path.
 */
@Mixin(class_744.class)
public interface InputAccessor {
    /**
     * Only the movement field is written. Other input state is left as it is.
     */
    @Accessor("field_55868") void vexo$setMovement(class_241 movement);
}
