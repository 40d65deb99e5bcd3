package net.minecraft;

/** EntityAttribute: a numeric property of living entities (armor, speed, ...) with its default value. */
public class class_1320 {
    private final String translationKey;
    private final double fallback;

    class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    /** getDefaultValue */
    public double method_6169() { return fallback; }

    /** getTranslationKey */
    public String method_26830() { return translationKey; }
}
