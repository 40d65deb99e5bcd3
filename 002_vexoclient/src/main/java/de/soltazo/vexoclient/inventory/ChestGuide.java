/*
 * Turns chest-search hits into at most five marked chest positions and draws them over the world
 * each frame. show fills the shared static state (TARGETS, label, lastQuery, until, toastAt) and
 * may raise a toast. render reads and prunes that state, drawing a dotted outline plus a bobbing
 * arrow with the distance for each projected target. When the nearest target can't be projected,
 * render instead draws an arrow near the screen edge pointing to it. A target drops out once the
 * player comes within 2.5 blocks of it, and all of them go on clear or 120 s after show last set
 * them.
 */
package de.soltazo.vexoclient.inventory;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.social.ServerRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Zeigt gefundene Kisten als GOLDENE Pfeile. */
public final class ChestGuide {
    private ChestGuide() {}

    /**
     * Opaque gold in ARGB; render's glow keeps the same RGB and swaps in a pulsing alpha.
     */
    private static final int GOLD = 0xFFFFC83D;
    private static final List<class_2338> TARGETS = new ArrayList<>();
    private static String label = "";
    private static String lastQuery = "";
    /**
     * until is the wall-clock millisecond after which render drops every target; toastAt is when
     * the last toast went out.
     */
    private static long until;
    private static long toastAt;

