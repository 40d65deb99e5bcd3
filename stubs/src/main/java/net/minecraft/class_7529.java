package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/** EditBoxWidget: a multi-line text input that wraps its text. */
public class class_7529 extends class_339 {
    private final class_327 font;
    private final class_2561 placeholder;
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private Consumer<String> changed;

    protected class_7529(class_327 font, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** builder */
    public static Builder method_71507() { return new Builder(); }

    /** setText */
    public void method_44400(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changed != null) changed.accept(this.text);
    }

    /** setChangeListener */
    public void method_44401(Consumer<String> listener) { changed = listener; }
    /** setMaxLength */
    public void method_44402(int max) { maxLength = max; }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters are only appended at the end here; the game's edit box inserts at a cursor,
        // can select text and scrolls once the text outgrows it.
        if (!method_25370() || chr < 32 || text.length() >= maxLength) return false;
        method_44400(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!method_25370()) return false;
        if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE && !text.isEmpty()) {
            method_44400(text.substring(0, text.length() - 1));
            return true;
        }
        if ((input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) && text.length() < maxLength) {
            method_44400(text + "\n");
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x, y, x + w, y + h, 0xFF000000);
        if (text.isEmpty() && placeholder != null) {
            ctx.method_51439(font, placeholder, x + 4, y + 4, 0xFF707070, true);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            do {
                String line = font.method_27523(rest, w - 8);
                if (line.isEmpty() && !rest.isEmpty()) line = rest.substring(0, 1);
                lines.add(line);
                rest = rest.substring(line.length());
            } while (!rest.isEmpty());
        }
        int ly = y + 4;
        for (String line : lines) {
            // Lines past the box's height are dropped here, where the game's edit box scrolls to
            // show them.
            if (ly + 9 > y + h) break;
            ctx.method_51433(font, line, x + 4, ly, 0xFFE0E0E0, true);
            ly += 9;
        }
    }

    /** Builder of an edit box. */
    public static final class Builder {
        private int x, y;
        private class_2561 placeholder;

        /** x */
        public Builder method_71508(int x) { this.x = x; return this; }
        /** y */
        public Builder method_71512(int y) { this.y = y; return this; }
        /** placeholder */
        public Builder method_71510(class_2561 placeholder) { this.placeholder = placeholder; return this; }

        /** build */
        public class_7529 method_71509(class_327 font, int width, int height, class_2561 message) {
            return new class_7529(font, x, y, width, height, placeholder, message);
        }
    }
}
