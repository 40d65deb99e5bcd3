package net.minecraft;

/** StatusEffect: a kind of effect (night vision, ...) with its colour. */
public class class_1291 {
    private final int color;

    class_1291(int color) { this.color = color; }

    /** getColor: 0xRRGGBB */
    public int method_5556() { return color; }

    /** getTranslationKey: effect.minecraft.night_vision */
    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return "effect." + id.method_12836() + "." + id.method_12832();
    }

    /** getName */
    public class_2561 method_5560() { return class_2561.method_43471(method_5567()); }
}
