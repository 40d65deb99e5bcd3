/*
 * Counts totem uses per entity id. Pops are reported through onPop and cleared through onDeath,
 * and label() turns the count into nametag text. The pops and names maps are keyed by
 * method_5628() and wiped whenever tick sees a different world object, so counts never carry over
 * between worlds.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class TotemPops extends FeatureModule {
    private final Map<Integer, Integer> pops = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    /** Count under the nametag, chat messages, and whether own totems are reported. */
    public boolean showLabel = true, chat = true, self = false;
    private Object lastWorld;

    TotemPops() {
        super("totempops", "Totem-Pops");
        enabled = true;
        addSetting(Setting.toggle("label", "Anzahl unter dem Namen", () -> showLabel, v -> showLabel = v));
        addSetting(Setting.toggle("chat", "Meldung im Chat", () -> chat, v -> chat = v));
        addSetting(Setting.toggle("self", "Auch eigene Totems melden", () -> self, v -> self = v));
    }

    /** A player has just used a totem. */
    public void onPop(class_1657 p) {
        if (!enabled || p == null) return;
        class_310 mc = class_310.method_1551();
        // The local player's own pops are ignored unless self is enabled.
        boolean me = p == mc.field_1724; if (me && !self) return;
        // merge starts at 1 and then adds one per pop, returning the new total for the message.
        int n = pops.merge(p.method_5628(), 1, Integer::sum);
        names.put(p.method_5628(), p.method_5477().getString());
        if (chat && mc.field_1724 != null) mc.field_1724.method_7353(
                class_2561.method_43470("[VexoClient] ").method_27692(class_124.field_1076)
                        .method_10852(class_2561.method_43470(
                                (me ? "Du hast" : p.method_5477().getString() + " hat") + " ein Totem benutzt (" + n + ")").method_27692(class_124.field_1065)), false);
    }

    public void onDeath(class_1657 p) {
        if (p == null) return;
        // The count is removed even when the module or chat is off, so it always resets on death.
        boolean had = pops.remove(p.method_5628()) != null;
        if (had && chat && enabled) {              // death line for a player who had used totems
            class_310 mc = class_310.method_1551();
            // No death line is printed for the local player.
            if (mc.field_1724 != null && p != mc.field_1724) mc.field_1724.method_7353(
                    class_2561.method_43470("[VexoClient] ").method_27692(class_124.field_1076)
                            .method_10852(class_2561.method_43470(p.method_5477().getString() + " ist gestorben.")
                                    .method_27692(class_124.field_1080)), false);
        }
    }

    public int count(int entityId) { Integer n = pops.get(entityId); return n == null ? 0 : n; }

    /** "3 Totems benutzt" style label for the nametag, or "" when disabled/zero. */
    public String label(int entityId) {
        if (!enabled || !showLabel) return "";
        int n = count(entityId);
        // 1 gives "1 Totem benutzt", 3 gives "3 Totems benutzt".
        return n <= 0 ? "" : n + (n == 1 ? " Totem benutzt" : " Totems benutzt");
    }

    @Override public void tick(class_310 mc) {
        Object w = mc.field_1687;
        // The check compares by identity, so leaving a world (null) clears the counts too.
        if (w != lastWorld) { lastWorld = w; pops.clear(); names.clear(); }   // reset counts when the world changes
    }
}
