/*
 * Holds the block outline colour, an optional rainbow cycle and fill opacity behind one static
 * instance; callers reach it through active() and then ask for lineColor() and fillColor().
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.awt.Color;

/**
 * Eigene Farbe (optional Regenbogen) und eine leichte Füllung für den Umriss um Blöcke.
 */
public final class BlockOutline extends FeatureModule {

    /**
     * Each constructor call overwrites this, so active() returns the most recently built module.
     */
    private static BlockOutline instance;

    BlockOutline() {
        super("blockoutline", "Block-Umriss");
        instance = this;
        addSetting(Setting.color("color", "Farbe", () -> color, v -> color = v));
        addSetting(Setting.toggle("rainbow", "Regenbogen", () -> rainbow, v -> rainbow = v));
        addSetting(Setting.toggle("fill", "Block leicht einfärben", () -> fill, v -> fill = v));
        addSetting(Setting.slider("fillalpha", "Deckkraft der Füllung", 5, 60, 1, " %",
                () -> fillAlpha, v -> fillAlpha = v));
    }

    private int color = 0xFFB9A9FF;
    private boolean fill = true;
    private float fillAlpha = 18f;
    private boolean rainbow = false;

    /** {@code null} solange das Modul abgeschaltet ist. */
    public static BlockOutline active() {
        BlockOutline inst = instance;
        // Returns null while disabled, so a null check covers both a missing and a switched-off
        // module.
        return inst != null && inst.enabled ? inst : null;
    }

    public int lineColor() {
        if (rainbow) {
            // Hue cycles once every 4000 ms; 1000 ms into a cycle the hue is 0.25.
            float hue = (System.currentTimeMillis() % 4000) / 4000f;
            // Alpha is forced to full and only the RGB bits are kept, in both branches.
            return 0xFF000000 | (Color.HSBtoRGB(hue, 0.6f, 1f) & 0xFFFFFF);
        }
        return 0xFF000000 | (color & 0xFFFFFF);
    }

    public boolean fill() {
        return fill;
    }

    /** Linienfarbe mit der eingestellten Deckkraft der Füllung. */
    public int fillColor() {
        // Converts percent to a 0 to 255 alpha: 18 % gives round(45.9) = 46. The RGB follows
        // lineColor, so fill cycles along with a rainbow outline.
        int alpha = Math.round(255 * fillAlpha / 100f);
        return (alpha << 24) | (lineColor() & 0xFFFFFF);
    }
}
