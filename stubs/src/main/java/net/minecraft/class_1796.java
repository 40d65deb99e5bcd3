/*
 * Keyed by item here, not by cooldown group as in the game.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** ItemCooldownManager: items that cannot be used again for a while (ender pearls and the like). */
public class class_1796 {
    private final Map<class_1792, Integer> until = new HashMap<>();
    private int tick;

    /** isCoolingDown */
    public boolean method_7904(class_1799 stack) { return until.getOrDefault(stack.method_7909(), 0) > tick; }

    /** set: the stack's item cools down for the given ticks */
    public void method_62835(class_1799 stack, int ticks) { until.put(stack.method_7909(), tick + ticks); }

    /** update: one tick passes */
    public void method_7903() { tick++; }
}
