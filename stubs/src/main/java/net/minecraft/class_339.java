/*
 * Widgets here play no sound when clicked; Minecraft plays the button press sound before it runs
 * onClick.
 */
package net.minecraft;

/** ClickableWidget: a widget with a message, that can be hovered, focused and clicked. */
public abstract class class_339 implements class_4068, class_364, class_8021 {
    private int x, y, width, height;
    private class_2561 message;
    private boolean focused;
    private class_7919 tooltip;
    private float alpha = 1f;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
    @Override public int method_25368() { return width; }
    @Override public int method_25364() { return height; }
    @Override public void method_46421(int x) { this.x = x; }
    @Override public void method_46419(int y) { this.y = y; }

    /** setWidth */
    public void method_25358(int width) { this.width = width; }
    /** getMessage */
    public class_2561 method_25369() { return message; }
    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }
    /** setAlpha: how opaque the widget is drawn */
    public void method_25350(float alpha) { this.alpha = alpha; }

    /** The colour with its alpha scaled by the widget's alpha. */
    protected int standinFade(int argb) {
        return Math.round((argb >>> 24) * alpha) << 24 | (argb & 0xFFFFFF);
    }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    @Override
    public boolean method_25405(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        renderWidget(context, mouseX, mouseY, delta);
        if (tooltip != null && method_25405(mouseX, mouseY)) {
            context.method_64038(class_310.method_1551().field_1772, java.util.List.of(tooltip.text()), java.util.Optional.empty(), mouseX, mouseY);
        }
    }

    /** Draws the widget itself. */
    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        onClick(click, doubled);
        return true;
    }

    /** What a left click on the widget does. */
    protected void onClick(class_11909 click, boolean doubled) {
    }
}
