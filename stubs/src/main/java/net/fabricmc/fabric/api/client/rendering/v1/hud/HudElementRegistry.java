// Stand-in for Fabric API (not served): the ordered HUD layers, the game's own first; mods add
// theirs at the end or wrap one that is there. The host draws them in order every frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> LAYERS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        if (LAYERS.containsKey(id)) throw new IllegalArgumentException("HUD element already registered: " + id);
        LAYERS.put(id, element);
    }

    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        HudElement old = LAYERS.get(id);
        if (old == null) throw new IllegalArgumentException("No HUD element " + id);
        LAYERS.put(id, replacer.apply(old));
    }

    /** Registers one of the game's own layers; the host does this before the mods start. */
    public static void addVanilla(class_2960 id, HudElement element) {
        LAYERS.putIfAbsent(id, element);
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        for (HudElement e : new ArrayList<>(LAYERS.values())) e.render(context, tickCounter);
    }
}
