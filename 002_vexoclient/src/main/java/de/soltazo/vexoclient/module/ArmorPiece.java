/*
 * Renders one equipment slot's item as a HUD box with its icon, stack count and durability text,
 * while every display setting is read live from the owning ArmorStatus. drawContent fetches the
 * stack, sizes the box through baseWidth, draws the icon and count, then the text tinted by
 * textColor. baseWidth uses the same stack and text helpers, so the measured width matches what is
 * drawn. In the HUD editor an empty slot gets a placeholder item so the box stays visible.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * A single equipment slot on the HUD. Its settings (mode, icons, colors, size,
 * background) come from the parent {@link ArmorStatus}.
 */
final class ArmorPiece extends Module {

    private final ArmorStatus owner;
    private final class_1304 slot;

    /**
     * Starts disabled; ArmorStatus.tick sets enabled, scale and background on every piece each
     * tick.
     */
    ArmorPiece(ArmorStatus owner, String id, String name, class_1304 slot, int x, int y) {
        super(id, name, false, x, y);
        this.owner = owner;
        this.slot = slot;
        // Controlled by ArmorStatus.
        this.hidden = true;
    }

    class_1304 slot() {
        return slot;
    }

    /**
     * The enabled state is recomputed from the owner on every tick, so it is not saved for this
     * piece.
     */
    @Override
    public boolean persistEnabled() {
        return false;
    }

    @Override
    protected int style() {
        return 0;
    }

    private class_1799 stack(class_310 mc) {
        class_1799 held = mc.field_1724 == null ? class_1799.field_8037 : mc.field_1724.method_6118(slot);
        if (held.method_7960() && mc.field_1755 instanceof HudEditorScreen) {
            // Empty slots show a placeholder item in the HUD editor,
            // otherwise the piece would disappear while positioning.
            class_1792 ph;
            switch (slot) {
                case field_6169 -> ph = class_1802.field_8805;
                case field_6174 -> ph = class_1802.field_8058;
                case field_6172 -> ph = class_1802.field_8348;
                case field_6166 -> ph = class_1802.field_8285;
                case field_6173 -> ph = class_1802.field_8802;
                default -> ph = class_1802.field_8255;
            }
            return new class_1799(ph);
        }
        return held;
    }

    private String text(class_1799 stack) {
        // Items without durability show only a count such as x16. The text is empty when icons are
        // on, because drawCount then draws the number, or when the count is 1.
        if (!stack.method_7963()) return owner.icons || stack.method_7947() <= 1 ? "" : "x" + stack.method_7947();
        int max = stack.method_7936();
        int remaining = max - stack.method_7919();
        // The percentage is rounded but never drops below 1 while any durability remains. For
        // example, 2 of 500 left gives 0.4, which rounds to 0 and is raised to 1%.
        int pct = remaining <= 0 ? 0 : Math.max(1, Math.round(remaining * 100f / max));
        // Mode 1 shows, for example, 120 / 240, mode 2 appends (50%), and any other value shows
        // only the percentage.
        return switch (owner.mode) {
            case 1 -> remaining + " / " + max;
            case 2 -> remaining + " / " + max + " (" + pct + "%)";
            default -> pct + "%";
        };
    }

    private int textColor(class_1799 stack) {
        if (!owner.colorByDurability || !stack.method_7963()) return 0xFFFFFFFF;
        // The fraction left is clamped to 0..1. Above one half, red rises as it falls; below one
        // half, green fades out, with blue fixed at 0x20. For example, f = 0.75 gives r 128 and g
        // 255, and f = 0.25 gives r 255 and g 128.
        float f = Math.max(0f, Math.min(1f, (stack.method_7936() - stack.method_7919()) / (float) stack.method_7936()));
        int r = f > 0.5f ? Math.round(255 * (1f - f) * 2f) : 255;
        int g = f > 0.5f ? 255 : Math.round(255 * f * 2f);
        return 0xFF000000 | (r << 16) | (g << 8) | 0x20;
    }

    @Override
    public int baseWidth(class_310 mc) {
        class_1799 stack = stack(mc);
        String t = text(stack);
        // The icon takes 18 px and the text its measured width, plus 4 px of padding.
        return (owner.icons ? 18 : 0) + (t.isEmpty() ? 0 : VexoUI.tw(mc.field_1772, t)) + 4;
    }

    @Override
    public int baseHeight(class_310 mc) {
        return 16;
    }

    private void drawCount(class_332 context, class_310 mc, class_1799 stack) {
        if (stack.method_7947() <= 1) return;
        String c = String.valueOf(stack.method_7947());
        float s = 0.7f;
        Matrix3x2fStack m = context.method_51448();
        m.pushMatrix();
        // At scale 0.7 the count is right-aligned to x 18, and its 8 px line height becomes 5.6
        // px, so the text ends at y 17 over the icon's lower corner.
        m.translate(18f - VexoUI.tw(mc.field_1772, c) * s, 17f - 8f * s);
        m.scale(s, s);
        VexoUI.t(context, mc.field_1772, c, 0, 0, 0xFFFFFFFF);
        m.popMatrix();
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        class_1799 stack = stack(mc);
        // Empty slots draw nothing outside the HUD editor, because stack() only swaps in a
        // placeholder there.
        if (stack.method_7960()) {
            return;
        }
        drawBox(context, baseWidth(mc), baseHeight(mc));
        int tx = 2;
        if (owner.icons) {
            context.method_51427(stack, 1, 0);
            drawCount(context, mc, stack);
            // The text starts after the 18 px icon plus padding, at x 20 instead of 2.
            tx = 20;
        }
        String t = text(stack);
        if (!t.isEmpty()) {
            VexoUI.t(context, mc.field_1772, t, tx, 4, textColor(stack));
        }
    }
}
