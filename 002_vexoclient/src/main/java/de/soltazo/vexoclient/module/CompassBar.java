/*
 * Draws a horizontal compass. The player's yaw becomes a heading, angles within 90 degrees of it
 * map to pixels around the centre, and the bar gets ticks every 15 degrees, labels every 45, and
 * markers for visible waypoints in the current dimension. A centre marker and an optional heading
 * readout finish it. render can re-centre the box on every frame before handing off to the
 * inherited drawing.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Horizontale Kompass-Leiste mit Himmelsrichtungen, 15-Grad-Strichen, optionaler
 * Gradanzeige und Wegpunkt-Marken in ihrer Richtung.
 */
public final class CompassBar extends Module {

    private static final String[] DIRS = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};

    /**
     * Height of the bar itself; baseHeight adds 13 pixels for the readout.
     */
    private static final int BAR = 16;

    private float width = 180;
    private boolean degrees = true;
    private boolean showWaypoints = true;

    /** Statt frei verschiebbar: immer oben mittig. */
    private boolean centered = true;

    CompassBar() {
        super("compass", "Kompass-Leiste", false, 200, 4);
        addSetting(Setting.slider("width", "Breite", 100, 320, 10, " px", () -> width, v -> width = v));
        addSetting(Setting.toggle("centered", "Immer oben mittig", () -> centered, v -> centered = v));
        addSetting(Setting.toggle("degrees", "Grad anzeigen", () -> degrees, v -> degrees = v));
        addSetting(Setting.toggle("waypoints", "Wegpunkte auf der Leiste", () -> showWaypoints, v -> showWaypoints = v));
    }

    @Override
    public int baseWidth(class_310 mc) { return Math.round(width); }

    @Override
    public int baseHeight(class_310 mc) { return BAR + (degrees ? 13 : 0); }

    @Override
    public void render(class_332 g, class_310 mc) {
        // Overwrites x on every frame while centered, so moving the box has no lasting effect.
        if (centered) x = (mc.method_22683().method_4486() - width(mc)) / 2;
        super.render(g, mc);
    }

    private static double wrap(double a) {
        // Brings a into −180 to 180; % keeps the sign, so both corrections are needed. Example:
        // 350 becomes −10, and −200 becomes 160.
        a %= 360;
        if (a > 180) a -= 360;
        if (a < -180) a += 360;
        return a;
    }

    @Override
    protected void drawContent(class_332 g, class_310 mc) {
        int w = Math.round(width);
        drawBox(g, w, BAR);

        // Without a player, yaw 180 gives heading 0, so "N" sits in the centre.
        double yaw = mc.field_1724 == null ? 180 : mc.field_1724.method_36454();
        // Example: yaw −90 gives (90 % 360 + 360) % 360 = 90, which is the "O" label.
        double heading = ((yaw + 180) % 360 + 360) % 360;
        // 90 degrees fill half the width minus a 6 px margin; for width 180 that is 84 / 90 ≈ 0.93
        // px per degree.
        double pxPerDeg = ((w / 2.0) - 6) / 90.0;
        int mid = w / 2;

        int white = color | 0xFF000000;

        // Skala: alle 15 Grad ein Strich, alle 45 Grad eine Richtung; zum Rand hin ausgeblendet.
        for (int a = 0; a < 360; a += 15) {
            double d = wrap(a - heading);
            if (Math.abs(d) > 90) continue;
            // f is 1 at the centre and falls off with the cube of the angle, dropping below 0.08
            // beyond about 87.5 degrees.
            double f = 1.0 - Math.pow(Math.abs(d) / 90.0, 3); // zur Mitte kr\u00e4ftiger
            if (f < 0.08) continue;
            int x = (int) Math.round(mid + d * pxPerDeg);
            if (a % 45 == 0) {
                String name = DIRS[a / 45];
                boolean main = a % 90 == 0;
                // 0 degrees is red, the other multiples of 90 are full white, and the diagonals
                // use alpha 0xB0.
                int tint = a == 0 ? 0xFFFF6B6B // N rot
                        : main ? white : (white & 0x00FFFFFF) | 0xB0000000;
                int tw = mc.field_1772.method_1727(name);
                g.method_51433(mc.field_1772, name, x - tw / 2, 4, fade(tint, f), shadow);
            } else {
                g.method_25294(x, 6, x + 1, BAR - 6, fade(0x99FFFFFF, f));
            }
        }

        // Wegpunkt-Marken an ihrer Richtung (am Rand geklemmt).
        if (showWaypoints && mc.field_1724 != null) {
            String mine = Waypoints.dim(mc);
            for (Waypoints.Wp wp : Waypoints.LIST) {
                if (!wp.visible || !wp.dim.equals(mine)) continue;
                double dx = wp.x + 0.5 - mc.field_1724.method_23317();
                double dz = wp.z + 0.5 - mc.field_1724.method_23321();
                // Bearing measured from the negative z direction, turning toward positive x, so a
                // point at +x only gives 90.
                double d = wrap(Math.toDegrees(Math.atan2(dx, -dz)) - heading);
                // The angle is clamped to ±90 so waypoints out of view stick to the edge, then the
                // pixel is kept between 3 and w − 4.
                int x = (int) Math.round(mid + Math.max(-90, Math.min(90, d)) * pxPerDeg);
                x = Math.max(3, Math.min(w - 4, x));
                int c = 0xFF000000 | (wp.color & 0x00FFFFFF);
                // A black outline is drawn first, then the colored plus sign on top of it.
                g.method_25294(x - 2, 12, x + 3, 13, 0xFF000000);
                g.method_25294(x - 1, 11, x + 2, 14, 0xFF000000);
                g.method_25294(x - 1, 12, x + 2, 13, c);
                g.method_25294(x, 11, x + 1, 14, c);
            }
        }

        // Der Mittelmarker oben und unten.
        for (int i = 0; i < 3; i++) {
            // Three rows 5, 3 and 1 pixels wide form a small triangle at the top and another at
            // the bottom.
            g.method_25294(mid - 2 + i, i, mid + 3 - i, i + 1, 0xFFFFFFFF);
            g.method_25294(mid - 2 + i, BAR - 1 - i, mid + 3 - i, BAR - i, 0xFFFFFFFF);
        }

        if (degrees) {
            // The % 360 after rounding shows a heading of 359.6 as 0 instead of 360.
            String num = Math.round(heading) % 360 + "\u00b0 " + dirName(heading);
            int tw = mc.field_1772.method_1727(num);
            int pw = tw + 8;
            int x = mid - pw / 2;
            int y = BAR + 2;
            // The configured background is used unless its alpha is zero.
            int bg = (bgArgb >>> 24) > 0 ? bgArgb : 0x90000000;
            g.method_25294(x + 1, y, x + pw - 1, y + 11, bg);
            g.method_25294(x, y + 1, x + 1, y + 10, bg);
            g.method_25294(x + pw - 1, y + 1, x + pw, y + 10, bg);
            g.method_51433(mc.field_1772, num, x + 4, y + 2, white, shadow);
        }
    }

    /** Skaliert den Alphakanal der Farbe mit f (0..1). */
    private static int fade(int argb, double f) {
        // Example: alpha 0x99 (153) with f = 0.5 gives 76.5, which rounds to 77.
        int a = (int) Math.round(((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, f)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static String dirName(double heading) {
        // Shifting by 22.5 gives each name a range of ±22.5 degrees; a heading of 350 gives 12.5
        // and so "N".
        return DIRS[(int) Math.floor(((heading + 22.5) % 360) / 45) % 8];
    }
}
