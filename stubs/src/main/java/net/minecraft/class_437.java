/*
 * Routes keys and the mouse much as the game's Screen does, but its backgrounds and focus movement
 * are simpler.
 */
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.lwjgl.glfw.GLFW;

/** Screen: a full-window menu with child widgets that get the mouse and keys. */
public class class_437 implements class_4068, class_364 {
    protected final class_2561 title;
    /** client */
    public class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    public class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(client, width, height): lays the screen out anew for this size, as the game does on open and resize */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        ScreenEvents.reset(this);
        clearChildren();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init: adds the widgets */
    protected void method_25426() {
    }

    /** clearAndInit */
    public void method_41843() {
        clearChildren();
        method_25426();
    }

    private void clearChildren() {
        children.clear();
        drawables.clear();
        focused = null;
    }

    /** getTitle */
    public class_2561 method_25440() { return title; }

    /** addDrawableChild */
    public <T extends class_364> T method_37063(T child) {
        if (child instanceof class_4068 d) drawables.add(d);
        children.add(child);
        return child;
    }

    /** remove */
    public void method_37066(class_364 child) {
        children.remove(child);
        if (child instanceof class_4068 d) drawables.remove(d);
        if (focused == child) focused = null;
    }

    /** children */
    public List<class_364> method_25396() { return children; }

    /** setFocused(element) */
    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    /** setInitialFocus */
    public void method_48265(class_364 element) { method_25395(element); }

    /** tick */
    public void method_25393() { }

    /** removed */
    public void method_25432() { }

    /** shouldPause */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** filesDragged */
    public void method_29638(List<Path> paths) { }

    /** renderBackground: dims the world behind the screen, or a dark menu backdrop outside a world */
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Uses a plain gradient or a solid fill, unlike the game, which also blurs the world and
        // shows a panorama outside one.
        if (field_22787 != null && field_22787.field_1687 != null) {
            ctx.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
        } else {
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFF1B1B24);
        }
    }

    /** render: the drawn children */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                if (click.method_74245() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(click);
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        return focused != null && dragging && click.method_74245() == 0 && focused.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.method_74231() && method_25422()) {
            method_25419();
            return true;
        }
        if (focused != null && focused.method_25404(input)) return true;
        // Tab only moves forward, wrapping to the first widget, whereas the game also moves back
        // on Shift+Tab and moves focus with the arrow keys.
        if (input.comp_4795() == GLFW.GLFW_KEY_TAB) {
            List<class_364> order = children.stream().filter(c -> c instanceof class_339 w && w.field_22764 && w.field_22763).toList();
            if (!order.isEmpty()) {
                int i = order.indexOf(focused);
                method_25395(order.get((i + 1) % order.size()));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
