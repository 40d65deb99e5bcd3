package net.minecraft;

/** EnchantmentEffectComponentTypes: the kinds of effect an enchantment has. */
public final class class_9701 {
    private class_9701() {}

    /** TRIDENT_SPIN_ATTACK_STRENGTH (riptide) */
    public static final class_9331<Float> field_51651 = new class_9331<>() {
        // In Minecraft this type's value is an EnchantmentValueEffect, not Float.
        @Override public String toString() { return "minecraft:trident_spin_attack_strength"; }
    };
    /** PREVENT_ARMOR_CHANGE (curse of binding) */
    public static final class_9331<?> field_51656 = new class_9331<>() {
        @Override public String toString() { return "minecraft:prevent_armor_change"; }
    };
}
