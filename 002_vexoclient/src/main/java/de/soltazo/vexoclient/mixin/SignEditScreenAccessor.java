package de.soltazo.vexoclient.mixin;

import net.minecraft.class_7743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the line texts of the open sign edit screen. */
@Mixin(class_7743.class)
public interface SignEditScreenAccessor {

    /**
     * Mixin generates this getter for field_40425; the name must match the target field.
     */
    @Accessor("field_40425")
    String[] vexo$getMessages();
}
