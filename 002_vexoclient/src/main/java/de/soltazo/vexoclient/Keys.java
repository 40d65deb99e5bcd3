/*
 * Creates and registers the client's only key binding, MENU, under a category built from the mod
 * id and "main". register() must run before anything reads MENU, which stays null until then.
 */
package de.soltazo.vexoclient;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class Keys {

    public static class_304 MENU;

    private Keys() {}

    public static void register() {
        class_304.class_11900 category = class_304.class_11900.method_74698(
                class_2960.method_60655(VexoClient.MOD_ID, "main"));

        // 344 = GLFW_KEY_RIGHT_SHIFT
        MENU = make("key.vexoclient.menu", 344, category);
    }

    /**
     * Registers through Fabric's KeyBindingHelper and returns the binding that callers poll.
     */
    private static class_304 make(String id, int key, class_304.class_11900 category) {
        return KeyBindingHelper.registerKeyBinding(
                new class_304(id, class_3675.class_307.field_1668, key, category));
    }
}
