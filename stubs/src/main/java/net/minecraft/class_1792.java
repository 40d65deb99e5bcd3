/*
 * Settings are chained on the item itself, and a tool keeps one mineable tag, a speed and a
 * numeric tier, where the game uses a tool component's rules and incorrect-for-tool tags.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Item: a kind of item with its default components (stack size, durability, food, ...) and, for tools, what it mines. */
public class class_1792 implements class_1935 {
    /** The item of each block that has one (BLOCK_ITEMS). */
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    final Map<class_9331<?>, Object> components = new HashMap<>();
    class_6862<class_2248> mineable;
    float miningSpeed = 1;
    /** the tool's tier: 0 wood and gold, 1 stone and copper, 2 iron, 3 diamond and netherite */
    int tier;

    class_1792() {
        components.put(class_9334.field_50071, 64);
    }

    // Settings, as Items gives them (Item.Settings in the game).
    class_1792 maxCount(int count) { components.put(class_9334.field_50071, count); return this; }
    class_1792 maxDamage(int damage) {
        components.put(class_9334.field_50072, damage);
        components.put(class_9334.field_49629, 0);
        return maxCount(1);
    }
    <T> class_1792 component(class_9331<T> type, T value) { components.put(type, value); return this; }
    /** Marks a component whose value class 002 doesn't name. */
    class_1792 component(class_9331<?> type) { components.put(type, Boolean.TRUE); return this; }
    class_1792 tier(int tier) { this.tier = tier; return this; }
    class_1792 tool(class_6862<class_2248> mineable, float speed) {
        this.mineable = mineable;
        this.miningSpeed = speed;
        return component(class_9334.field_50077);
    }

    /** getMaxCount */
    public int method_7882() { return (Integer) components.get(class_9334.field_50071); }

    /** getTranslationKey: item.minecraft.diamond */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** getName */
    public class_2561 method_63680() { return class_2561.method_43471(method_7876()); }

    /** asItem */
    @Override
    public class_1792 method_8389() { return this; }

    @Override
    public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }

    /** TooltipContext: what a tooltip may look up while it is built. */
    public interface class_9635 {
        /** getRegistryLookup: null when no world is there */
        default class_7225.class_7874 method_59527() { return null; }
    }
}
