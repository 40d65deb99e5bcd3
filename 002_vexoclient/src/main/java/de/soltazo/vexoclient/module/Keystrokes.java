package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Shows the movement keys (WASD), the mouse buttons, space and sneak on screen.
 * Pressed keys fade in and out with a per-key glow value. Layout is the
 * inverted-T: W on top, then A S D, with the mouse row underneath.
 */
public final class Keystrokes extends Module {

    private static final int K = 22; // key size in px at scale 1
    private static final int G = 2; // gap

    boolean showMouse = true;
    boolean showCps = true;
    boolean showSpace = true;
    boolean showSneak = false;
    int pressedColor = 0xFFFFFFFF;
    int pressedText = 0xFF111111;
    /** Fade time in ms for the press glow. 0 = instant. */
    float fade = 60f;

    /** One glow value per drawn key. 0 = released, 1 = fully pressed. */
    private final float[] glow = new float[8];
    private long lastNanos;

    Keystrokes() {
        super("keystrokes", "Keystrokes", false, 6, 40);
        addSetting(Setting.toggle("mouse", "Maustasten zeigen", () -> showMouse, v -> showMouse = v));
        addSetting(Setting.toggle("cps", "Klicks pro Sekunde in den Maustasten", () -> showCps, v -> showCps = v));
        addSetting(Setting.toggle("space", "Leertaste zeigen", () -> showSpace, v -> showSpace = v));
        addSetting(Setting.toggle("sneak", "Schleichen-Taste zeigen", () -> showSneak, v -> showSneak = v));
        addSetting(Setting.color("pressed", "Farbe gedrueckt", () -> pressedColor, v -> pressedColor = v));
        addSetting(Setting.color("pressedtext", "Textfarbe gedrueckt", () -> pressedText, v -> pressedText = v));
        addSetting(Setting.slider("fade", "Uebergang", 0f, 200f, 10f, " ms", () -> fade, v -> fade = v)
                .tip("Wie weich die Tasten aufleuchten und ausgehen. 0 = sofort."));
        this.rounded = true;
    }

    @Override
    public int baseWidth(class_310 mc) {
        // Example: 3 * 22 + 2 * 2 = 70 px wide at scale 1.
        return K * 3 + G * 2; // three keys wide
    }

    @Override
    public int baseHeight(class_310 mc) {
        // Example with every row shown: 22 + 2 + 22 = 46, plus 24 for the mouse row, plus 14 for
        // the bar row = 84 px.
        int h = K + G + K; // top row + WASD row
        if (showMouse) h += K + G;
        if (showSpace || showSneak) h += 12 + G;
        return h;
    }

    /** Advances the glow of key {@code i} towards the key state and returns the glow 0..1. */
    private float step(int i, boolean down, float dt) {
        // Glow moves by the fraction of the fade time that has passed. With fade 60 and dt 16,
        // each frame adds about 0.27, so a press reaches full glow in four frames. With fade 0 it
        // jumps straight to 0 or 1.
        float speed = fade <= 0 ? 1f : dt / fade;
        glow[i] = down ? Math.min(1f, glow[i] + speed) : Math.max(0f, glow[i] - speed);
        return glow[i];
    }

    @Override
    protected void drawContent(class_332 ctx, class_310 mc) {
        // Polled at the start of every draw, before the CPS labels below are read.
        ClickTracker.poll(mc);
        long now = System.nanoTime();
        // The first frame assumes 16 ms because lastNanos is still 0. The cap of 100 ms keeps a
        // long stall from finishing a fade in one step.
        float dt = lastNanos == 0 ? 16f : Math.min(100f, (now - lastNanos) / 1_000_000f);
        lastNanos = now;

        class_315 o = mc.field_1690;
        // Glow slots are fixed: 0-3 W A S D, 4-5 mouse, 6 space, 7 sneak. A new key needs a new
        // slot in glow.
        int w = baseWidth(mc);
        // top row: W centered over the WASD block
        key(ctx, mc, 0, K + G, 0, K, K, o.field_1894, null, dt); // W
        key(ctx, mc, 1, 0, K + G, K, K, o.field_1913, null, dt); // A
        key(ctx, mc, 2, K + G, K + G, K, K, o.field_1881, null, dt); // S
        key(ctx, mc, 3, (K + G) * 2, K + G, K, K, o.field_1849, null, dt); // D
        int y = (K + G) * 2;
        if (showMouse) {
            // Example: (70 - 2) / 2 = 34 for the left box and 70 - 34 - 2 = 34 for the right. Any
            // odd pixel goes to the right box.
            int half = (w - G) / 2;
            key(ctx, mc, 4, 0, y, half, K, o.field_1886, showCps ? ClickTracker.left() + " CPS" : null, dt);
            key(ctx, mc, 5, half + G, y, w - half - G, K, o.field_1904, showCps ? ClickTracker.right() + " CPS" : null, dt);
            y += K + G;
        }
        if (showSpace && showSneak) {
            int half = (w - G) / 2;
            bar(ctx, 6, 0, y, half, o.field_1903.method_1434(), dt);
            // Sneak is drawn as a normal key, but 12 px high so it fits the bar row.
            key(ctx, mc, 7, half + G, y, w - half - G, 12, o.field_1832, null, dt);
        } else if (showSpace) {
            bar(ctx, 6, 0, y, w, o.field_1903.method_1434(), dt);
        } else if (showSneak) {
            key(ctx, mc, 7, 0, y, w, 12, o.field_1832, null, dt);
        }
    }

