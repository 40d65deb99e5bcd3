package net.minecraft;

/** TextColor: an RGB colour of a text. */
public record class_5251(int rgb) {
    /** fromRgb */
    public static class_5251 method_27717(int rgb) { return new class_5251(rgb & 0xFFFFFF); }

    /** getRgb */
    public int method_27716() { return rgb; }
}
