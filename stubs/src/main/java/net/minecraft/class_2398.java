/*
 * Each type here is a plain named object outside any registry, and only these eighteen exist,
 * unlike Minecraft's ParticleTypes, which registers many more.
 */
package net.minecraft;

/** ParticleTypes: the game's particle types. */
public final class class_2398 {
    /** HEART */
    public static final class_2400 field_11201 = new class_2400("heart");
    /** CRIT */
    public static final class_2400 field_11205 = new class_2400("crit");
    /** END_ROD */
    public static final class_2400 field_11207 = new class_2400("end_rod");
    /** HAPPY_VILLAGER */
    public static final class_2400 field_11211 = new class_2400("happy_villager");
    /** PORTAL */
    public static final class_2400 field_11214 = new class_2400("portal");
    /** ENCHANT */
    public static final class_2400 field_11215 = new class_2400("enchant");
    /** TOTEM_OF_UNDYING */
    public static final class_2400 field_11220 = new class_2400("totem_of_undying");
    /** NOTE */
    public static final class_2400 field_11224 = new class_2400("note");
    /** WITCH */
    public static final class_2400 field_11249 = new class_2400("witch");
    /** SMOKE */
    public static final class_2400 field_11251 = new class_2400("smoke");
    /** SOUL_FIRE_FLAME */
    public static final class_2400 field_22246 = new class_2400("soul_fire_flame");
    /** SOUL */
    public static final class_2400 field_23114 = new class_2400("soul");
    /** REVERSE_PORTAL */
    public static final class_2400 field_23190 = new class_2400("reverse_portal");
    /** SMALL_FLAME */
    public static final class_2400 field_27783 = new class_2400("small_flame");
    /** SNOWFLAKE */
    public static final class_2400 field_28013 = new class_2400("snowflake");
    /** ELECTRIC_SPARK */
    public static final class_2400 field_29644 = new class_2400("electric_spark");
    /** CHERRY_LEAVES */
    public static final class_2400 field_43379 = new class_2400("cherry_leaves");
    /** FIREFLY */
    public static final class_2400 field_56509 = new class_2400("firefly");

    private class_2398() {
    }
}
