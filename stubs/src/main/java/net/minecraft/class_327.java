package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** TextRenderer: measures and cuts text in the game's 9 px line font (Java2D's sans serif here). */
public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    private final Font plain = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final Font bold = plain.deriveFont(Font.BOLD);
    private final FontMetrics plainMetrics, boldMetrics;

    public class_327() {
        var g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        plainMetrics = g.getFontMetrics(plain);
        boldMetrics = g.getFontMetrics(bold);
        g.dispose();
    }

    Font awtFont(class_2583 style) { return style.method_10984() ? bold : plain; }

    int width(int codePoint, class_2583 style) {
        return (style.method_10984() ? boldMetrics : plainMetrics).charWidth(codePoint);
    }

    /** getWidth(String); a '§' code and the character after it take no room, a bold one widens what follows */
    public int method_1727(String text) {
        return method_30880(class_2561.method_43470(text).method_30937());
    }

    /** getWidth(Text) */
    public int method_27525(class_2561 text) {
        return method_30880(text.method_30937());
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        int[] w = {0};
        text.accept((i, style, cp) -> {
            w[0] += width(cp, style);
            return true;
        });
        return w[0];
    }

    /** trimToWidth(String, width); a '§' code takes no room */
    public String method_27523(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') { i++; continue; }
            // Widths always come from the plain font, so a § bold code does not widen the
            // characters after it. Minecraft's TextRenderer applies each code's style while it
            // measures.
            w += plainMetrics.charWidth(text.charAt(i));
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** trimToWidth(Text, width): the text's characters that fit, with their styles */
    public class_2561 method_1714(class_2561 text, int maxWidth) {
        class_5250 out = class_2561.method_43473();
        int[] w = {0};
        text.method_27658((style, part) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < part.length(); i++) {
                w[0] += width(part.charAt(i), style);
                if (w[0] > maxWidth) {
                    out.method_10852(class_2561.method_43470(sb.toString()).method_10862(style));
                    return java.util.Optional.of(Boolean.TRUE);
                }
                sb.append(part.charAt(i));
            }
            out.method_10852(class_2561.method_43470(sb.toString()).method_10862(style));
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** getTextHandler */
    public class_5225 method_27527() {
        return new class_5225(this);
    }

    /** TextLayerType */
    public enum class_6415 {
        field_33993, field_33994
    }
}
