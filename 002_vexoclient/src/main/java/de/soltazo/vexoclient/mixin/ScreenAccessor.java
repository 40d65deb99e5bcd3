package de.soltazo.vexoclient.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenAccessor {
	/**
	 * Exposes the protected addRenderableWidget so widgets that draw and take input can be added
	 * from outside.
	 */
	@Invoker("addRenderableWidget")
	<T extends GuiEventListener & Renderable> T vexoclient$addRenderableWidget(T widget);
}