    /** Setzt die Ziele aus den Suchtreffern (höchstens 5 Kisten). */
    public static void show(String query, List<ChestIndex.Hit> hits) {
        if (ServerRules.denied("chestfinder")) { ServerRules.warnOnce("chestfinder", "Kisten-Suche"); return; }
        // A repeat of the same query, in any letter case, does not extend until, so the markers
        // still expire 120 s after the call that set them.
        long now = System.currentTimeMillis();
        // Gleiche Suche grade gleich gewesen -> Markierer nicht neu setzen, nur weiterleuchten.
        if (query.equalsIgnoreCase(lastQuery) && now < until) return;
        // lastQuery is stored even when no hit lies in this dimension; TARGETS then stays empty
        // and render draws nothing.
        lastQuery = query;
        TARGETS.clear();
        int total = 0;
        String name = "";
        // Reads the client's world without a null check, so show needs a loaded world; the id
        // string has the same form ChestIndex stores in Entry.dim.
        String dim = class_310.method_1551().field_1687.method_27983().method_29177().toString();
        for (ChestIndex.Hit h : hits) {
            // Chests of another dimension can't be shown here and don't count.
            if (!h.entry().dim.equals(dim)) continue;
            // A chest can appear in several hits, one per matching item, so positions are
            // deduplicated. The total still adds up every hit in this dimension, even past the
            // first 5 chests, and the label comes from the first of them.
            if (!TARGETS.contains(h.entry().pos) && TARGETS.size() < 5) TARGETS.add(h.entry().pos);
            total += h.count();
            if (name.isEmpty()) name = new class_1799(h.item()).method_7964().getString();
        }
        if (TARGETS.isEmpty()) return;
        label = name;
        // Two minutes from this call.
        until = now + 120_000;
        // Toast nicht bei jedem Refresh-Tick aufpoppen lassen.
        if (now - toastAt < 1500) return;
        // Label and expiry are already updated when a toast is held back; only the message waits.
        // Example: hits of 64, 64 and 10 spread over two chests give "×138" and the plural text.
        toastAt = now;
        de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
                "Gefunden: " + name + " ×" + total,
                TARGETS.size() == 1 ? "In einer Kiste - folge dem goldenen Pfeil."
                        : "In " + TARGETS.size() + " Kisten - folge den goldenen Pfeilen.");
    }

    /**
     * label and until are kept; clearing lastQuery lets the next show with the same query rebuild
     * the targets.
     */
    public static void clear() { TARGETS.clear(); lastQuery = ""; }

    public static void render(class_332 ctx, class_310 mc) {
        if (TARGETS.isEmpty() || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        if (now > until) { clear(); return; }
        // Gefundene Kisten aus der Liste nehmen, sobald man dran steht.
        TARGETS.removeIf(p -> mc.field_1724.method_5649(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5) < 6.25);
        if (TARGETS.isEmpty()) return;
        // Every project call below relies on begin having succeeded for this frame.
        if (!WorldProj.begin(ctx, mc)) return;

        // pulse swings between 0.2 and 1.0 with a period of about 1.4 s (2π·220 ms), so glow's
        // alpha runs from 51 to 255.
        float pulse = 0.6f + 0.4f * (float) Math.sin(now / 220.0);
        int glow = ((int) (pulse * 255) << 24) | 0xFFC83D;
        class_2338 nearest = null;
        double best = Double.MAX_VALUE;

        for (class_2338 p : TARGETS) {
            // d is squared; it picks the nearest target and, after sqrt, is shown in metres.
            double d = mc.field_1724.method_5649(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
            if (d < best) { best = d; nearest = p; }
            box(ctx, p, glow);
            double topX = p.method_10263() + 0.5, topY = p.method_10264() + 1.7, topZ = p.method_10260() + 0.5;
            // kleines Schweben über der Kiste
            float bob = (float) Math.sin(now / 300.0 + p.method_10263()) * 0.15f;
            // The bob phase is offset by x so neighbouring chests bob out of step, with an
            // amplitude of ±0.15 blocks.
            if (WorldProj.project(topX, topY + bob, topZ)) {
                int x = Math.round(WorldProj.sx), y = Math.round(WorldProj.sy);
                // Arrow size is 35% of a block's on-screen size, clamped to 5..16; at 20 px per
                // block it is 7.
                int s = (int) Math.max(5, Math.min(16, WorldProj.pxPerBlock * 0.35));
                // A translucent dark arrow one size larger sits behind the gold one as a shadow.
                arrowDown(ctx, x, y, s + 1, 0xC0000000);
                arrowDown(ctx, x, y - 1, s, GOLD);
                String dist = Math.round(Math.sqrt(d)) + " m";
                de.soltazo.vexoclient.gui.VexoUI.tbc(ctx, mc.field_1772, dist, x, y - s - 11, GOLD);
            }
        }

        // Richtungspfeil für das Nächste, wenn es außerhalb des Blickfelds liegt.
        if (nearest != null && !WorldProj.project(nearest.method_10263() + .5, nearest.method_10264() + .5, nearest.method_10260() + .5)) {
            // Only reached when reprojecting the nearest centre failed.
            double dx = nearest.method_10263() + 0.5 - WorldProj.eyeX(), dz = nearest.method_10260() + 0.5 - WorldProj.eyeZ();
            float yaw = mc.field_1724.method_36454();
            // (fx, fz) is the horizontal facing for the yaw, with yaw 0 facing +Z, and (-fz, fx)
            // is the right-hand direction. Example: yaw 0 and a chest at dx = -1, dz = 0 give
            // right = 1, fwd = 0, ang = π/2, so the arrow sits at the right.
            double fx = -Math.sin(Math.toRadians(yaw)), fz = Math.cos(Math.toRadians(yaw));
            double right = dx * (-fz) + dz * fx;   // positiv = rechts
            double fwd = dx * fx + dz * fz;        // positiv = voraus
            double ang = Math.atan2(right, fwd); // 0 = geradeaus
            int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
            // The radius keeps the arrow 28 px inside the nearer screen edge.
            int r = Math.min(cx, cy) - 28;
            int ax = cx + (int) Math.round(Math.sin(ang) * r);
            // Screen y grows downward, hence the minus: ang 0 puts the arrow above centre, ang π
            // below it.
            int ay = cy - (int) Math.round(Math.cos(ang) * r);
            // Six squares trail back toward the centre 2 px apart, with half-width growing from 1
            // to 6; drawing back to front leaves the largest, solid gold square on top at the tip.
            for (int i = 5; i >= 0; i--) {
                int px = ax - (int) Math.round(Math.sin(ang) * i * 2);
                int py = ay + (int) Math.round(Math.cos(ang) * i * 2);
                int w = 6 - i;
                ctx.method_25294(px - w, py - w, px + w + 1, py + w + 1, i == 0 ? GOLD : glow);
            }
            de.soltazo.vexoclient.gui.VexoUI.tbc(ctx, mc.field_1772, label + " · " + Math.round(Math.sqrt(best)) + " m", ax, ay + 10, GOLD);
        }
    }

    private static void arrowDown(class_332 ctx, int x, int y, int s, int color) {
        // The stem is a third of s wide but at least 2; spanning x - stem/2 to x + stem - stem/2
        // keeps odd widths whole, e.g. stem 3 covers x-1 to x+2.
        int stem = Math.max(2, s / 3);
        ctx.method_25294(x - stem / 2, y - s - s / 2, x + stem - stem / 2, y - s / 2, color);
        // Rows start at y - s/2 with half-width s shrinking to 0; with s = 7 and integer halves,
        // the stem covers y-10..y-3 and the one-pixel tip lands on row y+4.
        for (int i = 0; i <= s; i++) {
            int w = s - i;
            ctx.method_25294(x - w, y - s / 2 + i, x + w + 1, y - s / 2 + i + 1, color);
        }
    }

    /** Welt-Box als Draht über Segment-Projektion. */
    private static void box(class_332 ctx, class_2338 p, int color) {
        // The cube grows by 0.02 on every side so its dots sit just outside the chest's faces.
        double x0 = p.method_10263() - 0.02, y0 = p.method_10264() - 0.02, z0 = p.method_10260() - 0.02;
        double x1 = p.method_10263() + 1.02, y1 = p.method_10264() + 1.02, z1 = p.method_10260() + 1.02;
        double[][] c = {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1},
                        {x0, y1, z0}, {x1, y1, z0}, {x1, y1, z1}, {x0, y1, z1}};
        // The twelve cube edges as corner index pairs: bottom ring, top ring, then the four
        // verticals.
        int[][] e = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] ed : e) {
            // Each edge is sampled at 13 points, t = 0, 1/12 … 1; points that fail projection are
            // skipped, so partly hidden edges still show their visible dots.
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                double[] a = c[ed[0]], b = c[ed[1]];
                if (WorldProj.project(a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t)) {
                    int sx = Math.round(WorldProj.sx), sy = Math.round(WorldProj.sy);
                    // Dots are 3×3 px while depth is below 16 and 1 px beyond.
                    int r = WorldProj.depth < 16 ? 1 : 0;
                    ctx.method_25294(sx - r, sy - r, sx + r + 1, sy + r + 1, color);
                }
            }
        }
    }
}
