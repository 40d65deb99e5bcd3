package de.soltazo.vexoclient.mixin;

import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin({class_1747.class})
public interface BlockItemAccessor {
   // Lets callers get the state method_7707 yields for a placement context.
   @Invoker("method_7707")
   class_2680 vexo$placementState(class_1750 context);
}
