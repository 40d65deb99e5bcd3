package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * Sorgt dafuer, dass die HUD-Anzeigen nicht uebereinander liegen
 * und nicht in den Hotbar-Bereich unten in der Mitte ragen.
 *
 * Bereits platzierte Bereiche werden gesammelt, fuer jedes weitere Modul
 * wird dann ein freier Platz gesucht. Im HUD-Editor wird nichts verschoben.
 */
public final class HudLayout {
    private static final int GAP = 0;

    private HudLayout() {
    }

    /**
     * Sets drawX and drawY of every module. Skipped modules keep Integer.MIN_VALUE. The order of
     * mods decides priority: earlier modules keep their wanted spot and later ones move around
     * them.
     */
    public static void arrange(class_310 mc, List<Module> mods, boolean editor) {
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        List<int[]> taken = new ArrayList<>();
        // Hotbar-Bereich: die mittleren 184 px ganz unten sind tabu
        int cx = sw / 2;
        // Rectangles are {left, top, right, bottom}, with right and bottom exclusive. For example,
        // with sw = 400 the blocked hotbar area spans x 108 to 292 and the bottom 50 px.
        taken.add(new int[]{cx - 92, sh - 50, cx + 92, sh});
        // das ingame Overlay oben links nur rechnen, wenn es wirklich da ist
        if (GlobalConfig.showIngameOverlay)
            taken.add(new int[]{0, 0, 150, 40});
        for (int i = 0; i < mods.size(); i++) {
            Module m = mods.get(i);
            m.drawX = Integer.MIN_VALUE;
            m.drawY = Integer.MIN_VALUE;
            if (editor || !m.enabled || m.planned || !m.hud() || !m.draggable())
                continue;
            int w = Math.max(1, m.width(mc));
            int h = Math.max(1, m.height(mc));
            // Clamps the stored position so the box fits on screen. If w > sw, min gives a
            // negative value and max pulls it back to 0.
            int x = Math.max(0, Math.min(m.x, sw - w));
            int y = Math.max(0, Math.min(m.y, sh - h));
            int[] best = free(taken, x, y, w, h, sw, sh);
            m.drawX = best[0];
            m.drawY = best[1];
            taken.add(new int[]{best[0], best[1], best[0] + w, best[1] + h});
        }
    }

    /** Sucht in vier Richtungen den naechsten Platz ohne Ueberlappung, innerhalb des Bildschirms. */
    private static int[] free(List<int[]> taken, int x, int y, int w, int h, int sw, int sh) {
        if (!hits(taken, x, y, w, h)) return new int[]{x, y};
        // At each distance d it tries down, up, right, then left. It gives up after d = 401, or at
        // max(sw, sh) if that is smaller. If nothing fits, the clamped start is used and the box
        // overlaps.
        for (int d = 1; d <= Math.max(sw, sh); d++) {
            int[][] tries = {{x, y + d}, {x, y - d}, {x + d, y}, {x - d, y}};
            for (int[] t : tries) {
                if (t[0] < 0 || t[1] < 0 || t[0] + w > sw || t[1] + h > sh) continue;
                if (!hits(taken, t[0], t[1], w, h)) return t;
            }
            // nicht ewig suchen
            if (d > 400) break;
        }
        return new int[]{x, y};
    }

    private static boolean hits(List<int[]> taken, int x, int y, int w, int h) {
        // Boxes that only touch at an edge do not count as overlapping, because the comparisons
        // are strict. GAP widens every box on all sides.
        for (int[] r : taken)
            if (x < r[2] + GAP && x + w + GAP > r[0] && y < r[3] + GAP && y + h + GAP > r[1])
                return true;
        return false;
    }
}
