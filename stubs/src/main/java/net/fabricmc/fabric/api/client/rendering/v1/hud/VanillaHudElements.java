// Stand-in for Fabric API (not served): ids of the game's own HUD layers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

/**
 * Fabric API names more of the game's HUD layers than these eight.
 */
public final class VanillaHudElements {
    public static final class_2960 CROSSHAIR = class_2960.method_60655("minecraft", "crosshair");
    public static final class_2960 HOTBAR = class_2960.method_60655("minecraft", "hotbar");
    public static final class_2960 STATUS_EFFECTS = class_2960.method_60655("minecraft", "status_effects");
    public static final class_2960 BOSS_BAR = class_2960.method_60655("minecraft", "boss_bar");
    public static final class_2960 SCOREBOARD = class_2960.method_60655("minecraft", "scoreboard");
    public static final class_2960 TITLE_AND_SUBTITLE = class_2960.method_60655("minecraft", "title_and_subtitle");
    public static final class_2960 HELD_ITEM_TOOLTIP = class_2960.method_60655("minecraft", "held_item_tooltip");
    public static final class_2960 CHAT = class_2960.method_60655("minecraft", "chat");

    private VanillaHudElements() {
    }
}
