package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

/** Enchantment: its highest level, anvil cost, the items it fits, what it excludes and its effect kinds. */
public final class class_1887 {
    private final int maxLevel, anvilCost;
    private final Predicate<class_1799> supported;
    private final Set<String> exclusive;
    private final Set<class_9331<?>> effects;

    private class_1887(int maxLevel, int anvilCost, Predicate<class_1799> supported, Set<String> exclusive,
            Set<class_9331<?>> effects) {
        this.maxLevel = maxLevel;
        this.anvilCost = anvilCost;
        this.supported = supported;
        this.exclusive = exclusive;
        this.effects = effects;
    }

    /** getMaxLevel */
    public int method_8183() { return maxLevel; }

    /** getAnvilCost */
    public int method_58446() { return anvilCost; }

    /** isSupportedItem */
    public boolean method_60046(class_1799 stack) { return supported.test(stack); }

    /** Whether the enchantment has an effect of this kind. */
    boolean hasEffect(class_9331<?> type) { return effects.contains(type); }

    /** getName: "Sharpness V"; curses red, the others gray */
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        class_1887 e = enchantment.comp_349();
        String id = enchantment.method_40230().map(k -> k.method_29177().method_12832()).orElse("");
        // The colour comes from the id ending in _curse, and the name from a translation key built
        // from the id, where the game uses the enchantment's own description text and the curse
        // tag.
        class_5250 name = class_2561.method_43471("enchantment.minecraft." + id)
                .method_27692(id.endsWith("_curse") ? class_124.field_1061 : class_124.field_1080);
        if (level != 1 || e.maxLevel != 1) name.method_27693(" ").method_10852(class_2561.method_43471("enchantment.level." + level));
        return name;
    }

    /** canBeCombined: different and neither excludes the other */
    public static boolean method_60033(class_6880<class_1887> first, class_6880<class_1887> second) {
        // Exclusions are matched by id path only, so the namespace plays no part; the game checks
        // registry entries in a set or tag.
        return !first.equals(second) && !first.comp_349().exclusive.contains(id(second)) && !second.comp_349().exclusive.contains(id(first));
    }

    private static String id(class_6880<class_1887> e) {
        return e.method_40230().map(k -> k.method_29177().method_12832()).orElse("");
    }

    /** The vanilla enchantments, as the game's data pack defines them. */
    static void bootstrap(class_2370<class_1887> registry) {
        // Items fit by the end of their id, not by the enchantable item tags of the game's data
        // pack, so any item whose id ends in _boots takes feet enchantments.
        Predicate<class_1799> head = s -> path(s).endsWith("_helmet"), chest = s -> path(s).endsWith("_chestplate"),
                legs = s -> path(s).endsWith("_leggings"), feet = s -> path(s).endsWith("_boots");
        Predicate<class_1799> armor = head.or(chest).or(legs).or(feet);
        Predicate<class_1799> sword = s -> s.method_31573(class_3489.field_42611);
        Predicate<class_1799> sharp = sword.or(s -> s.method_31573(class_3489.field_42612));
        Predicate<class_1799> mace = s -> s.method_31574(class_1802.field_49814);
        Predicate<class_1799> miningLoot = s -> s.method_31573(class_3489.field_42614) || s.method_31573(class_3489.field_42612)
                || s.method_31573(class_3489.field_42615) || s.method_31573(class_3489.field_42613);
        Predicate<class_1799> mining = miningLoot.or(s -> s.method_31574(class_1802.field_8868));
        Predicate<class_1799> durability = class_1799::method_7963;
        Predicate<class_1799> bow = s -> s.method_31574(class_1802.field_8102), crossbow = s -> s.method_31574(class_1802.field_8399),
                trident = s -> s.method_31574(class_1802.field_8547), rod = s -> s.method_31574(class_1802.field_8378);
        Predicate<class_1799> equippable = s -> s.method_57826(class_9334.field_54196);
        Predicate<class_1799> vanishing = durability.or(equippable).or(s -> s.method_31574(class_1802.field_8251));
        Set<String> armorSet = Set.of("protection", "fire_protection", "blast_protection", "projectile_protection");
        Set<String> damageSet = Set.of("sharpness", "smite", "bane_of_arthropods", "impaling", "density", "breach");
        add(registry, "protection", 4, 1, armor, armorSet);
        add(registry, "fire_protection", 4, 2, armor, armorSet);
        add(registry, "feather_falling", 4, 2, feet, Set.of());
        add(registry, "blast_protection", 4, 4, armor, armorSet);
        add(registry, "projectile_protection", 4, 2, armor, armorSet);
        add(registry, "respiration", 3, 4, head, Set.of());
        add(registry, "aqua_affinity", 1, 4, head, Set.of());
        add(registry, "thorns", 3, 8, armor, Set.of());
        add(registry, "depth_strider", 3, 4, feet, Set.of("depth_strider", "frost_walker"));
        add(registry, "frost_walker", 2, 4, feet, Set.of("depth_strider", "frost_walker"));
        // Only binding_curse and riptide carry an effect kind; every other enchantment has none
        // here, so a lookup for any other kind finds nothing, though in the game most enchantments
        // define effects.
        add(registry, "binding_curse", 1, 8, equippable, Set.of(), class_9701.field_51656);
        add(registry, "soul_speed", 3, 8, feet, Set.of());
        add(registry, "swift_sneak", 3, 8, legs, Set.of());
        add(registry, "sharpness", 5, 1, sharp, damageSet);
        add(registry, "smite", 5, 2, sharp.or(mace), damageSet);
        add(registry, "bane_of_arthropods", 5, 2, sharp.or(mace), damageSet);
        add(registry, "knockback", 2, 2, sword, Set.of());
        add(registry, "fire_aspect", 2, 4, sword.or(mace), Set.of());
        add(registry, "looting", 3, 4, sword, Set.of());
        add(registry, "sweeping_edge", 3, 4, sword, Set.of());
        add(registry, "efficiency", 5, 1, mining, Set.of());
        add(registry, "silk_touch", 1, 8, miningLoot, Set.of("fortune", "silk_touch"));
        add(registry, "unbreaking", 3, 2, durability, Set.of());
        add(registry, "fortune", 3, 4, miningLoot, Set.of("fortune", "silk_touch"));
        add(registry, "power", 5, 1, bow, Set.of());
        add(registry, "punch", 2, 4, bow, Set.of());
        add(registry, "flame", 1, 4, bow, Set.of());
        add(registry, "infinity", 1, 8, bow, Set.of("infinity", "mending"));
        add(registry, "luck_of_the_sea", 3, 4, rod, Set.of());
        add(registry, "lure", 3, 4, rod, Set.of());
        add(registry, "loyalty", 3, 1, trident, Set.of("riptide"));
        add(registry, "impaling", 5, 4, trident, damageSet);
        add(registry, "riptide", 3, 4, trident, Set.of("loyalty", "channeling"), class_9701.field_51651);
        add(registry, "channeling", 1, 8, trident, Set.of("riptide"));
        add(registry, "multishot", 1, 4, crossbow, Set.of("multishot", "piercing"));
        add(registry, "quick_charge", 3, 2, crossbow, Set.of());
        add(registry, "piercing", 4, 1, crossbow, Set.of("multishot", "piercing"));
        add(registry, "density", 5, 2, mace, damageSet);
        add(registry, "breach", 4, 4, mace, damageSet);
        add(registry, "wind_burst", 3, 4, mace, Set.of());
        add(registry, "mending", 1, 4, durability, Set.of("infinity", "mending"));
        add(registry, "vanishing_curse", 1, 8, vanishing, Set.of());
    }

    private static String path(class_1799 s) { return class_7923.field_41178.method_10221(s.method_7909()).method_12832(); }

    private static void add(class_2370<class_1887> registry, String id, int maxLevel, int anvilCost, Predicate<class_1799> supported,
            Set<String> exclusive, class_9331<?>... effects) {
        registry.add(class_2960.method_60655("minecraft", id), new class_1887(maxLevel, anvilCost, supported, exclusive, Set.of(effects)));
    }
}
