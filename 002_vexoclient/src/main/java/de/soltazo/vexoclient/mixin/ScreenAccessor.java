/*
 * Lets other code call method_37063 on a class_437 instance by casting that instance to this
 * interface.
 */
package de.soltazo.vexoclient.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenAccessor {
	/**
	 * The widget must implement both class_364 and class_4068, and the result comes back typed as
	 * the same T.
	 */
	@Invoker("method_37063")
	<T extends class_364 & class_4068> T vexoclient$addRenderableWidget(T widget);
}
