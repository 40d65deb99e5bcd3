package de.soltazo.vexoclient.mixin;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Setter for the private value field of an option.
@Mixin(class_7172.class)
public interface SimpleOptionAccessor<T> {
    /**
     * Assigns field_37868 directly, without calling any method of class_7172.
     */
    @Accessor("field_37868")
    void vexo$setRawValue(T value);
}
