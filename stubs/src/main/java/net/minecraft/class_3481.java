/*
 * Each key here carries a fixed member list, unlike the game, where a TagKey holds only an id and
 * its members come from the tag files loaded with the world's data packs. Those files can change
 * between worlds, and several of the game's tags, such as mineable/pickaxe, hold far more blocks
 * than are listed here.
 */
package net.minecraft;

/** BlockTags: the block tags 002 reads, with the vanilla members (as far as the stand-in has such blocks). */
public final class class_3481 {
    private class_3481() {}

    /** SAPLINGS */
    public static final class_6862<class_2248> field_15462 = class_6862.standinOf("block", "saplings", "oak_sapling",
            "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling", "dark_oak_sapling", "cherry_sapling",
            "pale_oak_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
    /** LEAVES */
    public static final class_6862<class_2248> field_15503 = class_6862.standinOf("block", "leaves", "oak_leaves",
            "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "cherry_leaves",
            "pale_oak_leaves", "mangrove_leaves", "azalea_leaves", "flowering_azalea_leaves");
    /** FLOWERS */
    public static final class_6862<class_2248> field_20339 = class_6862.standinOf("block", "flowers", "dandelion", "poppy",
            "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy",
            "cornflower", "lily_of_the_valley", "wither_rose", "torchflower", "sunflower", "lilac", "rose_bush", "peony",
            "pitcher_plant", "flowering_azalea", "flowering_azalea_leaves", "cherry_leaves", "pink_petals");
    /** PREVENT_MOB_SPAWNING_INSIDE */
    public static final class_6862<class_2248> field_24459 = class_6862.standinOf("block", "prevent_mob_spawning_inside",
            "rail", "powered_rail", "detector_rail", "activator_rail");
    /** AXE_MINEABLE */
    public static final class_6862<class_2248> field_33713 = class_6862.standinOf("block", "mineable/axe", "chest",
            "trapped_chest", "barrel", "crafting_table", "cartography_table", "fletching_table", "smithing_table", "loom",
            "lectern", "note_block", "jukebox", "campfire", "soul_campfire", "composter", "bee_nest", "beehive", "bamboo",
            "cocoa", "ladder", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
            "cherry_log", "pale_oak_log", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "pale_oak_planks", "crimson_stem", "warped_stem", "melon", "pumpkin");
    /** HOE_MINEABLE */
    public static final class_6862<class_2248> field_33714 = class_6862.standinOf("block", "mineable/hoe", "oak_leaves",
            "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "cherry_leaves",
            "pale_oak_leaves", "mangrove_leaves", "azalea_leaves", "flowering_azalea_leaves", "sponge", "hay_block", "target",
            "sculk");
    /** PICKAXE_MINEABLE */
    public static final class_6862<class_2248> field_33715 = class_6862.standinOf("block", "mineable/pickaxe", "stone",
            "granite", "diorite", "andesite", "cobblestone", "sandstone", "bricks", "netherrack", "end_stone", "basalt",
            "blackstone", "tuff", "calcite", "deepslate", "cobbled_deepslate", "ender_chest", "furnace", "blast_furnace", "smoker",
            "dispenser", "dropper", "hopper", "observer", "piston", "sticky_piston", "cauldron", "water_cauldron",
            "lava_cauldron", "powder_snow_cauldron", "brewing_stand", "spawner", "trial_spawner", "magma_block",
            "diamond_block", "gold_block", "emerald_block", "netherite_block", "ancient_debris", "respawn_anchor",
            "budding_amethyst", "pointed_dripstone", "stonecutter", "grindstone", "lantern", "stone_button",
            "redstone_block", "coal_ore", "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "lapis_ore", "diamond_ore",
            "emerald_ore", "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore", "deepslate_gold_ore",
            "deepslate_redstone_ore", "deepslate_lapis_ore", "deepslate_diamond_ore", "deepslate_emerald_ore",
            "nether_quartz_ore", "nether_gold_ore", "obsidian", "anvil", "chipped_anvil", "damaged_anvil", "rail",
            "shulker_box", "white_shulker_box", "orange_shulker_box", "magenta_shulker_box", "light_blue_shulker_box",
            "yellow_shulker_box", "lime_shulker_box", "pink_shulker_box", "gray_shulker_box", "light_gray_shulker_box",
            "cyan_shulker_box", "purple_shulker_box", "blue_shulker_box", "brown_shulker_box", "green_shulker_box",
            "red_shulker_box", "black_shulker_box");
    /** SHOVEL_MINEABLE */
    public static final class_6862<class_2248> field_33716 = class_6862.standinOf("block", "mineable/shovel", "grass_block",
            "dirt", "coarse_dirt", "podzol", "mud", "farmland", "sand", "red_sand", "gravel", "snow", "powder_snow");
}
