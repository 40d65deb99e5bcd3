package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Block: a kind of block with its state properties, its default state and the plain facts its states
 * report (hardness, collision, light, ...). Blocks (class_2246) sets the facts while building each constant.
 */
public class class_2248 implements class_1935 {
    final float hardness;
    private final List<class_2769<?>> properties;
    private final Map<class_2769<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();

    boolean air, collides = true, opaque = true, replaceable, toolRequired, blockEntity, redstoneSource, spawnable = true;
    int luminance;
    /** the id of the item breaking it drops (loot table), "" for none; null for its own item */
    String drop;
    int dropMin = 1, dropMax = 1;
    /** the tool tier it needs to drop anything (see Item's tier) */
    int needs;
    double height = 1;
    class_3620 mapColor = class_3620.STONE_GRAY;

    /** A block with this hardness (-1: unbreakable) and these properties, each first false or at its first value. */
    class_2248(float hardness, class_2769<?>... properties) {
        this.hardness = hardness;
        this.properties = List.of(properties);
        for (class_2769<?> p : properties) defaults.put(p, p instanceof class_2746 ? Boolean.FALSE : p.method_11898().get(0));
    }

    // Settings, as Blocks gives them (AbstractBlock.Settings in the game).
    class_2248 air() { air = true; replaceable = true; mapColor = class_3620.field_16008; return noCollision(); }
    class_2248 noCollision() { collides = false; opaque = false; return this; }
    class_2248 notOpaque() { opaque = false; return this; }
    class_2248 replaceable() { replaceable = true; return this; }
    class_2248 requiresTool() { toolRequired = true; return this; }
    class_2248 blockEntity() { blockEntity = true; return this; }
    class_2248 redstone() { redstoneSource = true; return this; }
    class_2248 noSpawning() { spawnable = false; return this; }
    class_2248 light(int level) { luminance = level; return this; }
    class_2248 color(class_3620 color) { mapColor = color; return this; }
    /** A shape lower than a full block (its top in 1/16). */
    class_2248 height(int sixteenths) { height = sixteenths / 16.0; opaque = false; return this; }
    class_2248 drops(String itemId) { drop = itemId; return this; }
    class_2248 needs(int tier) { needs = tier; return this; }
    class_2248 drops(String itemId, int min, int max) { dropMin = min; dropMax = max; return drops(itemId); }
    <T extends Comparable<T>> class_2248 def(class_2769<T> property, T value) { defaults.put(property, value); return this; }

    List<class_2769<?>> properties() { return properties; }

    /** The one state with these values. */
    class_2680 state(Map<class_2769<?>, Comparable<?>> values) {
        // States are made on first request and cached by their values, whereas the game builds
        // every state up front in its state manager.
        return states.computeIfAbsent(Map.copyOf(values), v -> {
            Map<class_2769<?>, Comparable<?>> ordered = new LinkedHashMap<>();
            for (class_2769<?> p : properties) ordered.put(p, v.get(p));
            return new class_2680(this, Collections.unmodifiableMap(ordered));
        });
    }

    /** What breaking it drops for one who can harvest it (its loot table): a shulker box keeps its contents. */
    class_1799 standinLoot(class_2586 blockEntity, java.util.Random random) {
        // The game rolls a data-driven loot table; here one stack comes from the drop fields, with
        // a count from dropMin to dropMax inclusive.
        class_1792 item = drop == null ? method_8389() : drop.isEmpty() ? class_1802.field_8162
                : class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", drop));
        class_1799 stack = new class_1799(item, dropMin + random.nextInt(dropMax - dropMin + 1));
        if (blockEntity instanceof class_2624 box) box.standinWriteComponents(stack);
        return stack;
    }

    /** getDefaultState */
    public class_2680 method_9564() { return state(defaults); }

    /** getTranslationKey: block.minecraft.stone */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    /** getName */
    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /** asItem: the block's item, or air when it has none */
    @Override
    public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162;
        return class_1792.BLOCK_ITEMS.getOrDefault(this, air);
    }

    /** getBlockFromItem: the block a block item places, else air */
    public static class_2248 method_9503(class_1792 item) {
        return item instanceof class_1747 bi ? bi.method_7711() : class_2246.field_10124;
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
