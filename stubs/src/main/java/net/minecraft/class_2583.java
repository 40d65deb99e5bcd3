package net.minecraft;

/** Style: colour, bold, underline, click and hover events and font of a text; null leaves a value to the parent. */
public final class class_2583 {
    /**
     * Style has no equals or hashCode here, so two styles with the same values are equal only when
     * they are one object; Minecraft's Style compares by value.
     */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold, underlined;
    private final class_2558 click;
    private final class_2568 hover;
    private final class_11719 font;

    private class_2583(class_5251 color, Boolean bold, Boolean underlined, class_2558 click,
            class_2568 hover, class_11719 font) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.click = click;
        this.hover = hover;
        this.font = font;
    }

    /** getColor */
    public class_5251 method_10973() { return color; }
    /** isBold */
    public boolean method_10984() { return Boolean.TRUE.equals(bold); }
    /** isUnderlined */
    public boolean method_10965() { return Boolean.TRUE.equals(underlined); }
    /** getClickEvent */
    public class_2558 method_10970() { return click; }
    /** getFont */
    public class_11719 method_27708() { return font; }

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, underlined, click, hover, font); }
    /** withColor(Formatting) */
    public class_2583 method_10977(class_124 f) { return f == null ? method_27703(null) : method_27707(f); }
    /** withColor(rgb) */
    public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }
    /** withBold */
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, underlined, click, hover, font); }
    /** withUnderline */
    public class_2583 method_30938(Boolean u) { return new class_2583(color, bold, u, click, hover, font); }
    /** withClickEvent */
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, underlined, e, hover, font); }
    /** withHoverEvent */
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, underlined, click, e, font); }
    /** withFont */
    public class_2583 method_27704(class_11719 f) { return new class_2583(color, bold, underlined, click, hover, f); }

    /** withFormatting: a colour formatting sets the colour, a modifier switches it on */
    public class_2583 method_27707(class_124 f) {
        return switch (f) {
            case field_1067 -> method_10982(true);
            case field_1073 -> method_30938(true);
            case field_1070 -> field_24360;
            default -> f.method_532() == null ? this : method_27703(class_5251.method_27717(f.method_532()));
        };
    }

    /** withParent: what this style leaves open comes from the parent */
    public class_2583 method_27702(class_2583 p) {
        if (this == field_24360) return p;
        if (p == field_24360) return this;
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold,
                underlined != null ? underlined : p.underlined,
                click != null ? click : p.click, hover != null ? hover : p.hover, font != null ? font : p.font);
    }
}
