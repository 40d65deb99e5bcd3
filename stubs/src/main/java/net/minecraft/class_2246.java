/*
 * Creates each block with its hardness, properties and facts and puts it into the block registry
 * under a minecraft id as the class loads: first the fields in declaration order, then the static
 * block. Unlike the game's Blocks, this class holds only a small subset of the game's blocks. The
 * blocks registered in the static block get no field, so they can be reached only by id through
 * the registry.
 */
package net.minecraft;

/**
 * Blocks: the blocks 002 names, plus the blocks of the block items it names and a few the stand-in world
 * needs (stone, dirt, bedrock, ...), each with its game id, properties and plain facts.
 */
public final class class_2246 {
    private class_2246() {}

    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248(0).air());
    /** STONE */
    public static final class_2248 field_10340 = register("stone",
            new class_2248(1.5f).requiresTool().drops("cobblestone").color(class_3620.STONE_GRAY));
    /** GRANITE */
    public static final class_2248 field_10474 = register("granite",
            new class_2248(1.5f).requiresTool().color(class_3620.DIRT_BROWN));
    /** DIORITE */
    public static final class_2248 field_10508 = register("diorite",
            new class_2248(1.5f).requiresTool().color(class_3620.OFF_WHITE));
    /** ANDESITE */
    public static final class_2248 field_10115 = register("andesite",
            new class_2248(1.5f).requiresTool().color(class_3620.STONE_GRAY));
    /** GRASS_BLOCK */
    public static final class_2248 field_10219 = register("grass_block",
            new class_2248(0.6f, class_2741.SNOWY).drops("dirt").color(class_3620.PALE_GREEN));
    /** DIRT */
    public static final class_2248 field_10566 = register("dirt", new class_2248(0.5f).color(class_3620.DIRT_BROWN));
    /** COARSE_DIRT */
    public static final class_2248 field_10253 = register("coarse_dirt",
            new class_2248(0.5f).color(class_3620.DIRT_BROWN));
    /** PODZOL */
    public static final class_2248 field_10520 = register("podzol",
            new class_2248(0.5f, class_2741.SNOWY).drops("dirt").color(class_3620.SPRUCE_BROWN));
    /** COBBLESTONE */
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(2f).requiresTool());
    /** BEDROCK */
    public static final class_2248 field_9987 = register("bedrock", new class_2248(-1f).noSpawning());
    /** WATER */
    public static final class_2248 field_10382 = register("water",
            new class_2404(class_3611.WATER).noCollision().replaceable().color(class_3620.field_16019));
    /** LAVA */
    public static final class_2248 field_10164 = register("lava",
            new class_2404(class_3611.LAVA).noCollision().replaceable().light(15).color(class_3620.BRIGHT_RED));
    /** SAND */
    public static final class_2248 field_10102 = register("sand", new class_2346(0.5f).color(class_3620.PALE_YELLOW));
    /** RED_SAND */
    public static final class_2248 field_10534 = register("red_sand", new class_2346(0.5f).color(class_3620.ORANGE));
    /** GRAVEL */
    public static final class_2248 field_10255 = register("gravel", new class_2346(0.6f));
    /** GLASS */
    public static final class_2248 field_10033 = register("glass",
            new class_2248(0.3f).notOpaque().noSpawning().drops("").color(class_3620.field_16008));
    /** SANDSTONE */
    public static final class_2248 field_9979 = register("sandstone",
            new class_2248(0.8f).requiresTool().color(class_3620.PALE_YELLOW));
    /** BRICKS */
    public static final class_2248 field_10104 = register("bricks",
            new class_2248(2f).requiresTool().color(class_3620.RED));
    /** TNT */
    public static final class_2248 field_10375 = register("tnt", new class_2248(0).color(class_3620.BRIGHT_RED));
    /** TORCH */
    public static final class_2248 field_10336 = register("torch",
            new class_2248(0).noCollision().light(14).color(class_3620.field_16008));
    /** WALL_TORCH */
    public static final class_2248 field_10099 = register("wall_torch",
            new class_2555(0, class_2741.field_12481).noCollision().light(14).color(class_3620.field_16008));
    /** FIRE */
    public static final class_2248 field_10036 = register("fire",
            new class_2248(0, class_2741.AGE_15).noCollision().replaceable().light(15).color(class_3620.BRIGHT_RED));
    /** SOUL_FIRE */
    public static final class_2248 field_22089 = register("soul_fire",
            new class_2248(0).noCollision().replaceable().light(10).color(class_3620.DIAMOND_BLUE));
    /** CHEST */
    public static final class_2248 field_10034 = register("chest",
            new class_2248(2.5f, class_2741.field_12481, class_2741.field_12508)
            .blockEntity().height(14).color(class_3620.OAK_TAN));
    /** TRAPPED_CHEST */
    public static final class_2248 field_10380 = register("trapped_chest",
            new class_2248(2.5f, class_2741.field_12481, class_2741.field_12508)
            .blockEntity().redstone().height(14).color(class_3620.OAK_TAN));
    /** ENDER_CHEST */
    public static final class_2248 field_10443 = register("ender_chest",
            new class_2248(22.5f, class_2741.field_12481, class_2741.field_12508)
            .requiresTool().blockEntity().height(14).light(7).color(class_3620.BLACK));
    /** REDSTONE_WIRE */
    public static final class_2248 field_10091 = register("redstone_wire",
            new class_2248(0, class_2741.field_12511).noCollision().redstone().height(1).color(class_3620.field_16008));
    /** CRAFTING_TABLE */
    public static final class_2248 field_9980 = register("crafting_table",
            new class_2304(2.5f).color(class_3620.OAK_TAN));
    /** WHEAT */
    public static final class_2248 field_10293 = register("wheat",
            new class_2302(0, class_2741.AGE_7).noCollision().color(class_3620.DARK_GREEN));
    /** FARMLAND */
    public static final class_2248 field_10362 = register("farmland",
            new class_2248(0.6f, class_2741.MOISTURE).height(15).color(class_3620.DIRT_BROWN));
    /** FURNACE */
    public static final class_2248 field_10181 = register("furnace",
            new class_2248(3.5f, class_2741.field_12481, class_2741.field_12548)
            .requiresTool().blockEntity().light(13));
    /** STONE_BUTTON */
    public static final class_2248 field_10494 = register("stone_button",
            new class_2269(0.5f, class_2741.field_12555, class_2741.field_12481, class_2741.field_12484)
            .def(class_2741.field_12555, class_2738.field_12471).noCollision().redstone().height(2).color(class_3620.field_16008));
    /** SNOW */
    public static final class_2248 field_10477 = register("snow",
            new class_2248(0.1f, class_2741.field_12536)
            .requiresTool().replaceable().notOpaque().color(class_3620.WHITE));
    /** CACTUS */
    public static final class_2248 field_10029 = register("cactus",
            new class_2248(0.4f, class_2741.AGE_15).notOpaque().color(class_3620.DARK_GREEN));
    /** SUGAR_CANE */
    public static final class_2248 field_10424 = register("sugar_cane",
            new class_2248(0, class_2741.AGE_15).noCollision().color(class_3620.DARK_GREEN));
    /** JUKEBOX */
    public static final class_2248 field_10223 = register("jukebox",
            new class_2248(2f, class_2741.HAS_RECORD).blockEntity().color(class_3620.DIRT_BROWN));
    /** NETHERRACK */
    public static final class_2248 field_10515 = register("netherrack",
            new class_2248(0.4f).requiresTool().color(class_3620.DARK_RED));
    /** CAKE */
    public static final class_2248 field_10183 = register("cake",
            new class_2272(0.5f, class_2741.BITES).height(8).color(class_3620.field_16008));
    /** REPEATER */
    public static final class_2248 field_10450 = register("repeater",
            new class_2462(0, class_2741.field_12481, class_2741.DELAY, class_2741.LOCKED, class_2741.field_12484)
            .redstone().height(2).color(class_3620.field_16008));
    /** COBWEB */
    public static final class_2248 field_10343 = register("cobweb",
            new class_2248(4f).noCollision().requiresTool().color(class_3620.WHITE));
    /** PISTON */
    public static final class_2248 field_10560 = register("piston",
            new class_2248(1.5f, class_2741.field_12552, class_2741.field_12525));
    /** STICKY_PISTON */
    public static final class_2248 field_10615 = register("sticky_piston",
            new class_2248(1.5f, class_2741.field_12552, class_2741.field_12525));
    /** NOTE_BLOCK */
    public static final class_2248 field_10179 = register("note_block",
            new class_2428(0.8f, class_2741.INSTRUMENT, class_2741.NOTE, class_2741.field_12484)
            .color(class_3620.OAK_TAN));
    /** DISPENSER */
    public static final class_2248 field_10200 = register("dispenser",
            new class_2248(3.5f, class_2741.field_12525, class_2741.field_12522).requiresTool().blockEntity());
    /** DROPPER */
    public static final class_2248 field_10228 = register("dropper",
            new class_2248(3.5f, class_2741.field_12525, class_2741.field_12522).requiresTool().blockEntity());
    /** HOPPER */
    public static final class_2248 field_10312 = register("hopper",
            new class_2248(3f, class_2741.field_12545, class_2741.ENABLED)
            .def(class_2741.ENABLED, true).requiresTool().blockEntity().notOpaque());
    /** OBSERVER */
    public static final class_2248 field_10282 = register("observer",
            new class_2248(3f, class_2741.field_12525, class_2741.field_12484)
            .def(class_2741.field_12525, class_2350.field_11035).requiresTool().redstone());
    /** COMPARATOR */
    public static final class_2248 field_10377 = register("comparator",
            new class_2286(0, class_2741.field_12481, class_2741.COMPARATOR_MODE, class_2741.field_12484)
            .blockEntity().redstone().height(2).color(class_3620.field_16008));
    /** BEACON */
    public static final class_2248 field_10327 = register("beacon",
            new class_2248(3f).blockEntity().notOpaque().light(15).color(class_3620.DIAMOND_BLUE));
    /** BREWING_STAND */
    public static final class_2248 field_10333 = register("brewing_stand",
            new class_2248(0.5f).requiresTool().blockEntity().notOpaque().light(1).color(class_3620.IRON_GRAY));
    /** BEETROOTS */
    public static final class_2248 field_10341 = register("beetroots",
            new class_2302(0, class_2741.AGE_3).noCollision().color(class_3620.DARK_GREEN));
    /** CARROTS */
    public static final class_2248 field_10609 = register("carrots",
            new class_2302(0, class_2741.AGE_7).noCollision().color(class_3620.DARK_GREEN));
    /** POTATOES */
    public static final class_2248 field_10247 = register("potatoes",
            new class_2302(0, class_2741.AGE_7).noCollision().color(class_3620.DARK_GREEN));
    /** TORCHFLOWER_CROP */
    public static final class_2248 field_42749 = register("torchflower_crop",
            new class_2302(0, class_2741.AGE_1).noCollision().color(class_3620.DARK_GREEN));
    /** PITCHER_CROP */
    public static final class_2248 field_43228 = register("pitcher_crop",
            new class_2248(0, class_2741.AGE_4, class_2741.field_12533)
            .def(class_2741.field_12533, class_2756.field_12607).noCollision().color(class_3620.DARK_GREEN));
    /** PUMPKIN_STEM */
    public static final class_2248 field_46286 = register("pumpkin_stem",
            new class_2248(0, class_2741.AGE_7).noCollision().color(class_3620.DARK_GREEN));
    /** MELON_STEM */
    public static final class_2248 field_46287 = register("melon_stem",
            new class_2248(0, class_2741.AGE_7).noCollision().color(class_3620.DARK_GREEN));
    /** CAULDRON */
    public static final class_2248 field_10593 = register("cauldron", new class_2248(2f).requiresTool().notOpaque());
    /** WATER_CAULDRON */
    public static final class_2248 field_27097 = register("water_cauldron",
            new class_2248(2f, class_2741.LEVEL_3).requiresTool().notOpaque());
    /** LAVA_CAULDRON */
    public static final class_2248 field_27098 = register("lava_cauldron",
            new class_2248(2f).requiresTool().notOpaque().light(15));
    /** POWDER_SNOW_CAULDRON */
    public static final class_2248 field_27878 = register("powder_snow_cauldron",
            new class_2248(2f, class_2741.LEVEL_3).requiresTool().notOpaque());
    /** END_PORTAL_FRAME */
    public static final class_2248 field_10398 = register("end_portal_frame",
            new class_2248(-1f, class_2741.field_12481, class_2741.EYE)
            .light(1).height(13).color(class_3620.DARK_GREEN));
    /** DRAGON_EGG */
    public static final class_2248 field_10081 = register("dragon_egg",
            new class_2346(3f).notOpaque().light(1).color(class_3620.BLACK));
    /** SPAWNER */
    public static final class_2248 field_10260 = register("spawner",
            new class_2248(5f).requiresTool().blockEntity().notOpaque());
    /** TRIAL_SPAWNER */
    public static final class_2248 field_47336 = register("trial_spawner",
            new class_2248(50f).blockEntity().notOpaque());
    /** MAGMA_BLOCK */
    public static final class_2248 field_10092 = register("magma_block",
            new class_2248(0.5f).requiresTool().light(3).noSpawning().color(class_3620.DARK_RED));
    /** DIAMOND_BLOCK */
    public static final class_2248 field_10201 = register("diamond_block",
            new class_2248(5f).requiresTool().color(class_3620.DIAMOND_BLUE));
    /** GOLD_BLOCK */
    public static final class_2248 field_10205 = register("gold_block",
            new class_2248(3f).requiresTool().color(class_3620.GOLD));
    /** EMERALD_BLOCK */
    public static final class_2248 field_10234 = register("emerald_block",
            new class_2248(5f).requiresTool().color(class_3620.EMERALD_GREEN));
    /** NETHERITE_BLOCK */
    public static final class_2248 field_22108 = register("netherite_block",
            new class_2248(50f).requiresTool().color(class_3620.BLACK));
    /** ANCIENT_DEBRIS */
    public static final class_2248 field_22109 = register("ancient_debris",
            new class_2248(30f).requiresTool().color(class_3620.BLACK));
    /** BAMBOO */
    public static final class_2248 field_10211 = register("bamboo",
            new class_2248(1f, class_2741.AGE_1).notOpaque().color(class_3620.DARK_GREEN));
    /** COCOA */
    public static final class_2248 field_10302 = register("cocoa",
            new class_2248(0.2f, class_2741.field_12481, class_2741.AGE_2)
            .notOpaque().height(12).color(class_3620.ORANGE));
    /** KELP */
    public static final class_2248 field_9993 = register("kelp",
            new class_2248(0, class_2741.AGE_25).noCollision().color(class_3620.field_16019));
    /** NETHER_WART */
    public static final class_2248 field_9974 = register("nether_wart",
            new class_2248(0, class_2741.AGE_3).noCollision().color(class_3620.RED));
    /** SWEET_BERRY_BUSH */
    public static final class_2248 field_16999 = register("sweet_berry_bush",
            new class_2248(0, class_2741.AGE_3).noCollision().color(class_3620.DARK_GREEN));
    /** WITHER_ROSE */
    public static final class_2248 field_10606 = register("wither_rose",
            new class_2248(0).noCollision().color(class_3620.DARK_GREEN));
    /** SCAFFOLDING */
    public static final class_2248 field_16492 = register("scaffolding",
            new class_2248(0, class_2741.DISTANCE_0_7, class_2741.field_12508)
            .def(class_2741.DISTANCE_0_7, 7).noCollision().color(class_3620.PALE_YELLOW));
    /** BARREL */
    public static final class_2248 field_16328 = register("barrel",
            new class_2248(2.5f, class_2741.field_12525, class_2741.OPEN).blockEntity().color(class_3620.OAK_TAN));
    /** SMITHING_TABLE */
    public static final class_2248 field_16329 = register("smithing_table",
            new class_2304(2.5f).color(class_3620.OAK_TAN));
    /** FLETCHING_TABLE */
    public static final class_2248 field_16331 = register("fletching_table",
            new class_2304(2.5f).color(class_3620.OAK_TAN));
    /** LECTERN */
    public static final class_2248 field_16330 = register("lectern",
            new class_2248(2.5f, class_2741.field_12481, class_2741.field_12484, class_2741.HAS_BOOK)
            .blockEntity().redstone().notOpaque().color(class_3620.OAK_TAN));
    /** BLAST_FURNACE */
    public static final class_2248 field_16333 = register("blast_furnace",
            new class_2248(3.5f, class_2741.field_12481, class_2741.field_12548)
            .requiresTool().blockEntity().light(13));
    /** SMOKER */
    public static final class_2248 field_16334 = register("smoker",
            new class_2248(3.5f, class_2741.field_12481, class_2741.field_12548)
            .requiresTool().blockEntity().light(13).color(class_3620.SPRUCE_BROWN));
    /** STONECUTTER */
    public static final class_2248 field_16335 = register("stonecutter",
            new class_2248(3.5f, class_2741.field_12481).requiresTool().height(9));
    /** CARTOGRAPHY_TABLE */
    public static final class_2248 field_16336 = register("cartography_table",
            new class_2248(2.5f).color(class_3620.OAK_TAN));
    /** GRINDSTONE */
    public static final class_2248 field_16337 = register("grindstone",
            new class_2248(2f, class_2741.field_12555, class_2741.field_12481)
            .def(class_2741.field_12555, class_2738.field_12471).requiresTool().notOpaque().color(class_3620.IRON_GRAY));
    /** LOOM */
    public static final class_2248 field_10083 = register("loom",
            new class_2248(2.5f, class_2741.field_12481).color(class_3620.OAK_TAN));
    /** CAMPFIRE */
    public static final class_2248 field_17350 = register("campfire",
            new class_2248(2f, class_2741.field_12481, class_2741.field_12548, class_2741.field_12508)
            .def(class_2741.field_12548, true).blockEntity().height(7).light(15).color(class_3620.SPRUCE_BROWN));
    /** SOUL_CAMPFIRE */
    public static final class_2248 field_23860 = register("soul_campfire",
            new class_2248(2f, class_2741.field_12481, class_2741.field_12548, class_2741.field_12508)
            .def(class_2741.field_12548, true).blockEntity().height(7).light(10).color(class_3620.SPRUCE_BROWN));
    /** COMPOSTER */
    public static final class_2248 field_17563 = register("composter",
            new class_2248(0.6f, class_2741.LEVEL_8).notOpaque().color(class_3620.OAK_TAN));
    /** BEE_NEST */
    public static final class_2248 field_20421 = register("bee_nest",
            new class_2248(0.3f, class_2741.field_12481, class_2741.HONEY_LEVEL)
            .blockEntity().color(class_3620.YELLOW));
    /** BEEHIVE */
    public static final class_2248 field_20422 = register("beehive",
            new class_2248(0.6f, class_2741.field_12481, class_2741.HONEY_LEVEL)
            .blockEntity().color(class_3620.OAK_TAN));
    /** RESPAWN_ANCHOR */
    public static final class_2248 field_23152 = register("respawn_anchor",
            new class_2248(50f, class_2741.CHARGES).requiresTool().light(15).color(class_3620.BLACK));
    /** BUDDING_AMETHYST */
    public static final class_2248 field_27160 = register("budding_amethyst",
            new class_2248(1.5f).requiresTool().color(class_3620.PURPLE));
    /** POWDER_SNOW */
    public static final class_2248 field_27879 = register("powder_snow",
            new class_2248(0.25f).noCollision().color(class_3620.WHITE));
    /** POINTED_DRIPSTONE */
    public static final class_2248 field_28048 = register("pointed_dripstone",
            new class_2248(1.5f, class_2741.field_28062, class_2741.field_12508)
            .notOpaque().color(class_3620.DIRT_BROWN));
    /** SHULKER_BOX */
    public static final class_2248 field_10603 = register("shulker_box",
            new class_2480(2f, class_2741.field_12525)
            .def(class_2741.field_12525, class_2350.field_11036).blockEntity().notOpaque().color(class_3620.PURPLE));
    /** ANVIL */
    public static final class_2248 field_10535 = register("anvil",
            new class_2199(5f, class_2741.field_12481).requiresTool().notOpaque().color(class_3620.IRON_GRAY));
    /** BLACK_STAINED_GLASS */
    public static final class_2248 field_9997 = register("black_stained_glass",
            new class_2248(0.3f).notOpaque().noSpawning().drops("").color(class_3620.BLACK));
    /** SKELETON_SKULL */
    public static final class_2248 field_10481 = register("skeleton_skull",
            new class_2248(1f, class_2741.field_12532, class_2741.field_12484)
            .blockEntity().height(8).color(class_3620.field_16008));
    /** PLAYER_HEAD */
    public static final class_2248 field_10432 = register("player_head",
            new class_2248(1f, class_2741.field_12532, class_2741.field_12484)
            .blockEntity().height(8).color(class_3620.field_16008));
    /** SUNFLOWER */
    public static final class_2248 field_10583 = register("sunflower",
            new class_2248(0, class_2741.field_12533)
            .def(class_2741.field_12533, class_2756.field_12607).noCollision().color(class_3620.YELLOW));
    /** LANTERN */
    public static final class_2248 field_16541 = register("lantern",
            new class_2248(3.5f, class_2741.field_16561, class_2741.field_12508)
            .requiresTool().height(9).light(15).color(class_3620.IRON_GRAY));
    /** BASALT */
    public static final class_2248 field_22091 = register("basalt",
            new class_2248(1.25f, class_2741.field_12496)
            .def(class_2741.field_12496, class_2350.class_2351.field_11052).requiresTool().color(class_3620.BLACK));
    /** SOUL_TORCH */
    public static final class_2248 field_22092 = register("soul_torch",
            new class_2248(0).noCollision().light(10).color(class_3620.field_16008));
    /** SOUL_WALL_TORCH */
    public static final class_2248 field_22093 = register("soul_wall_torch",
            new class_2555(0, class_2741.field_12481).noCollision().light(10).color(class_3620.field_16008));
    /** REDSTONE_TORCH */
    public static final class_2248 field_10523 = register("redstone_torch",
            new class_2248(0, class_2741.field_12548)
            .def(class_2741.field_12548, true).noCollision().redstone().light(7).color(class_3620.field_16008));
    /** REDSTONE_WALL_TORCH */
    public static final class_2248 field_10301 = register("redstone_wall_torch",
            new class_2458(0, class_2741.field_12481, class_2741.field_12548)
            .def(class_2741.field_12548, true).noCollision().redstone().light(7).color(class_3620.field_16008));
    /** BLACKSTONE */
    public static final class_2248 field_23869 = register("blackstone",
            new class_2248(1.5f).requiresTool().color(class_3620.BLACK));
    /** TUFF */
    public static final class_2248 field_27165 = register("tuff",
            new class_2248(1.5f).requiresTool().color(class_3620.TERRACOTTA_GRAY));
    /** DEEPSLATE */
    public static final class_2248 field_28888 = register("deepslate",
            new class_2248(3f, class_2741.field_12496)
            .def(class_2741.field_12496, class_2350.class_2351.field_11052).requiresTool().drops("cobbled_deepslate").color(class_3620.DEEPSLATE_GRAY));
    /** COBBLED_DEEPSLATE */
    public static final class_2248 field_29031 = register("cobbled_deepslate",
            new class_2248(3.5f).requiresTool().color(class_3620.DEEPSLATE_GRAY));
    /** MUD */
    public static final class_2248 field_37576 = register("mud",
            new class_2248(0.5f).height(14).color(class_3620.TERRACOTTA_CYAN));
    /** END_STONE */
    public static final class_2248 field_10471 = register("end_stone",
            new class_2248(3f).requiresTool().color(class_3620.PALE_YELLOW));
    /** REDSTONE_BLOCK */
    public static final class_2248 field_10002 = register("redstone_block",
            new class_2248(5f).requiresTool().redstone().color(class_3620.BRIGHT_RED));
    /** GLOWSTONE */
    public static final class_2248 field_10171 = register("glowstone",
            new class_2248(0.3f).light(15).color(class_3620.PALE_YELLOW));

    /** The colours of shulker boxes, wool and dyes. */
    static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray",
            "cyan", "purple", "blue", "brown", "green", "red", "black"};

    // Blocks the jobs need that 002 names by id only: shulker boxes of every colour, the anvils, the ores, logs, stems and
    // planks, melons and pumpkins, and a few building blocks.
    static {
        // Every box here gets the purple map colour and no dye colour, while the game builds each
        // coloured box with its dye and that colour's own map colour.
        for (String c : COLOURS) {
            register(c + "_shulker_box", new class_2480(2f, class_2741.field_12525)
                    .def(class_2741.field_12525, class_2350.field_11036).blockEntity().notOpaque().color(class_3620.PURPLE));
        }
        for (String id : new String[] {"chipped_anvil", "damaged_anvil"}) {
            register(id, new class_2199(5f, class_2741.field_12481).requiresTool().notOpaque().color(class_3620.IRON_GRAY));
        }
        // each ore: what it drops (at least, at most) and the pickaxe tier it needs
        Object[][] ores = {{"coal", "coal", 1, 1, 0}, {"iron", "raw_iron", 1, 1, 1}, {"copper", "raw_copper", 2, 5, 1},
                {"gold", "raw_gold", 1, 1, 2}, {"redstone", "redstone", 4, 5, 2}, {"lapis", "lapis_lazuli", 4, 9, 1},
                {"diamond", "diamond", 1, 1, 2}, {"emerald", "emerald", 1, 1, 2}};
        // Here the drop, its count range and the pickaxe tier sit on the block itself, and the
        // blocks are given no experience drop. In the game, drops come from loot tables, tool
        // tiers come from block tags, and ores also drop experience.
        for (Object[] o : ores) {
            String drop = (String) o[1];
            int min = (Integer) o[2], max = (Integer) o[3], needs = (Integer) o[4];
            // Redstone ores are plain blocks here with no lit property, while the game's redstone
            // ores carry one and light up.
            register(o[0] + "_ore", new class_2248(3f).requiresTool().drops(drop, min, max).needs(needs).color(class_3620.STONE_GRAY));
            register("deepslate_" + o[0] + "_ore", new class_2248(4.5f).requiresTool().drops(drop, min, max).needs(needs)
                    .color(class_3620.DEEPSLATE_GRAY));
        }
        // As with the overworld ores, neither nether ore here is given the experience drop the
        // game's versions have.
        register("nether_quartz_ore", new class_2248(3f).requiresTool().drops("quartz").color(class_3620.DARK_RED));
        register("nether_gold_ore", new class_2248(3f).requiresTool().drops("gold_nugget", 2, 6).color(class_3620.DARK_RED));
        // Logs and planks of all nine woods share the oak map colour here, while in the game each
        // wood has its own colours and a log's top and side colours differ; the logs also get no
        // def for the axis, unlike the stems below, although the game's logs stand upright by
        // default.
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"}) {
            register(wood + "_log", new class_2248(2f, class_2741.field_12496).color(class_3620.OAK_TAN));
            register(wood + "_planks", new class_2248(2f).color(class_3620.OAK_TAN));
        }
        register("crimson_stem", new class_2248(2f, class_2741.field_12496)
                .def(class_2741.field_12496, class_2350.class_2351.field_11052).color(class_3620.DULL_PINK));
        register("warped_stem", new class_2248(2f, class_2741.field_12496)
                .def(class_2741.field_12496, class_2350.class_2351.field_11052).color(class_3620.DARK_AQUA));
        register("melon", new class_2248(1f).drops("melon_slice", 3, 7).color(class_3620.LIME));
        register("pumpkin", new class_2248(1f).color(class_3620.ORANGE));
        register("calcite", new class_2248(0.75f).requiresTool().color(class_3620.TERRACOTTA_WHITE));
        // Obsidian is the only block outside the ore loop that calls needs. The game also requires
        // an iron pickaxe for the diamond, gold and emerald blocks, and a diamond one for the
        // netherite block, ancient debris and the respawn anchor.
        register("obsidian", new class_2248(50f).requiresTool().needs(3).color(class_3620.BLACK));
        register("slime_block", new class_2248(0f).notOpaque().color(class_3620.PALE_GREEN));
        register("white_wool", new class_2248(0.8f).color(class_3620.WHITE));
        // Rails get no properties here, while the game's rail has a shape and a waterlogged
        // property.
        register("rail", new class_2248(0.7f).noCollision().height(2).color(class_3620.field_16008));
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }
}
