package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.nio.file.Files;

import net.minecraft.class_310;

/**
 * Recolors the hit flash. The color is saved to a file and only read again at the
 * next game start; the toggle says so.
 */
public final class HitColor extends FeatureModule {
    private static final String FILE = "vexoclient_hitcolor.txt";

    /** ARGB. */
    public int color = 0xB27C5CFF;

    HitColor() {
        super("hitcolor", "Treffer-Farbe");
        addSetting(Setting.color("color", "Farbe (nach Neustart)", () -> color, v -> { color = v; save(); }));
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // Saving on every toggle keeps the file in step with the on/off state that startColor
        // reads.
        save();
        VexoToasts.push(VexoToasts.Kind.INFO, "Treffer-Farbe", "Wirkt nach einem Neustart von Minecraft.");
    }

    private void save() {
        try {
            // Writes the color as hex, or "off" when disabled.
            Files.writeString(VexoPaths.file(FILE), enabled ? Integer.toHexString(color) : "off");
        } catch (Exception ignored) {}
    }

    /**
     * Returns the saved color to use at startup, with its alpha raised to at least 96;
     * the vanilla color when the module is off or nothing readable was saved.
     */
    public static int startColor(int vanilla) {
        try {
            String s = Files.readString(VexoPaths.read(FILE)).trim();
            if (s.isEmpty() || "off".equals(s)) return vanilla;
            // Parsed as long because a color with alpha 0x80 or more, e.g. "b27c5cff", is too
            // large for Integer.parseInt.
            int c = (int) Long.parseLong(s, 16);
            // Alpha below 96 is raised: "7c5cff" has alpha 0 and becomes 0x607C5CFF.
            return Math.max(96, (c >>> 24) & 0xFF) << 24 | (c & 0xFFFFFF);
        } catch (Exception e) {
            return vanilla;
        }
    }
}