    /** Fills a box, with cut corners when {@code rounded} is set. */
    private void fillBox(class_332 ctx, int x, int y, int w, int h, int argb) {
        // A fully transparent color draws nothing, so no fill calls are made for it.
        if (argb >>> 24 == 0) return;
        // Three fills leave out the four corner pixels. Boxes of 4 px or less on a side stay
        // square.
        if (rounded && w > 4 && h > 4) {
            ctx.method_25294(x + 1, y, x + w - 1, y + h, argb);
            ctx.method_25294(x, y + 1, x + 1, y + h - 1, argb);
            ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
        } else {
            ctx.method_25294(x, y, x + w, y + h, argb);
        }
    }

    /** Linear per-channel blend between two ARGB colors by {@code t} in 0..1. */
    private static int lerp(int a, int b, float t) {
        // The unsigned shift keeps alpha in 0..255 instead of going negative.
        int aa = a >>> 24, ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
        int ba = b >>> 24, br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
        // With t in 0..1, each rounded channel stays in 0..255 and never spills into its
        // neighbour.
        return (Math.round(aa + (ba - aa) * t) << 24)
                | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8)
                | Math.round(ab + (bb - ab) * t);
    }

    /** Draws the box frame; the fill glows toward {@link #pressedColor} and the outline eases toward it too. */
    private void frame(class_332 ctx, int x, int y, int w, int h, float t) {
        // Without a background, an unpressed key starts fully transparent, so fillBox skips it
        // until the glow rises.
        int bg = background ? bgArgb : 0x00000000;
        fillBox(ctx, x, y, w, h, lerp(bg, pressedColor, t));
        if (border) {
            int c = lerp(color, pressedColor, t);
            ctx.method_25294(x + 1, y, x + w - 1, y + 1, c);
            ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, c);
            ctx.method_25294(x, y + 1, x + 1, y + h - 1, c);
            ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, c);
        }
    }

    private void key(class_332 ctx, class_310 mc, int i, int x, int y, int w, int h,
                     class_304 kb, String sub, float dt) {
        boolean down = kb.method_1434();
        float t = step(i, down, dt);
        frame(ctx, x, y, w, h, t);
        var tr = mc.field_1772;
        String label = shortName(kb);
        int col = lerp(color, pressedText, t);
        if (sub == null) {
            VexoUI.t(ctx, tr, label, x + (w - VexoUI.tw(tr, label)) / 2, y + (h - 8) / 2,
                    col);
        } else {
            // two-line keys: the main label above a small scaled sub-text
            VexoUI.t(ctx, tr, label, x + (w - VexoUI.tw(tr, label)) / 2, y + 3, col);
            Matrix3x2fStack m = ctx.method_51448();
            // The push and pop must stay paired, or the scale leaks into everything drawn
            // afterwards.
            m.pushMatrix();
            float s = 0.6f;
            int sw = Math.round(VexoUI.tw(tr, sub) * s);
            // Centering uses the scaled width. The text is then drawn at 0,0 so the scale does not
            // shift its position.
            m.translate(x + (w - sw) / 2f, y + h - 8f);
            m.scale(s, s);
            // Keeps the RGB of the label color but fixes alpha at 0xC0.
            VexoUI.t(ctx, tr, sub, 0, 0, (0x00FFFFFF & col) | 0xC0000000);
            m.popMatrix();
        }
    }

    private void bar(class_332 ctx, int i, int x, int y, int w, boolean down, float dt) {
        float t = step(i, down, dt);
        frame(ctx, x, y, w, 12, t);
        int col = lerp(color, pressedText, t);
        // centered underscore-like bar
        int lw = Math.max(10, w / 3);
        // A 2 px line in the middle of the 12 px row, at least 10 px long. Example: w = 70 gives
        // lw = 23.
        ctx.method_25294(x + (w - lw) / 2, y + 5, x + (w + lw) / 2, y + 7, col);
    }

    private static String shortName(class_304 kb) {
        // name of the currently bound key: short names (<=3 chars) are used as-is; the substring
        // checks recognize mouse buttons in German and English labels.
        String s = kb.method_16007().getString();
        // Names of up to three characters are shown upper-cased.
        if (s.length() <= 3) return s.toUpperCase();
        String low = s.toLowerCase();
        if (low.contains("left button") || low.contains("linke") || low.equals("button 1")) return "LMB";
        if (low.contains("right button") || low.contains("rechte") || low.equals("button 2")) return "RMB";
        if (low.contains("shift")) return "Shift";
        // Any other name is cut to five characters.
        return s.length() > 5 ? s.substring(0, 5) : s;
    }
}
