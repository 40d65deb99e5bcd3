/*
 * Draws flat filled rectangles with centred text, unlike the game's button, which draws textured
 * sprites.
 */
package net.minecraft;

/** ButtonWidget: a button that runs its action when clicked or when Enter is pressed on it. */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** onPress */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        method_25306();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (field_22763 && field_22764 && method_25370()
                && (input.comp_4795() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || input.comp_4795() == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE)) {
            method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 ctx, int mouseX, int mouseY, float delta) {
        boolean hover = method_25405(mouseX, mouseY) && field_22763;
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        ctx.method_25294(x, y, x + w, y + h, standinFade(hover ? 0xFFA0A0A0 : 0xFF000000));
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, standinFade(field_22763 ? (hover ? 0xFF8A8AA8 : 0xFF6B6B6B) : 0xFF3A3A3A));
        class_327 font = class_310.method_1551().field_1772;
        ctx.method_27534(font, method_25369(), x + w / 2, y + (h - 8) / 2, standinFade(field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0));
    }

    /** PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;
        private class_7919 tooltip;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** tooltip */
        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            class_4185 b = new class_4185(x, y, width, height, message, onPress);
            b.method_47400(tooltip);
            return b;
        }
    }
}
