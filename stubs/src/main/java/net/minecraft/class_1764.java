package net.minecraft;

import java.util.List;

/** CrossbowItem: drawn for its charge time and let go, it loads an arrow; the next use shoots it. */
public class class_1764 extends class_1792 {
    /** isCharged: loaded with a projectile */
    public static boolean method_7781(class_1799 stack) {
        List<class_1799> loaded = stack.method_58694(class_9334.CHARGED_PROJECTILES);
        return loaded != null && !loaded.isEmpty();
    }

    /** getPullTime in ticks: 1.25 s, a quarter second less for each level of quick charge */
    static int standinPullTicks(class_1799 stack) {
        int quick = 0;
        for (var e : stack.method_58695(class_9334.field_49633, class_9304.field_49385).method_57539()) {
            if (e.getKey().method_55840().equals("minecraft:quick_charge")) quick = e.getIntValue();
        }
        return Math.max(0, 25 - 5 * quick);
    }

    /** getProjectileType: an arrow in a hand, else the first in the inventory; a creative player without one gets a new one */
    static class_1799 standinArrow(class_1657 player) {
        class_1661 inv = player.method_31548();
        List<class_1799> stacks = new java.util.ArrayList<>(List.of(player.method_6079(), player.method_6047()));
        for (int i = 0; i < inv.method_5439(); i++) stacks.add(inv.method_5438(i));
        for (class_1799 s : stacks) {
            // Minecraft also loads a firework rocket held in a hand, while this stub takes only
            // items with this tag.
            if (s.method_31573(class_3489.field_18317)) return s;
        }
        return player.method_68878() ? new class_1799(class_1802.field_8107) : class_1799.field_8037;
    }

    /** onStoppedUsing: drawn for its pull time, an unloaded crossbow loads an arrow, taken from the player unless in creative */
    static void standinLoad(class_1309 user, class_1799 crossbow, int ticks) {
        if (ticks < standinPullTicks(crossbow) || method_7781(crossbow) || !(user instanceof class_1657 player)) return;
        class_1799 arrow = standinArrow(player);
        if (arrow.method_7960()) return;
        // Minecraft loads three projectiles when the crossbow has multishot, while this stub
        // always loads one.
        crossbow.method_57379(class_9334.CHARGED_PROJECTILES, List.of(player.method_68878() ? arrow.method_46651(1) : arrow.method_7971(1)));
    }

    /** shootAll: the loaded arrow leaves (the stand-in has no arrows in flight) and the crossbow wears a point */
    static void standinShoot(class_1657 player, class_1799 crossbow, class_1304 slot) {
        crossbow.method_57379(class_9334.CHARGED_PROJECTILES, List.of());
        crossbow.method_7970(1, player, slot);
    }
}
