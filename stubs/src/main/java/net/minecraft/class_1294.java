package net.minecraft;

/** StatusEffects: the game's effects as registry entries, with their colours; those 002 names or the game's totem and golden apples give as constants. */
public final class class_1294 {
    private class_1294() {}

    /** NIGHT_VISION */
    public static final class_6880<class_1291> field_5925 = register("night_vision", 0xC2FF66);
    /** BLINDNESS */
    public static final class_6880<class_1291> field_5919 = register("blindness", 0x1F1F23);
    /** DARKNESS */
    public static final class_6880<class_1291> field_38092 = register("darkness", 0x292721);
    /** REGENERATION */
    public static final class_6880<class_1291> field_5924 = register("regeneration", 0xCD5CAB);
    /** RESISTANCE */
    public static final class_6880<class_1291> field_5907 = register("resistance", 0x9146F0);
    /** ABSORPTION */
    public static final class_6880<class_1291> field_5898 = register("absorption", 0x2552A5);
    /** FIRE_RESISTANCE */
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", 0xFF9900);

    static {
        // Ids listed here are only registered and get no constant, while the game's StatusEffects
        // has a constant for each effect. The fields above are set up first, so the check skips
        // their ids.
        Object[][] effects = {{"speed", 0x33EBFF}, {"slowness", 0x8BAFE0}, {"haste", 0xD9C043}, {"mining_fatigue", 0x4A4217},
                {"strength", 0xFFC700}, {"instant_health", 0xF82423}, {"instant_damage", 0xA9656A}, {"jump_boost", 0xFDFF84},
                {"nausea", 0x551D4A}, {"regeneration", 0xCD5CAB}, {"resistance", 0x9146F0}, {"fire_resistance", 0xFF9900},
                {"water_breathing", 0x98DAC0}, {"invisibility", 0xF6F6F6}, {"hunger", 0x587653}, {"weakness", 0x484D48},
                {"poison", 0x87A363}, {"wither", 0x736156}, {"health_boost", 0xF87D23}, {"absorption", 0x2552A5},
                {"saturation", 0xF82423}, {"glowing", 0x94A061}, {"levitation", 0xCEFFFF}, {"luck", 0x59C106},
                {"unluck", 0xC0A44D}, {"slow_falling", 0xF3CFB9}, {"conduit_power", 0x1DC2D1}, {"dolphins_grace", 0x88A3BE},
                {"bad_omen", 0x0B6138}, {"hero_of_the_village", 0x44FF44}, {"trial_omen", 0x16A6A6}, {"raid_omen", 0xDE4058},
                {"wind_charged", 0xBDC9FF}, {"weaving", 0x78695A}, {"oozing", 0x99FFA3}, {"infested", 0x8C9B8C}};
        for (Object[] e : effects) {
            if (!class_7923.field_41174.method_10250(class_2960.method_60655("minecraft", (String) e[0]))) register((String) e[0], (Integer) e[1]);
        }
    }

    private static class_6880<class_1291> register(String id, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60655("minecraft", id), new class_1291(color));
    }
}
