/*
 * Draws a smoothed charge bar for a held bow, crossbow or trident, with a left label (percent,
 * "Voll" or "Geladen") and an optional arrow count. drawContent works out a target fill from the
 * item's use time, then eases the stored fields shown and appear toward it using real frame time.
 * The box either follows the module position or is re-anchored under the crosshair. In the HUD
 * editor a preview is forced so the box stays visible.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Charge gauge for bow, crossbow and trident with optional percentage and
 * arrow count. Sits under the crosshair or can be moved freely in the HUD
 * editor.
 */
public final class BowCharge extends Module {
    private boolean underCrosshair = true;
    private boolean arrows = true;
    private boolean percent = true;
    private boolean onlyWhileUsing = false;
    /**
     * Displayed fill (0..1) and fade-in level (0..1), both eased each frame; lastFrame holds the
     * previous nanoTime used for that easing.
     */
    private float shown;
    private float appear;
    private long lastFrame = System.nanoTime();
    /**
     * Cached arrow total, refreshed when the wall-clock time reaches nextCount.
     */
    private int arrowCount;
    private long nextCount;

    private static final int W = 74;
    private static final int H = 22;

    BowCharge() {
        super("bowcharge", "Bogen-Ladeanzeige", false, 200, 140);
        addSetting(Setting.toggle("center", "Unter dem Fadenkreuz", () -> underCrosshair, v -> underCrosshair = v)
                .tip("Aus = frei verschiebbar im HUD-Editor."));
        addSetting(Setting.toggle("percent", "Prozent anzeigen", () -> percent, v -> percent = v));
        addSetting(Setting.toggle("arrows", "Pfeile zählen", () -> arrows, v -> arrows = v));
        addSetting(Setting.toggle("only", "Nur beim Spannen", () -> onlyWhileUsing, v -> onlyWhileUsing = v)
                .tip("Aus = mit Bogen/Armbrust in der Hand immer sichtbar."));
    }

    @Override protected int style() { return 4; }
    @Override public int baseWidth(class_310 mc) { return W; }
    @Override public int baseHeight(class_310 mc) { return H; }

    private static boolean ranged(class_1799 s) {
        return s.method_31574(class_1802.field_8102) || s.method_31574(class_1802.field_8399) || s.method_31574(class_1802.field_8547);
    }

    private int countArrows(class_1657 p) {
        int n = 0;
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8107) || s.method_31574(class_1802.field_8236) || s.method_31574(class_1802.field_8087)) n += s.method_7947();
        }
        return n;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        class_1657 p = mc.field_1724;
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        float target = 0;
        boolean has = false;
        boolean crossbowLoaded = false;
        class_1799 held = class_1799.field_8037;
        if (p != null) {
            held = p.method_6047();
            if (!ranged(held)) held = p.method_6079();
            if (ranged(held)) {
                // Holding a ranged item shows the gauge at rest unless onlyWhileUsing is set;
                // actually drawing the weapon always shows it.
                has = !onlyWhileUsing;
                // A loaded crossbow reads as full (target 1), which later picks the blue fill and
                // the "Geladen" label.
                if (held.method_31574(class_1802.field_8399) && class_1764.method_7781(held)) {
                    crossbowLoaded = true;
                    target = 1f;
                }
                if (p.method_6115() && ranged(p.method_6030())) {
                    has = true;
                    int t = p.method_6048();
                    class_1799 useStack = p.method_6030();
                    if (useStack.method_31574(class_1802.field_8102)) {
                        // Bow pull curve from use ticks: t=10 gives f=0.5 and (0.25+1)/3 ≈ 0.42,
                        // and t=20 reaches exactly 1. A crossbow fills linearly over 25 ticks and
                        // a trident over 10.
                        float f = t / 20f;
                        target = Math.min(1f, (f * f + f * 2f) / 3f);
                    } else if (useStack.method_31574(class_1802.field_8399)) {
                        target = Math.min(1f, t / 25f);
                    } else {
                        target = Math.min(1f, t / 10f);
                    }
                }
            }
            long now = System.currentTimeMillis();
            // Rescans the whole inventory at most every 500 ms rather than every frame.
            if (arrows && now >= nextCount) {
                nextCount = now + 500L;
                arrowCount = countArrows(p);
            }
        }
        // In the editor with nothing to show, a 70 % preview is drawn instead.
        if (editor && !has) {
            has = true;
            target = 0.7f;
        }

        long now = System.nanoTime();
        // dt is capped at 0.1 s. With the min(1, …) factor, each step moves at most all the way to
        // the target and never past it; at 60 fps appear covers about 23 % of the remaining gap
        // per frame.
        float dt = Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        appear += ((has ? 1f : 0f) - appear) * Math.min(1f, dt * 14f);
        shown += (target - shown) * Math.min(1f, dt * 22f);
        // Once faded below 0.03 nothing is drawn, so the box disappears only after its fade-out.
        if (appear < 0.03f) return;

        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        if (underCrosshair) {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            // Moves from the module's x/y to a point centred horizontally and 12 px below the
            // screen centre. The offset is divided by scale so that point is hit when the content
            // is drawn scaled.
            pose.translate((sw / 2f - W * scale / 2f - x) / scale, (sh / 2f + 12f - y) / scale);
        }
        int fade = Math.round(255 * appear);
        boolean full = shown > 0.985f;

        if (background) VexoUI.rrect(context, 0, 0, W, H, 8, alpha(bgArgb, fade));
        int bx = 7, bw = 60, by = 6;
        VexoUI.rrect(context, bx, by, bw, 4, 2, alpha(0x30FFFFFF, fade));
        // Fill width in px, e.g. shown 0.5 gives 30 of 60. Below 3 px (shown under 0.05) no fill
        // is drawn.
        int fw = Math.round(bw * Math.max(0f, Math.min(1f, shown)));
        if (fw >= 3) {
            int col = full ? 0xFF3DDC84 : (crossbowLoaded ? 0xFF6EA8FF : 0xFFB9A8FF);
            VexoUI.rrect(context, bx, by, fw, 4, 2, alpha(col, fade));
        }

        class_327 font = mc.field_1772;
        String left = full ? (crossbowLoaded ? "Geladen" : "Voll")
                : (percent ? Math.round(shown * 100f) + " %" : "");
        VexoUI.ts(context, font, left, bx, 12.5f, 0.75f, alpha(full ? 0xFF3DDC84 : 0xFFE6E4F0, fade), full);
        if (arrows) {
            String r = arrowCount + (arrowCount == 1 ? " Pfeil" : " Pfeile");
            int rw = Math.round(VexoUI.tw(font, r) * 0.75f);
            VexoUI.ts(context, font, r, bx + bw - rw, 12.5f, 0.75f,
                    alpha(arrowCount == 0 ? 0xFFFF6B6B : 0xFFB4B2C8, fade), false);
        }
        pose.popMatrix();
    }

    private static int alpha(int color, int fade) {
        // Scales the colour's own alpha by fade/255, e.g. 0x30 (48) at fade 128 becomes 24, and
        // keeps the RGB bits.
        int ca = (color >>> 24) & 0xFF;
        return ((ca * fade / 255) << 24) | (color & 0xFFFFFF);
    }
}
