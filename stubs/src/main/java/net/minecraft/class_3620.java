package net.minecraft;

/** MapColor: the colour a block shows on maps. Public: the two 002 names; the rest are those the stand-in's blocks use. */
public final class class_3620 {
    /** CLEAR */
    public static final class_3620 field_16008 = new class_3620(0);
    /** WATER_BLUE */
    public static final class_3620 field_16019 = new class_3620(0x4040FF);

    static final class_3620 PALE_GREEN = new class_3620(0x7FB238);
    static final class_3620 PALE_YELLOW = new class_3620(0xF7E9A3);
    static final class_3620 BRIGHT_RED = new class_3620(0xFF0000);
    static final class_3620 IRON_GRAY = new class_3620(0xA7A7A7);
    static final class_3620 DARK_GREEN = new class_3620(0x007C00);
    static final class_3620 WHITE = new class_3620(0xFFFFFF);
    static final class_3620 DIRT_BROWN = new class_3620(0x976D4D);
    static final class_3620 STONE_GRAY = new class_3620(0x707070);
    static final class_3620 OAK_TAN = new class_3620(0x8F7740);
    static final class_3620 OFF_WHITE = new class_3620(0xFFFCF5);
    static final class_3620 ORANGE = new class_3620(0xD87F33);
    static final class_3620 YELLOW = new class_3620(0xE5E533);
    static final class_3620 GRAY = new class_3620(0x4C4C4C);
    static final class_3620 PURPLE = new class_3620(0x7F3FB2);
    static final class_3620 RED = new class_3620(0x993333);
    static final class_3620 BLACK = new class_3620(0x191919);
    static final class_3620 GOLD = new class_3620(0xFAEE4D);
    static final class_3620 DIAMOND_BLUE = new class_3620(0x5CDBD5);
    static final class_3620 EMERALD_GREEN = new class_3620(0x00D93A);
    static final class_3620 SPRUCE_BROWN = new class_3620(0x815631);
    static final class_3620 DARK_RED = new class_3620(0x700200);
    static final class_3620 TERRACOTTA_CYAN = new class_3620(0x575C5C);
    static final class_3620 TERRACOTTA_GRAY = new class_3620(0x392923);
    static final class_3620 DEEPSLATE_GRAY = new class_3620(0x646464);
    static final class_3620 LIME = new class_3620(0x7FCC19);
    static final class_3620 TERRACOTTA_WHITE = new class_3620(0xD1B1A1);
    static final class_3620 DULL_PINK = new class_3620(0x943F61);
    static final class_3620 DARK_AQUA = new class_3620(0x3A8E8C);

    /** color: 0xRRGGBB */
    public final int field_16011;

    /**
     * Only the colour is kept, unlike the game's MapColor, which also has an id, the index that
     * map data stores, and gives shaded variants for rendering.
     */
    private class_3620(int color) {
        this.field_16011 = color;
    }
}
