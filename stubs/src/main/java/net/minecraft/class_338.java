/*
 * Keeps and draws chat lines at a fixed 320-pixel width and fixed line counts, where Minecraft
 * takes the chat width, height and scale from the options.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ChatHud: the chat messages (newest first) and their lines wrapped to the chat width. It draws
 * the newest lines, fading 10 s after they came, and while the chat screen is open all that fit.
 */
public class class_338 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ChatHud");
    private static final int WIDTH = 320;
    private static final int LINE_HEIGHT = 9;

    private final class_310 client;
    /** messages */
    private final List<class_303> field_2061 = new ArrayList<>();
    /** visibleMessages */
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    private int ticks() {
        return client.field_1705 == null ? 0 : client.field_1705.method_1738();
    }

    /** addMessage(Text) */
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    /** addMessage(Text, signature, indicator) */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        // The signature and indicator are dropped, so no indicator bar is drawn beside the message
        // as it is in Minecraft.
        class_303 line = new class_303(ticks(), message);
        LOGGER.info("[CHAT] {}", message.getString());
        method_1815(line);
        method_58744(line);
    }

    /** addVisibleMessage: wraps the message; its lines go in front, the last (endOfEntry) first */
    private void method_1815(class_303 line) {
        List<class_5481> lines = wrap(line.comp_893());
        for (int i = 0; i < lines.size(); i++) {
            field_2064.add(0, new class_303.class_7590(line.comp_892(), lines.get(i), i == lines.size() - 1));
        }
        while (field_2064.size() > 100) field_2064.remove(field_2064.size() - 1);
    }

    /** addMessage(ChatHudLine) */
    private void method_58744(class_303 line) {
        field_2061.add(0, line);
        while (field_2061.size() > 100) field_2061.remove(field_2061.size() - 1);
    }

    /** clear */
    public void method_1808(boolean clearHistory) {
        // The argument is ignored, while Minecraft also clears the sent-message history when it is
        // true.
        field_2064.clear();
        field_2061.clear();
    }

    private record Glyph(class_2583 style, int codePoint, int width) {
    }

    /** The message's lines, each at most the chat's width, broken after a space where there is one. */
    private List<class_5481> wrap(class_2561 message) {
        class_327 font = client.field_1772;
        List<Glyph> glyphs = new ArrayList<>();
        message.method_30937().accept((index, style, cp) -> {
            glyphs.add(new Glyph(style, cp, cp == '\n' ? 0 : font.method_30880(class_5481.method_30741(cp, style))));
            return true;
        });
        List<class_5481> out = new ArrayList<>();
        int start = 0, width = 0, lastSpace = -1;
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            if (g.codePoint() == '\n') {
                out.add(line(glyphs.subList(start, i)));
                start = i + 1;
                width = 0;
                lastSpace = -1;
                continue;
            }
            if (width + g.width() > WIDTH && i > start) {
                int end = lastSpace > start ? lastSpace + 1 : i;
                out.add(line(glyphs.subList(start, end)));
                start = end;
                width = 0;
                for (int j = start; j < i; j++) width += glyphs.get(j).width();
                lastSpace = -1;
            }
            if (g.codePoint() == ' ') lastSpace = i;
            width += g.width();
        }
        out.add(line(glyphs.subList(start, glyphs.size())));
        return out;
    }

    private static class_5481 line(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return visitor -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!visitor.accept(i, copy.get(i).style(), copy.get(i).codePoint())) return false;
            }
            return true;
        };
    }

    /** render: the lines above the bottom left corner; focused while the chat screen is open */
    public void method_1805(class_332 ctx, int currentTick, boolean focused) {
        class_327 font = client.field_1772;
        int bottom = ctx.method_51443() - 40;
        int max = focused ? 20 : 10;
        for (int i = 0; i < field_2064.size() && i < max; i++) {
            class_303.class_7590 line = field_2064.get(i);
            double opacity = focused ? 1.0 : fade(currentTick - line.comp_895());
            if (opacity <= 0.01) continue;
            int y = bottom - i * LINE_HEIGHT;
            ctx.method_25294(0, y - LINE_HEIGHT, WIDTH + 8, y, (int) (opacity * 128) << 24);
            ctx.method_51430(font, line.comp_896(), 4, y - 8, (int) (opacity * 255) << 24 | 0xFFFFFF, true);
        }
    }

    /** getTextStyleAt: the style of the chat character under the mouse while the chat screen is open, or null */
    public class_2583 method_1816(double x, double y) {
        int line = (int) ((client.method_22683().method_4502() - 40 - y) / LINE_HEIGHT);
        if (y > client.method_22683().method_4502() - 40 || line < 0 || line >= Math.min(20, field_2064.size())) return null;
        int[] pen = {4};
        class_2583[] hit = {null};
        field_2064.get(line).comp_896().accept((i, style, cp) -> {
            pen[0] += client.field_1772.width(cp, style);
            if (x < pen[0]) {
                hit[0] = style;
                return false;
            }
            return true;
        });
        return hit[0];
    }

    /** Full for 9 s, then gone within the 10th. */
    private static double fade(int age) {
        double d = Math.max(0.0, Math.min(1.0, (1.0 - age / 200.0) * 10.0));
        return d * d;
    }
}
