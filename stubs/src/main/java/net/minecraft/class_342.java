/*
 * Edits one line of text with fewer keys than Minecraft has: Ctrl+C and Ctrl+X do nothing, and no
 * key moves by words.
 */
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

/** TextFieldWidget: a one-line text input; Ctrl+A selects all, Ctrl+V pastes the clipboard over the selection. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    /** selectionEnd: the selection runs from it to the cursor (none when equal) */
    private int selectionEnd;
    private boolean drawsBackground = true;
    private Consumer<String> changed;
    private Predicate<String> predicate = s -> true;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setText */
    public void method_1852(String text) {
        if (!predicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = selectionEnd = this.text.length();
        if (changed != null) changed.accept(this.text);
    }

    /** getText */
    public String method_1882() { return text; }
    /** getCursor */
    public int method_1881() { return cursor; }
    /** setDrawsBackground */
    public void method_1858(boolean draws) { drawsBackground = draws; }
    /** setChangedListener */
    public void method_1863(Consumer<String> listener) { changed = listener; }
    /** setTextPredicate */
    public void method_1890(Predicate<String> p) { predicate = p; }
    /** setPlaceholder */
    public void method_47404(class_2561 p) { placeholder = p; }

    /** setMaxLength */
    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) method_1852(text.substring(0, max));
    }

    private void edit(String next, int nextCursor) {
        if (next.length() > maxLength || !predicate.test(next)) return;
        text = next;
        cursor = selectionEnd = Math.max(0, Math.min(nextCursor, text.length()));
        if (changed != null) changed.accept(text);
    }

    /** write: the text in place of the selection, without the characters a field refuses, cut to what fits */
    public void method_1867(String insert) {
        int a = Math.min(cursor, selectionEnd), b = Math.max(cursor, selectionEnd);
        String clean = insert.codePoints().filter(c -> c >= 32 && c != 127 && c != '\u00a7')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - text.length() + (b - a);
        if (room <= 0 && a == b) return;
        if (clean.length() > room) clean = clean.substring(0, Math.max(0, room));
        edit(text.substring(0, a) + clean + text.substring(b), a + clean.length());
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763 || chr < 32 || chr == 127) return false;
        method_1867(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!method_25370() || !field_22763) return false;
        if (input.standinCtrl() && input.comp_4795() == GLFW.GLFW_KEY_A) {
            cursor = text.length();
            selectionEnd = 0;
            return true;
        }
        if (input.standinCtrl() && input.comp_4795() == GLFW.GLFW_KEY_V) {
            method_1867(class_310.method_1551().field_1774.method_1460());
            return true;
        }
        switch (input.comp_4795()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor != selectionEnd) method_1867("");
                else if (cursor > 0) edit(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor != selectionEnd) method_1867("");
                else if (cursor < text.length()) edit(text.substring(0, cursor) + text.substring(cursor + 1), cursor);
            }
            // Shift does not extend the selection; every arrow key collapses the selection to the
            // cursor, which Minecraft does only when Shift is not held.
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false;
            }
        }
        selectionEnd = cursor;
        return true;
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        // A click always puts the cursor at the end, where Minecraft puts it at the character
        // under the mouse.
        cursor = selectionEnd = text.length();
    }

    @Override
    protected void renderWidget(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        if (drawsBackground) {
            ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            ctx.method_25294(x, y, x + w, y + h, 0xFF000000);
        }
        int tx = drawsBackground ? x + 4 : x, ty = drawsBackground ? y + (h - 8) / 2 : y;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            ctx.method_51439(font, placeholder, tx, ty, 0xFF707070, true);
        } else {
            ctx.method_51433(font, text, tx, ty, 0xFFE0E0E0, true);
        }
        if (method_25370() && cursor != selectionEnd) {
            int sx = tx + font.method_1727(text.substring(0, Math.min(cursor, selectionEnd)));
            ctx.method_25294(sx, ty - 1, tx + font.method_1727(text.substring(0, Math.max(cursor, selectionEnd))), ty + 9, 0x800000FF);
        }
        if (method_25370() && (System.currentTimeMillis() / 500) % 2 == 0) {
            int cx = tx + font.method_1727(text.substring(0, cursor));
            ctx.method_25294(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
