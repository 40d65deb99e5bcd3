package net.minecraft;

import java.util.List;

/**
 * DataComponentTypes: the kinds of data an item stack carries. Types whose value class 002 doesn't name are
 * wildcards; the stand-in only marks their presence.
 */
public final class class_9334 {
    private class_9334() {}

    /** MAX_STACK_SIZE */
    public static final class_9331<Integer> field_50071 = type("max_stack_size");
    /** MAX_DAMAGE */
    public static final class_9331<Integer> field_50072 = type("max_damage");
    /** DAMAGE */
    public static final class_9331<Integer> field_49629 = type("damage");
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = type("custom_name");
    /** ENCHANTMENTS */
    public static final class_9331<class_9304> field_49633 = type("enchantments");
    /** STORED_ENCHANTMENTS */
    public static final class_9331<class_9304> field_49643 = type("stored_enchantments");
    /** REPAIR_COST */
    public static final class_9331<Integer> field_49639 = type("repair_cost");
    /** ATTRIBUTE_MODIFIERS */
    public static final class_9331<class_9285> field_49636 = type("attribute_modifiers");
    /** CONTAINER */
    public static final class_9331<class_9288> field_49622 = type("container");
    /** BASE_COLOR */
    public static final class_9331<class_1767> field_49620 = type("base_color");
    /** FOOD */
    public static final class_9331<class_4174> field_50075 = type("food");
    /** JUKEBOX_PLAYABLE */
    public static final class_9331<class_9792> field_52175 = type("jukebox_playable");
    /** EQUIPPABLE */
    public static final class_9331<class_10192> field_54196 = type("equippable");
    /** POTION_CONTENTS */
    public static final class_9331<?> field_49651 = type("potion_contents");
    /** TOOL */
    public static final class_9331<?> field_50077 = type("tool");
    /** DEATH_PROTECTION */
    public static final class_9331<?> field_54274 = type("death_protection");
    /** WEAPON */
    public static final class_9331<?> field_55878 = type("weapon");
    /** BLOCKS_ATTACKS */
    public static final class_9331<?> field_56396 = type("blocks_attacks");

    /** CHARGED_PROJECTILES: the stacks a crossbow is loaded with */
    static final class_9331<List<class_1799>> CHARGED_PROJECTILES = type("charged_projectiles");

    /**
     * Each type here is only an id: unlike Minecraft's types, these have no codec and are not
     * registered in the component-type registry.
     */
    private static <T> class_9331<T> type(String id) {
        return new Type<>(class_2960.method_60655("minecraft", id));
    }

    private record Type<T>(class_2960 id) implements class_9331<T> {
        @Override
        public String toString() { return id.toString(); }
    }
}
