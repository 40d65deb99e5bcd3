package net.minecraft;

/** TextHandler: exact (fractional) widths of text. */
public class class_5225 {
    private final class_327 font;

    class_5225(class_327 font) {
        this.font = font;
    }

    /** getWidth(Text) */
    public float method_27488(class_2561 text) { return font.method_27525(text); }

    /** getWidth(OrderedText) */
    public float method_30875(class_5481 text) { return font.method_30880(text); }
}
