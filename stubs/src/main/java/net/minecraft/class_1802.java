/*
 * Registers the named item constants in declaration order, then in static blocks the generated
 * armour, tools, food, ingredients and coloured shulker boxes, skipping ids already taken, and
 * last a block item for every remaining registered block.
 */
package net.minecraft;

import java.util.Map;
import java.util.Set;

/**
 * Items: the items 002 names, each with its game id and default components. Blocks with an item in the game but no
 * constant here get an unnamed block item under the block's id (crops under their seed's id).
 */
public final class class_1802 {
    private class_1802() {}

    /** AIR */
    public static final class_1792 field_8162 = register("air", new class_1792());
    /** BREAD */
    public static final class_1792 field_8229 = register("bread", new class_1792()
            .component(class_9334.field_50075, new class_4174(5, 6.0f, false)));
    /** LECTERN */
    public static final class_1792 field_16312 = register("lectern", new class_1747(class_2246.field_16330));
    /** SCAFFOLDING */
    public static final class_1792 field_16482 = register("scaffolding", new class_1747(class_2246.field_16492));
    /** LANTERN */
    public static final class_1792 field_16539 = register("lantern", new class_1747(class_2246.field_16541));
    /** SUNFLOWER */
    public static final class_1792 field_17525 = register("sunflower", new class_1747(class_2246.field_10583));
    /** CAKE */
    public static final class_1792 field_17534 = register("cake", new class_1747(class_2246.field_10183).maxCount(1));
    /** SANDSTONE */
    public static final class_1792 field_20384 = register("sandstone", new class_1747(class_2246.field_9979));
    /** BRICKS */
    public static final class_1792 field_20390 = register("bricks", new class_1747(class_2246.field_10104));
    /** STONE */
    public static final class_1792 field_20391 = register("stone", new class_1747(class_2246.field_10340));
    /** GRANITE */
    public static final class_1792 field_20394 = register("granite", new class_1747(class_2246.field_10474));
    /** END_STONE */
    public static final class_1792 field_20399 = register("end_stone", new class_1747(class_2246.field_10471));
    /** DIORITE */
    public static final class_1792 field_20401 = register("diorite", new class_1747(class_2246.field_10508));
    /** ANDESITE */
    public static final class_1792 field_20407 = register("andesite", new class_1747(class_2246.field_10115));
    /** COBBLESTONE */
    public static final class_1792 field_20412 = register("cobblestone", new class_1747(class_2246.field_10445));
    /** BASALT */
    public static final class_1792 field_22000 = register("basalt", new class_1747(class_2246.field_22091));
    /** SOUL_TORCH */
    public static final class_1792 field_22001 = register("soul_torch", new class_1747(class_2246.field_22092, class_2246.field_22093));
    /** ANCIENT_DEBRIS */
    public static final class_1792 field_22019 = register("ancient_debris", new class_1747(class_2246.field_22109));
    /** BLACKSTONE */
    public static final class_1792 field_23843 = register("blackstone", new class_1747(class_2246.field_23869));
    /** TUFF */
    public static final class_1792 field_27021 = register("tuff", new class_1747(class_2246.field_27165));
    /** DEEPSLATE */
    public static final class_1792 field_28866 = register("deepslate", new class_1747(class_2246.field_28888));
    /** COBBLED_DEEPSLATE */
    public static final class_1792 field_29025 = register("cobbled_deepslate", new class_1747(class_2246.field_29031));
    /** MUD */
    public static final class_1792 field_37537 = register("mud", new class_1747(class_2246.field_37576));
    /** CHEST */
    public static final class_1792 field_8106 = register("chest", new class_1747(class_2246.field_10034));
    /** GRAVEL */
    public static final class_1792 field_8110 = register("gravel", new class_1747(class_2246.field_10255));
    /** RED_SAND */
    public static final class_1792 field_8200 = register("red_sand", new class_1747(class_2246.field_10534));
    /** HOPPER */
    public static final class_1792 field_8239 = register("hopper", new class_1747(class_2246.field_10312));
    /** GRASS_BLOCK */
    public static final class_1792 field_8270 = register("grass_block", new class_1747(class_2246.field_10219));
    /** GLASS */
    public static final class_1792 field_8280 = register("glass", new class_1747(class_2246.field_10033));
    /** NETHERRACK */
    public static final class_1792 field_8328 = register("netherrack", new class_1747(class_2246.field_10515));
    /** PODZOL */
    public static final class_1792 field_8382 = register("podzol", new class_1747(class_2246.field_10520));
    /** SKELETON_SKULL */
    public static final class_1792 field_8398 = register("skeleton_skull", new class_1747(class_2246.field_10481)
            .component(class_9334.field_54196, new class_10192(class_1304.field_6169)));
    /** BLACK_STAINED_GLASS */
    public static final class_1792 field_8410 = register("black_stained_glass", new class_1747(class_2246.field_9997));
    /** COARSE_DIRT */
    public static final class_1792 field_8460 = register("coarse_dirt", new class_1747(class_2246.field_10253));
    /** REDSTONE_TORCH */
    public static final class_1792 field_8530 = register("redstone_torch", new class_1747(class_2246.field_10523, class_2246.field_10301));
    /** OBSERVER */
    public static final class_1792 field_8537 = register("observer", new class_1747(class_2246.field_10282));
    /** SHULKER_BOX */
    public static final class_1792 field_8545 = register("shulker_box", new class_1747(class_2246.field_10603)
            .maxCount(1).component(class_9334.field_49622, class_9288.method_57493(java.util.List.of())));
    /** JUKEBOX */
    public static final class_1792 field_8565 = register("jukebox", new class_1747(class_2246.field_10223));
    /** PLAYER_HEAD */
    public static final class_1792 field_8575 = register("player_head", new class_1747(class_2246.field_10432)
            .component(class_9334.field_54196, new class_10192(class_1304.field_6169)));
    /** REPEATER */
    public static final class_1792 field_8619 = register("repeater", new class_1747(class_2246.field_10450));
    /** NOTE_BLOCK */
    public static final class_1792 field_8643 = register("note_block", new class_1747(class_2246.field_10179));
    /** STONE_BUTTON */
    public static final class_1792 field_8781 = register("stone_button", new class_1747(class_2246.field_10494));
    /** TORCH */
    public static final class_1792 field_8810 = register("torch", new class_1747(class_2246.field_10336, class_2246.field_10099));
    /** DIRT */
    public static final class_1792 field_8831 = register("dirt", new class_1747(class_2246.field_10566));
    /** DRAGON_EGG */
    public static final class_1792 field_8840 = register("dragon_egg", new class_1747(class_2246.field_10081));
    /** SAND */
    public static final class_1792 field_8858 = register("sand", new class_1747(class_2246.field_10102));
    /** REDSTONE */
    public static final class_1792 field_8725 = register("redstone", new class_1747(class_2246.field_10091));
    /** NETHERITE_INGOT */
    public static final class_1792 field_22020 = register("netherite_ingot", new class_1792());
    /** AMETHYST_SHARD */
    public static final class_1792 field_27063 = register("amethyst_shard", new class_1792());
    /** GUNPOWDER */
    public static final class_1792 field_8054 = register("gunpowder", new class_1792());
    /** NETHER_STAR */
    public static final class_1792 field_8137 = register("nether_star", new class_1792());
    /** PAPER */
    public static final class_1792 field_8407 = register("paper", new class_1792());
    /** BOWL */
    public static final class_1792 field_8428 = register("bowl", new class_1792());
    /** DIAMOND */
    public static final class_1792 field_8477 = register("diamond", new class_1792());
    /** BOOK */
    public static final class_1792 field_8529 = register("book", new class_1792());
    /** BONE */
    public static final class_1792 field_8606 = register("bone", new class_1792());
    /** IRON_INGOT */
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792());
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", new class_1792());
    /** WHEAT */
    public static final class_1792 field_8861 = register("wheat", new class_1792());
    /** NETHERITE_SWORD */
    public static final class_1792 field_22022 = register("netherite_sword", new class_1792()
            .maxDamage(2031).component(class_9334.field_55878).component(class_9334.field_49636, weapon(8, 1.6)));
    /** DIAMOND_SWORD */
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792()
            .maxDamage(1561).component(class_9334.field_55878).component(class_9334.field_49636, weapon(7, 1.6)));
    /** IRON_SWORD */
    public static final class_1792 field_8371 = register("iron_sword", new class_1792()
            .maxDamage(250).component(class_9334.field_55878).component(class_9334.field_49636, weapon(6, 1.6)));
    /** IRON_AXE */
    public static final class_1792 field_8475 = register("iron_axe", new class_1792()
            .maxDamage(250).tool(class_3481.field_33713, 6f).component(class_9334.field_55878).component(class_9334.field_49636, weapon(9, 0.9)));
    /** DIAMOND_PICKAXE */
    public static final class_1792 field_8377 = register("diamond_pickaxe", new class_1792()
            .maxDamage(1561).tool(class_3481.field_33715, 8f).tier(3).component(class_9334.field_55878).component(class_9334.field_49636, weapon(5, 1.2)));
    /** DIAMOND_HELMET */
    public static final class_1792 field_8805 = register("diamond_helmet", new class_1792()
            .maxDamage(363).component(class_9334.field_54196, new class_10192(class_1304.field_6169))
            .component(class_9334.field_49636, armor(class_1304.field_6169, "head", 3, 2)));
    /** DIAMOND_CHESTPLATE */
    public static final class_1792 field_8058 = register("diamond_chestplate", new class_1792()
            .maxDamage(528).component(class_9334.field_54196, new class_10192(class_1304.field_6174))
            .component(class_9334.field_49636, armor(class_1304.field_6174, "chest", 8, 2)));
    /** DIAMOND_LEGGINGS */
    public static final class_1792 field_8348 = register("diamond_leggings", new class_1792()
            .maxDamage(495).component(class_9334.field_54196, new class_10192(class_1304.field_6172))
            .component(class_9334.field_49636, armor(class_1304.field_6172, "legs", 6, 2)));
    /** DIAMOND_BOOTS */
    public static final class_1792 field_8285 = register("diamond_boots", new class_1792()
            .maxDamage(429).component(class_9334.field_54196, new class_10192(class_1304.field_6166))
            .component(class_9334.field_49636, armor(class_1304.field_6166, "feet", 3, 2)));
    /** LEATHER_BOOTS */
    public static final class_1792 field_8370 = register("leather_boots", new class_1792()
            .maxDamage(65).component(class_9334.field_54196, new class_10192(class_1304.field_6166))
            .component(class_9334.field_49636, armor(class_1304.field_6166, "feet", 1, 0)));
    /** ELYTRA */
    public static final class_1792 field_8833 = register("elytra", new class_1792()
            .maxDamage(432).component(class_9334.field_54196, new class_10192(class_1304.field_6174)));
    /** SHIELD */
    public static final class_1792 field_8255 = register("shield", new class_1792()
            .maxDamage(336).component(class_9334.field_56396));
    /** TOTEM_OF_UNDYING */
    public static final class_1792 field_8288 = register("totem_of_undying", new class_1792()
            .maxCount(1).component(class_9334.field_54274));
    /** BOW */
    public static final class_1792 field_8102 = register("bow", new class_1792().maxDamage(384));
    /** CROSSBOW */
    public static final class_1792 field_8399 = register("crossbow", new class_1764().maxDamage(465));
    /** TRIDENT */
    public static final class_1792 field_8547 = register("trident", new class_1792()
            .maxDamage(250).component(class_9334.field_55878).component(class_9334.field_49636, weapon(9, 1.1)));
    /** MACE */
    public static final class_1792 field_49814 = register("mace", new class_1792()
            .maxDamage(500).component(class_9334.field_55878).component(class_9334.field_49636, weapon(6, 0.6)));
    /** ARROW */
    public static final class_1792 field_8107 = register("arrow", new class_1792());
    /** TIPPED_ARROW */
    public static final class_1792 field_8087 = register("tipped_arrow", new class_1792()
            .component(class_9334.field_49651));
    /** SPECTRAL_ARROW */
    public static final class_1792 field_8236 = register("spectral_arrow", new class_1792());
    /** FISHING_ROD */
    public static final class_1792 field_8378 = register("fishing_rod", new class_1792().maxDamage(64));
    /** SHEARS */
    public static final class_1792 field_8868 = register("shears", new class_1792()
            .maxDamage(238).tool(class_3481.field_15503, 15f));
    /** FLINT_AND_STEEL */
    public static final class_1792 field_8884 = register("flint_and_steel", new class_1792().maxDamage(64));
    /** BRUSH */
    public static final class_1792 field_42716 = register("brush", new class_1792().maxDamage(64));
    /** COMPASS */
    public static final class_1792 field_8251 = register("compass", new class_1792());
    /** RECOVERY_COMPASS */
    public static final class_1792 field_38747 = register("recovery_compass", new class_1792());
    /** CLOCK */
    public static final class_1792 field_8557 = register("clock", new class_1792());
    /** SPYGLASS */
    public static final class_1792 field_27070 = register("spyglass", new class_1792().maxCount(1));
    /** GOAT_HORN */
    public static final class_1792 field_39057 = register("goat_horn", new class_1792().maxCount(1));
    /** FILLED_MAP */
    public static final class_1792 field_8204 = register("filled_map", new class_1792());
    /** NAME_TAG */
    public static final class_1792 field_8448 = register("name_tag", new class_1792());
    /** LEAD */
    public static final class_1792 field_8719 = register("lead", new class_1792());
    /** BUCKET */
    public static final class_1792 field_8550 = register("bucket", new class_1792().maxCount(16));
    /** WATER_BUCKET */
    public static final class_1792 field_8705 = register("water_bucket", new class_1792().maxCount(1));
    /** LAVA_BUCKET */
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792().maxCount(1));
    /** MILK_BUCKET */
    public static final class_1792 field_8103 = register("milk_bucket", new class_1792().maxCount(1));
    /** HONEY_BOTTLE */
    public static final class_1792 field_20417 = register("honey_bottle", new class_1792()
            .maxCount(16).component(class_9334.field_50075, new class_4174(6, 1.2f, false)));
    /** GLASS_BOTTLE */
    public static final class_1792 field_8469 = register("glass_bottle", new class_1792());
    /** POTION */
    public static final class_1792 field_8574 = register("potion", new class_1792()
            .maxCount(1).component(class_9334.field_49651));
    /** GOLDEN_APPLE */
    public static final class_1792 field_8463 = register("golden_apple", new class_1792()
            .component(class_9334.field_50075, new class_4174(4, 9.6f, true)));
    /** ENCHANTED_GOLDEN_APPLE */
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792()
            .component(class_9334.field_50075, new class_4174(4, 9.6f, true)));
    /** CHORUS_FRUIT */
    public static final class_1792 field_8233 = register("chorus_fruit", new class_1792()
            .component(class_9334.field_50075, new class_4174(4, 2.4f, true)));
    /** PUFFERFISH */
    public static final class_1792 field_8323 = register("pufferfish", new class_1792()
            .component(class_9334.field_50075, new class_4174(1, 0.2f, false)));
    /** ROTTEN_FLESH */
    public static final class_1792 field_8511 = register("rotten_flesh", new class_1792()
            .component(class_9334.field_50075, new class_4174(4, 0.8f, false)));
    /** SPIDER_EYE */
    public static final class_1792 field_8680 = register("spider_eye", new class_1792()
            .component(class_9334.field_50075, new class_4174(2, 3.2f, false)));
    /** POISONOUS_POTATO */
    public static final class_1792 field_8635 = register("poisonous_potato", new class_1792()
            .component(class_9334.field_50075, new class_4174(2, 1.2f, false)));
    /** ENDER_EYE */
    public static final class_1792 field_8449 = register("ender_eye", new class_1792());
    /** ENDER_PEARL */
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792().maxCount(16));
    /** FIREWORK_ROCKET */
    public static final class_1792 field_8639 = register("firework_rocket", new class_1792());
    /** PAINTING */
    public static final class_1792 field_8892 = register("painting", new class_1792());
    /** HOPPER_MINECART */
    public static final class_1792 field_8836 = register("hopper_minecart", new class_1792().maxCount(1));
    /** ENCHANTED_BOOK */
    public static final class_1792 field_8598 = register("enchanted_book", new class_1792()
            .maxCount(1).component(class_9334.field_49643, class_9304.field_49385));
    /** WRITABLE_BOOK */
    public static final class_1792 field_8674 = register("writable_book", new class_1792().maxCount(1));

    // The items the jobs need that 002 names by id only: armour and tools of every tier, food, potion ingredients and
    // materials, the coloured shulker boxes; with the game's durability, armour points, food values and tool speeds.
    static {
        String[] tiers = {"leather", "copper", "chainmail", "iron", "golden", "diamond", "netherite"};
        int[] durability = {5, 11, 15, 15, 7, 33, 37};
        int[][] points = {{1, 3, 2, 1}, {2, 4, 3, 1}, {2, 5, 4, 1}, {2, 6, 5, 2}, {2, 5, 3, 1}, {3, 8, 6, 3}, {3, 8, 6, 3}};
        double[] toughness = {0, 0, 0, 0, 0, 2, 3};
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"}, slotNames = {"head", "chest", "legs", "feet"};
        int[] baseDurability = {11, 16, 15, 13};
        class_1304[] slots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
        for (int t = 0; t < tiers.length; t++) {
            for (int i = 0; i < 4; i++) {
                String id = tiers[t] + "_" + pieces[i];
                if (!class_7923.field_41178.method_10250(class_2960.method_60655("minecraft", id))) {
                    register(id, armorPiece(slots[i], slotNames[i], baseDurability[i] * durability[t], points[t][i], toughness[t]));
                }
            }
        }
        register("turtle_helmet", armorPiece(class_1304.field_6169, "head", 275, 2, 0));

        String[] materials = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};
        int[] uses = {59, 131, 190, 250, 32, 1561, 2031};
        float[] speed = {2, 4, 5, 6, 12, 8, 9};
        double[] sword = {4, 5, 5, 6, 4, 7, 8}, pickaxe = {2, 3, 3, 4, 2, 5, 6}, axe = {7, 9, 9, 9, 7, 9, 10};
        double[] axeSpeed = {0.8, 0.8, 0.8, 0.9, 1, 1, 1}, hoeSpeed = {1, 2, 2, 3, 1, 4, 4};
        int[] tier = {0, 1, 1, 2, 0, 3, 3};
        for (int m = 0; m < materials.length; m++) {
            // Swords are given no mineable tag here, so method_7924 gives 1 on cobwebs, where the
            // game's sword mines cobwebs quickly through its tool component.
            tool(materials[m] + "_sword", new class_1792().maxDamage(uses[m]).component(class_9334.field_55878)
                    .component(class_9334.field_49636, weapon(sword[m], 1.6)));
            tool(materials[m] + "_pickaxe", new class_1792().maxDamage(uses[m]).tool(class_3481.field_33715, speed[m]).tier(tier[m])
                    .component(class_9334.field_55878).component(class_9334.field_49636, weapon(pickaxe[m], 1.2)));
            tool(materials[m] + "_axe", new class_1792().maxDamage(uses[m]).tool(class_3481.field_33713, speed[m])
                    .component(class_9334.field_55878).component(class_9334.field_49636, weapon(axe[m], axeSpeed[m])));
            tool(materials[m] + "_shovel", new class_1792().maxDamage(uses[m]).tool(class_3481.field_33716, speed[m])
                    .component(class_9334.field_55878).component(class_9334.field_49636, weapon(pickaxe[m] + 0.5, 1)));
            tool(materials[m] + "_hoe", new class_1792().maxDamage(uses[m]).tool(class_3481.field_33714, speed[m])
                    .component(class_9334.field_55878).component(class_9334.field_49636, weapon(1, hoeSpeed[m])));
        }

        Object[][] food = {{"apple", 4, 2.4f}, {"baked_potato", 5, 6f}, {"beef", 3, 1.8f}, {"cooked_beef", 8, 12.8f},
                {"porkchop", 3, 1.8f}, {"cooked_porkchop", 8, 12.8f}, {"chicken", 2, 1.2f}, {"cooked_chicken", 6, 7.2f},
                {"mutton", 2, 1.2f}, {"cooked_mutton", 6, 9.6f}, {"rabbit", 3, 1.8f}, {"cooked_rabbit", 5, 6f},
                {"cod", 2, 0.4f}, {"cooked_cod", 5, 6f}, {"salmon", 2, 0.4f}, {"cooked_salmon", 6, 9.6f},
                {"golden_carrot", 6, 14.4f}, {"melon_slice", 2, 1.2f}, {"cookie", 2, 0.4f}, {"pumpkin_pie", 8, 4.8f},
                {"dried_kelp", 1, 0.6f}, {"beetroot", 1, 1.2f}, {"glow_berries", 2, 0.4f}};
        // Food gets only the nutrition and saturation component here, as everywhere in this file;
        // the game also gives edible items a consumable component carrying eating time, sounds and
        // effects such as raw chicken's chance of hunger.
        for (Object[] f : food) {
            register((String) f[0], new class_1792().component(class_9334.field_50075, new class_4174((Integer) f[1], (Float) f[2], false)));
        }
        // Stews, rabbit stew included, leave no bowl behind here; the game gives them a use
        // remainder of a bowl.
        for (String stew : new String[] {"mushroom_stew", "beetroot_soup"}) {
            register(stew, new class_1792().maxCount(1).component(class_9334.field_50075, new class_4174(6, 7.2f, false)));
        }
        register("rabbit_stew", new class_1792().maxCount(1).component(class_9334.field_50075, new class_4174(10, 12f, false)));
        register("carrot", new class_1747(class_2246.field_10609).component(class_9334.field_50075, new class_4174(3, 3.6f, false)));
        register("potato", new class_1747(class_2246.field_10247).component(class_9334.field_50075, new class_4174(1, 0.6f, false)));
        register("sweet_berries", new class_1747(class_2246.field_16999).component(class_9334.field_50075, new class_4174(2, 0.4f, false)));

        for (String id : new String[] {"glistering_melon_slice", "ghast_tear", "blaze_powder", "blaze_rod", "sugar", "magma_cream",
                "fermented_spider_eye", "rabbit_foot", "phantom_membrane", "breeze_rod", "glowstone_dust", "dragon_breath",
                "gold_ingot", "gold_nugget", "copper_ingot", "coal", "lapis_lazuli", "quartz", "stick", "string", "leather", "feather",
                "flint", "slime_ball", "brick", "experience_bottle", "raw_iron", "raw_copper", "raw_gold"}) {
            register(id, new class_1792());
        }
        register("splash_potion", new class_1792().maxCount(1).component(class_9334.field_49651));
        register("lingering_potion", new class_1792().maxCount(1).component(class_9334.field_49651));
        register("minecart", new class_1792().maxCount(1));
        register("snowball", new class_1792().maxCount(16));
        for (String c : class_2246.COLOURS) {
            register(c + "_shulker_box", new class_1747(class_7923.field_41175.method_63535(class_2960.method_60655("minecraft", c + "_shulker_box")))
                    .maxCount(1).component(class_9334.field_49622, class_9288.method_57493(java.util.List.of())));
        }
    }

    /** Blocks whose game item has an id of its own. */
    private static final Map<class_2248, String> SEEDS = Map.of(class_2246.field_10293, "wheat_seeds",
            class_2246.field_10341, "beetroot_seeds",
            class_2246.field_42749, "torchflower_seeds", class_2246.field_43228, "pitcher_pod",
            class_2246.field_46286, "pumpkin_seeds", class_2246.field_46287, "melon_seeds", class_2246.field_10302, "cocoa_beans");
    /** Blocks without an item in the game. */
    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "fire", "soul_fire", "water_cauldron",
            "lava_cauldron", "powder_snow_cauldron", "powder_snow");

    static {
        SEEDS.forEach((block, id) -> register(id, new class_1747(block)));
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            // Only the blocks in NO_ITEM are left out, so other registered blocks with no item in
            // the game, such as cave_air, piston_head, nether_portal or potted plants, get a block
            // item here under their own id if the block registry holds them.
            if (!class_1792.BLOCK_ITEMS.containsKey(block) && !NO_ITEM.contains(id.method_12832())
                    && !class_7923.field_41178.method_10250(id)) {
                register(id.method_12832(), new class_1747(block));
            }
        }
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
    }

    /** a weapon's attack damage and speed in the main hand, as the item tooltip gives them (a fist: 1 and 4) */
    private static class_9285 weapon(double damage, double speed) {
        return new class_9285(java.util.List.of(
                new class_9285.Entry(class_5134.field_23721, new class_1322(class_2960.method_60655("minecraft", "base_attack_damage"), damage - 1), class_1304.field_6173),
                new class_9285.Entry(class_5134.field_23723, new class_1322(class_2960.method_60655("minecraft", "base_attack_speed"), speed - 4), class_1304.field_6173)));
    }

    /** an armour piece: worn in the slot, with its durability, armour points and toughness */
    private static class_1792 armorPiece(class_1304 slot, String slotName, int durability, double armor, double toughness) {
        return new class_1792().maxDamage(durability).component(class_9334.field_54196, new class_10192(slot))
                .component(class_9334.field_49636, armor(slot, slotName, armor, toughness));
    }

    /** a tool or weapon, unless 002 names it as a constant above */
    private static void tool(String id, class_1792 item) {
        if (!class_7923.field_41178.method_10250(class_2960.method_60655("minecraft", id))) register(id, item);
    }

    /**
     * Only armour and toughness entries are built, so netherite pieces lack the knockback
     * resistance the game adds; the game also names these modifiers after the piece, as
     * armor.helmet, where this gives armor.head.
     */
    private static class_9285 armor(class_1304 slot, String slotName, double armor, double toughness) {
        class_2960 id = class_2960.method_60655("minecraft", "armor." + slotName);
        return new class_9285(java.util.List.of(new class_9285.Entry(class_5134.field_23724, new class_1322(id, armor), slot),
                new class_9285.Entry(class_5134.field_23725, new class_1322(id, toughness), slot)));
    }
}
