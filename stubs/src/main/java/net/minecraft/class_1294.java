package net.minecraft;

/** StatusEffects: the effects 002 names, as registry entries. */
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
    /** ABSORPTION */
    public static final class_6880<class_1291> field_5898 = register("absorption", 0x2552A5);
    /** FIRE_RESISTANCE */
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", 0xFF9900);

    private static class_6880<class_1291> register(String id, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60655("minecraft", id), new class_1291(color));
    }
}
