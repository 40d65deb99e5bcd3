/*
 * Draws an eight-slot radial wheel for picking emotes and turns mouse, key, scroll and click input
 * into a chosen emote. The setup method sizes the wheel from the screen height and the configured
 * wheel size. It then precomputes the sector fill (buildRuns) and two outline rings (buildRings)
 * as one-pixel-high horizontal runs, so each frame only replays those rectangles. Each frame, the
 * render method finds the hovered slot from the mouse angle, eases per-slot glow and the page
 * slide toward their targets, and draws rings, sectors, figures, labels and the centre preview.
 * Slots map to emotes through the page index and the order array, and every pick goes through
 * emoteAt before Emotes.play.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Emotes;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public class EmoteWheelScreen extends class_437 {

    /**
     * Sectors per page, each spanning 2π/8 = 45 degrees; the value 8 is also reused as the segment
     * tag for the centre disc in runs.
     */
    private static final int SLOTS = 8;
    /** Freier Abstand in Pixeln an den Grenzen zwischen benachbarten Sektoren. */
    private static final int GAP = 2;
    private static final int BASE = 0xB8161622;
    /**
     * Colours are packed as 0xAARRGGBB, the layout mix interpolates byte by byte.
     */
    private static final int HOVER = 0xE07C5CFF;
    private static final int CENTER = 0xD0101018;
    private static final int ACCENT = 0xFF7C5CFF;

    /**
     * Wheel centre in screen pixels and outer/inner radii, set by the setup method; runs and rings
     * are built from them, so they must be rebuilt whenever these change.
     */
    private int cx, cy, rOut, rIn;
    /** Scanline-Runs der Sektoren: [row, x0, x1, seg], seg 8 = Mitte. */
    private final List<int[]> runs = new ArrayList<>();
    /**
     * Kontur-Runs: [row, x0, x1, kind]. kind 0 = Außenrand, 1 = Innenrand.
     */
    private final List<int[]> rings = new ArrayList<>();
    /**
     * Page slide offset: set to +1 or -1 on a page change and eased back to 0 each frame; it
     * rotates the slot icons by up to 0.6 of a sector and fades them.
     */
    private float pageAnim;
    /**
     * hovered is the slot under the mouse, or -1 when there is none or it holds no emote;
     * openedTicks counts tick calls; page is zero-based.
     */
    private int hovered = -1, openedTicks, page;
    /**
     * Emote ids laid out page by page, eight per page, read once when the screen is created;
     * negative entries count as empty slots.
     */
    private int[] order = Emotes.order();
    private class_4185 prevBtn, nextBtn, sortBtn;

    public EmoteWheelScreen() {
        super(class_2561.method_43470("Emotes"));
    }

    @Override
    protected void method_25426() {
        // The centre sits 20 px above the screen middle to leave room for the page dots, button
        // and hint drawn below the ring.
        cx = this.field_22789 / 2;
        cy = this.field_22790 / 2 - 20;
        // Base radius is half the height minus 36, clamped to 56..130; a height of 240 gives 84.
        int wanted = Math.max(56, Math.min(130, this.field_22790 / 2 - 36));
        // Scaled by the configured wheel size, never below 48 px; 84 with a size of 1.5 gives 126.
        rOut = Math.max(48, Math.round(wanted * Emotes.wheelSize()));
        // Caps the radius so the ring fits vertically: at height 240 the cap is max(48, 90) = 90,
        // so 126 becomes 90.
        rOut = Math.min(rOut, Math.max(48, this.field_22790 / 2 - 30));
        // The inner radius is 36% of the outer one; 90 gives 32.
        rIn = Math.round(rOut * 0.36f);
        // Runs and rings read cx, cy, rOut and rIn, so they are built only after all four are set.
        buildRuns();

        // Each arrow is 24 px wide and sits 14 px from the ring edge, vertically centred on cy.
        prevBtn = class_4185.method_46430(class_2561.method_43470("<"), b -> changePage(-1))
                .method_46434(cx - rOut - 38, cy - 10, 24, 20).method_46431();
        nextBtn = class_4185.method_46430(class_2561.method_43470(">"), b -> changePage(1))
                .method_46434(cx + rOut + 14, cy - 10, 24, 20).method_46431();
        // With a single page both arrow buttons get both flags set to false.
        boolean paged = Emotes.pageCount() > 1;
        prevBtn.field_22763 = nextBtn.field_22763 = paged;
        prevBtn.field_22764 = nextBtn.field_22764 = paged;
        method_37063(prevBtn);
        method_37063(nextBtn);

        // A 120 px button centred under the ring whose action hands EmotesScreen.editor(null) to
        // field_22787.method_1507.
        sortBtn = class_4185.method_46430(class_2561.method_43470("Rad bearbeiten"),
                b -> field_22787.method_1507(EmotesScreen.editor(null)))
                .method_46434(cx - 60, cy + rOut + 24, 120, 20).method_46431();
        method_37063(sortBtn);
    }

    private static class_2561 sortLabel() {
        // GlobalConfig.emoteSort must be a valid index into Emotes.SORT_NAMES.
        return class_2561.method_43470("Sortierung: " + Emotes.SORT_NAMES[GlobalConfig.emoteSort]);
    }

    /**
     * Wraps in both directions via floorMod: with 3 pages, page 0 and dir -1 give page 2; the
     * slide starts at ±1 and the render method eases it to 0.
     */
    private void changePage(int dir) {
        int pages = Emotes.pageCount();
        // Guards floorMod against a zero divisor and keeps a single page from animating.
        if (pages <= 1) return;
        page = Math.floorMod(page + dir, pages);
        pageAnim = dir > 0 ? 1f : -1f;
    }

    /**
     * Maps a slot on the current page to an entry of order: page 1, slot 3 reads order[11].
     * Negative slots and indices past the end give -1; callers pass slots 0..7.
     */
    private int emoteAt(int slot) {
        int i = page * SLOTS + slot;
        return slot >= 0 && i < order.length ? order[i] : -1;
    }

    /** Baut die beiden Konturringe. */
    private void buildRings() {
        // Cleared first so a repeated build does not append duplicate outlines.
        rings.clear();
        // Outer outline 1.2 px thick, 6 px outside the sectors and just beyond the hover arc at
        // rOut + 3.
        ring(rOut + 6, rOut + 7.2, 0);   // Außenrand
        // Inner outline lies 3 to 4.2 px inside rIn, between the centre disc at rIn - 5 and the
        // sectors.
        ring(rIn - 4.2, rIn - 3, 1);     // Innenrand der Buttons
    }

    /**
     * Scans a square of half-width R around the centre and stores one run per horizontal stretch
     * of pixels whose centres lie between r0 and r1, as [row, x start, x end exclusive, kind]. The
     * extra column at R + 1 is forced outside so a stretch touching the right edge is still
     * closed.
     */
    private void ring(double r0, double r1, int kind) {
        int R = (int) Math.ceil(r1);
        for (int dy = -R; dy <= R; dy++) {
            // MIN_VALUE marks that no stretch is currently open.
            int start = Integer.MIN_VALUE;
            for (int dx = -R; dx <= R + 1; dx++) {
                double d = Math.sqrt((dx + 0.5) * (dx + 0.5) + (dy + 0.5) * (dy + 0.5));
                boolean in = dx <= R && d >= r0 && d <= r1;
                if (in && start == Integer.MIN_VALUE) start = dx;
                else if (!in && start != Integer.MIN_VALUE) {
                    rings.add(new int[]{cy + dy, cx + start, cx + dx, kind});
                    start = Integer.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Zerlegt den Ring pro Scanline in zusammenhängende Runs desselben Sektors.
     */
    private void buildRuns() {
        // Rings are rebuilt together with the runs so both use the same centre and radii.
        buildRings();
        runs.clear();
        double sector = Math.PI * 2 / SLOTS;
        // The centre disc stops 5 px inside rIn, leaving room for the inner outline.
        int centerR = rIn - 5;

        for (int dy = -rOut; dy <= rOut; dy++) {
            int runStart = Integer.MIN_VALUE;
            int runSeg = -1;
            // eine Spalte mehr, damit der letzte Run geschlossen wird
            for (int dx = -rOut; dx <= rOut + 1; dx++) {
                // Sampling the pixel centre (dx + 0.5, dy + 0.5) gives each pixel exactly one
                // segment; the forced -1 past rOut closes the last run of the row.
                int seg = dx > rOut ? -1 : segmentAt(dx + 0.5, dy + 0.5, sector, centerR);
                // A run ends whenever the segment changes; only segments 0..8 are stored, so gap
                // and outside pixels (-1) are dropped.
                if (seg != runSeg) {
                    if (runSeg >= 0) runs.add(new int[]{cy + dy, cx + runStart, cx + dx, runSeg});
                    runStart = dx;
                    runSeg = seg;
                }
            }
        }
    }

    /** Sektorindex für einen sub-pixel-genauen Punkt, -1 außerhalb des Rings. */
    private int segmentAt(double dx, double dy, double sector, int centerR) {
        double r2 = dx * dx + dy * dy;
        // The centre disc is tested first, so its pixels get 8 even though they lie inside rIn.
        if (r2 <= (double) centerR * centerR) return SLOTS; // Mitte
        if (r2 < (double) rIn * rIn || r2 > (double) rOut * rOut) return -1;

        double r = Math.sqrt(r2);
        // atan2(dx, -dy) measures clockwise from straight up because screen y grows downward:
        // sector 0 is centred at the top, and dx = 1, dy = 0 gives π/2, sector 2 on the right.
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) angle += Math.PI * 2;
        // Adding half a sector centres each sector on its axis; 350° plus 22.5° gives 372.5°,
        // index 8, wrapped to 0 by the modulo.
        double shifted = angle + sector / 2;
        int seg = (int) (shifted / sector) % SLOTS;
        // Distanz zum nächsten Sektorrand (Winkelabstand × Radius)
        double off = shifted % sector;
        // Converting the angle to an arc length keeps gaps a constant pixel width: at r = 60 an
        // offset of 0.02 rad is 1.2 px, below GAP, so the pixel stays empty.
        double toEdge = Math.min(off, sector - off) * r;
        if (toEdge < GAP) return -1;
        return seg;
    }

    /**
     * Uses segmentAt's angle convention but a looser annulus, from rIn / 2 to 24 px past rOut and
     * with no gaps, so a mouse over a gap or just outside the ring still selects a slot.
     */
    private int hoveredAt(int mx, int my) {
        double dx = mx - cx;
        double dy = my - cy;
        double d2 = dx * dx + dy * dy;
        if (d2 < (rIn * 0.5) * (rIn * 0.5) || d2 > (rOut + 24.0) * (rOut + 24.0)) return -1;
        double sector = Math.PI * 2 / SLOTS;
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) angle += Math.PI * 2;
        return (int) ((angle + sector / 2) / sector) % SLOTS;
    }

    /**
     * Per-slot hover intensity in 0..1, eased toward 1 for the hovered slot and 0 for the others;
     * it drives colour, push-out, icon size and the accent arc.
     */
    private final float[] glow = new float[SLOTS];
    /**
     * Previous frame timestamp for frame-time easing; openNs marks creation and drives the opening
     * animation.
     */
    private long lastNs = System.nanoTime();
    private final long openNs = System.nanoTime();

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim background fades in over 160 ms, its alpha rising from 0 to 88.
        float open = Math.min(1f, (System.nanoTime() - openNs) / 160_000_000f);
        context.method_25294(0, 0, this.field_22789, this.field_22790, ((int) (88 * open) << 24));
        // Six overlapping translucent bands shrink by 4 px each, so their alpha adds up toward the
        // middle as a soft shadow behind the wheel.
        for (int i = 0; i < 6; i++) {
            int r = rOut + 26 - i * 4;
            context.method_25294(cx - r, cy - r / 3, cx + r, cy + r / 3,
                    ((int) (12 * open) << 24));
        }
    }

    /**
     * Blends two ARGB colours one byte channel at a time with t clamped to 0..1; mix(0xFF000000,
     * 0xFFFFFFFF, 0.5) gives 0xFF808080. The unsigned shift keeps the alpha byte from
     * sign-extending.
     */
    private static int mix(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = 0;
        for (int sh = 0; sh <= 24; sh += 8) {
            int ca = (a >>> sh) & 0xFF, cb = (b >>> sh) & 0xFF;
            r |= ((Math.round(ca + (cb - ca) * t) & 0xFF) << sh);
        }
        return r;
    }

    @Override
    public void method_25394(class_332 c, int mx, int my, float delta) {
        super.method_25394(c, mx, my, delta);
        long now = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a stalled frame cannot overshoot the easing.
        float dt = Math.min(0.1f, (now - lastNs) / 1_000_000_000f);
        lastNs = now;
        int slot = hoveredAt(mx, my);
        // A slot without an emote never counts as hovered, so it neither glows nor can be chosen.
        hovered = emoteAt(slot) >= 0 ? slot : -1;

        // Each frame covers dt × 16 of the remaining distance, capped at 1; at 60 fps that is
        // about 27% per frame.
        for (int i = 0; i < SLOTS; i++)
            glow[i] += ((i == hovered ? 1f : 0f) - glow[i]) * Math.min(1f, dt * 16f);
        pageAnim += (0f - pageAnim) * Math.min(1f, dt * 10f);
        // Snaps tiny leftovers to exactly 0 so icons settle.
        if (Math.abs(pageAnim) < 0.01f) pageAnim = 0f;

        // Öffnen: Ring wächst aus der Mitte (Skalierung um cx/cy)
        float open = Math.min(1f, (now - openNs) / 180_000_000f);
        // Cubic ease-out of the 180 ms open progress; the wheel grows from 82% to 100% around its
        // centre.
        float ease = 1f - (1f - open) * (1f - open) * (1f - open);
        float wheelScale = 0.82f + 0.18f * ease;
        // Everything until the matching popMatrix is drawn under this scale; page dots and the
        // hint come after it, unscaled.
        org.joml.Matrix3x2fStack wm = c.method_51448();
        wm.pushMatrix();
        wm.translate(cx, cy);
        wm.scale(wheelScale, wheelScale);
        wm.translate(-cx, -cy);

        // Außen- und Innenkontur
        for (int i = 0; i < rings.size(); i++) {
            int[] r = rings.get(i);
            // Each ring run is a one-pixel-high rectangle; kind 0 is faint white, kind 1
            // translucent violet.
            c.method_25294(r[1], r[0], r[2], r[0] + 1, r[3] == 0 ? 0x26FFFFFF : 0x887C5CFF);
        }

        // Ring: Runs mit radialem Verlauf und Hover-Aufleuchten
        for (int i = 0; i < runs.size(); i++) {
            int[] run = runs.get(i);
            int col;
            if (run[3] == SLOTS) {
                col = CENTER;
            } else if (emoteAt(run[3]) < 0) {
                col = 0x48141420; // leere Slots gedimmt
            } else {
                // The run midpoint's distance is normalised to 0 at rIn and 1 at rOut for a radial
                // shade; max(1, …) avoids dividing by zero.
                double dx = (run[1] + run[2]) / 2.0 - cx;
                double dy = run[0] - cy;
                float rr = (float) ((Math.sqrt(dx * dx + dy * dy) - rIn)
                        / Math.max(1, rOut - rIn));
                int base = mix(0xC0121219, 0xC81E1E2C, rr);
                col = mix(base, mix(0xE05A3FD0, HOVER, rr), glow[run[3]]);
            }
            // Hover: der Sektor rückt nach außen
            int ox = 0, oy = 0;
            // A glowing sector shifts up to 4 px outward along its own axis: slot 2 at full glow
            // gives ox = 4, oy = 0.
            if (run[3] < SLOTS && glow[run[3]] > 0.02f) {
                double a = run[3] * Math.PI * 2 / SLOTS;
                ox = (int) Math.round(Math.sin(a) * 4 * glow[run[3]]);
                oy = (int) Math.round(-Math.cos(a) * 4 * glow[run[3]]);
            }
            c.method_25294(run[1] + ox, run[0] + oy, run[2] + ox, run[0] + oy + 1, col);
        }

        // Zeiger in Richtung Mauszeiger
        double mdx = mx - cx, mdy = my - cy;
        // The pointer appears only once the mouse is more than 0.3 × rIn from the centre.
        if (mdx * mdx + mdy * mdy > (rIn * 0.3) * (rIn * 0.3)) {
            double ang = Math.atan2(mdx, -mdy);
            // Four squares stepping 2.2 px outward from 9 px inside rIn, with widths 3, 3, 2, 1,
            // form a tapering arrow.
            for (int k = 0; k < 4; k++) {
                double rr = rIn - 9 + k * 2.2;
                int w = 3 - (k * 2 / 3);
                int px0 = cx + (int) Math.round(Math.sin(ang) * rr);
                int py0 = cy - (int) Math.round(Math.cos(ang) * rr);
                c.method_25294(px0 - w / 2, py0 - w / 2, px0 - w / 2 + Math.max(1, w),
                        py0 - w / 2 + Math.max(1, w), hovered >= 0 ? ACCENT : 0x90FFFFFF);
            }
        }

        // Dünner Akzent-Bogen über dem Hover-Sektor (außen am Ring)
        double sector = Math.PI * 2 / SLOTS;
        // For each glowing sector, 3×3 dots every 0.012 rad trace an arc 3 px outside rOut, inset
        // 0.04 rad from the sector borders, with alpha from glow.
        for (int i = 0; i < SLOTS; i++) {
            if (glow[i] < 0.02f) continue;
            int a = Math.round(glow[i] * 255);
            double from = i * sector - sector / 2 + 0.04;
            double to = i * sector + sector / 2 - 0.04;
            for (double ang = from; ang <= to; ang += 0.012) {
                int px0 = cx + (int) Math.round(Math.sin(ang) * (rOut + 3));
                int py0 = cy - (int) Math.round(Math.cos(ang) * (rOut + 3));
                c.method_25294(px0 - 1, py0 - 1, px0 + 2, py0 + 2, (a << 24) | 0x7C5CFF);
            }
        }

        // Emotes: Strichfigur und Name je Slot
        double mid = (rIn + rOut) / 2.0;
        for (int i = 0; i < SLOTS; i++) {
            int emote = emoteAt(i);
            if (emote < 0) continue;
            // During a slide the icon angle is offset by up to 0.6 of a sector; fade drops to 20%
            // at |pageAnim| = 1, scales with the open ease and is floored at alpha 8.
            double a = i * sector + pageAnim * sector * 0.6;
            float push = glow[i] * 9f;
            int ix = cx + (int) Math.round(Math.sin(a) * (mid + push));
            int iy = cy - (int) Math.round(Math.cos(a) * (mid + push));
            boolean on = i == hovered;
            int fade = Math.round(255f * (1f - Math.abs(pageAnim) * 0.8f) * ease);
            int col = (mix(0xFFC0C0D2, 0xFFFFFFFF, glow[i]) & 0xFFFFFF)
                    | (Math.max(8, fade) << 24);

            org.joml.Matrix3x2fStack ms = c.method_51448();
            ms.pushMatrix();
            // drawFigure draws around (0, 0), so the translate places the figure and the scale
            // enlarges it 1.15 to 1.4 times.
            ms.translate(ix, iy - 4);
            float sc = 1.15f + glow[i] * 0.25f; // sanfter Hover-Pop um die Figur
            ms.scale(sc, sc);
            drawFigure(c, 0, 0, Emotes.icon(emote), col);
            ms.popMatrix();

            // Name unter dem Symbol
            String name = Emotes.name(emote);
            ms.pushMatrix();
            ms.translate(ix, iy + 13);
            ms.scale(0.75f, 0.75f);
            VexoUI.t(c, field_22793, name, -VexoUI.tw(field_22793, name) / 2, 0, col);
            ms.popMatrix();

            if (Emotes.isFavorite(emote))
                VexoUI.t(c, field_22793, "★", ix + 11, iy - 16, 0xFFFFD34D);
            if (Emotes.music(emote) != null) // kleines Noten-Icon markiert Emotes mit Musik
                VexoUI.icon(c, field_22793, "\uf001", ix - 18, iy - 16,
                        mix(0xFF8E8EA6, 0xFFB9A8FF, glow[i]));
        }

        // Emote-Effektvorschau für den angepeilten Eintrag
        int hovEmote = hovered >= 0 ? emoteAt(hovered) : -1;
        // Only ids below Emotes.NAMES.length reach the preview; other ids and no hover pass -1.
        Emotes.previewBuiltin(hovEmote >= 0 && hovEmote < Emotes.NAMES.length ? hovEmote : -1);

        // Mitte: Spielermodell für eingebaute Emotes, sonst die Strichfigur
        if (hovEmote >= 0) {
            org.joml.Matrix3x2fStack ms = c.method_51448();
            // The live model needs an id within NAMES and a non-null field_22787.field_1724;
            // otherwise an enlarged stick figure is shown.
            boolean live = hovEmote < Emotes.NAMES.length && field_22787.field_1724 != null;
            if (live) {
                // With rIn = 32 the box spans cx ± 24 and cy - 29 to cy + 12, with size max(14,
                // 13) = 14.
                int x0 = cx - Math.round(rIn * 0.75f), x1 = cx + Math.round(rIn * 0.75f);
                int y0 = cy - Math.round(rIn * 0.92f), y1 = cy + rIn / 2 - 4;
                int size = Math.max(14, Math.round(rIn * 0.42f));
                class_490.method_2486(c, x0, y0, x1, y1, size, 0.0625f,
                        mx, my, field_22787.field_1724);
            } else {
                ms.pushMatrix();
                ms.translate(cx, cy - 2);
                float sc = Math.max(1.2f, rIn / 22f);
                ms.scale(sc, sc);
                drawFigure(c, 0, 0, Emotes.icon(hovEmote), 0xFFFFFFFF);
                ms.popMatrix();
            }
            String name = Emotes.name(hovEmote);
            VexoUI.t(c, field_22793, name, cx - VexoUI.tw(field_22793, name) / 2, cy + rIn / 2 - 2, 0xFFFFFFFF);
            // The shown key is the slot plus one, matching keys 1–8 in the key handler.
            String key = String.valueOf(hovered + 1);
            ms.pushMatrix();
            ms.translate(cx, cy + rIn / 2 + 8);
            ms.scale(0.7f, 0.7f);
            String info = "Taste " + key + (Emotes.music(hovEmote) != null ? "  ·  mit Sound" : "");
            VexoUI.t(c, field_22793, info, -VexoUI.tw(field_22793, info) / 2, 0, 0xFF9A90C8);
            ms.popMatrix();
        } else {
            // Same radius, rIn - 5, as the random-pick check in the click handler.
            boolean centerHover = (mx - cx) * (mx - cx) + (my - cy) * (my - cy)
                    < (rIn - 5) * (rIn - 5);
            String t = centerHover ? "ZUFALL" : "EMOTES";
            VexoUI.t(c, field_22793, t, cx - VexoUI.tw(field_22793, t) / 2, cy - 8,
                    centerHover ? 0xFFFFFFFF : 0xFFB9A8FF);
            String sub = centerHover ? "Klicken"
                    : (Emotes.pageCount() > 1 ? "Seite " + (page + 1) + " / " + Emotes.pageCount() : "");
            if (!sub.isEmpty())
                VexoUI.t(c, field_22793, sub, cx - VexoUI.tw(field_22793, sub) / 2, cy + 4, 0xFF8E8EA6);
        }

        wm.popMatrix();

        // Seitenpunkte + Hinweise
        int pages = Emotes.pageCount();
        int y = cy + rOut + 10;
        if (pages > 1) {
            // Dots are 5 px wide with 5 px gaps, centred on cx: 3 pages give a total of 25,
            // starting at cx - 12.
            int dot = 5, total = pages * dot + (pages - 1) * 5;
            int x0 = cx - total / 2;
            for (int p = 0; p < pages; p++) {
                int dx = x0 + p * (dot + 5);
                c.method_25294(dx, y, dx + dot, y + dot, p == page ? ACCENT : 0x60FFFFFF);
            }
        }
        String hint = (Emotes.pickOnRelease()
                ? "Maus bewegen, Taste loslassen  ·  Rechtsklick = Favorit"
                : "Klicken zum Wählen  ·  Rechtsklick = Favorit")
                + "  ·  1-8 direkt" + (Emotes.pageCount() > 1 ? "  ·  Q/E Seite" : "");
        org.joml.Matrix3x2fStack ms = c.method_51448();
        ms.pushMatrix();
        ms.translate(cx, cy + rOut + 52);
        ms.scale(0.8f, 0.8f);
        VexoUI.t(c, field_22793, hint, -VexoUI.tw(field_22793, hint) / 2, 0, 0xFF9A9AB0);
        ms.popMatrix();
    }

    /** Einzelnes Pixel. */
    private static void px(class_332 c, int x, int y, int col) {
        c.method_25294(x, y, x + 1, y + 1, col);
    }

    /** Linie aus 2px-Blöcken über Sub-Pixel-Endpunkte. */
    private static void line(class_332 c, double x0, double y0, double x1, double y1, int col) {
        // Takes two samples per pixel along the longer axis and stamps a 2×2 block at each; a
        // zero-length line gives one block at the start point.
        int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) * 2);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            double x = x0 + (x1 - x0) * t;
            double y = y0 + (y1 - y0) * t;
            int ix = (int) Math.floor(x - 0.25), iy = (int) Math.floor(y - 0.25);
            c.method_25294(ix, iy, ix + 2, iy + 2, col);
        }
    }

    /**
     * Strichfigur aus Kopf, Torso und vier Gliedmaßen; angles enthält die Winkel
     * in Grad für rechten Arm, linken Arm, rechtes Bein und linkes Bein.
     */
    static void drawFigure(class_332 c, int x, int y, int[] angles, int col) {
        // Kopf: 5x5-Kasten über dem Torso
        int head = 5;
        c.method_25294(x - 2, y - 12, x + 3, y - 12 + head, col);

        int shoulder = y - 6;
        int hip = y + 2;     // langer Torso
        line(c, x, shoulder, x, hip, col);

        double armLen = 7, legLen = 7;
        double rA = Math.toRadians(angles[0]), lA = Math.toRadians(angles[1]);
        double rL = Math.toRadians(angles[2]), lL = Math.toRadians(angles[3]);
        line(c, x, shoulder, x - Math.sin(rA) * armLen, shoulder + Math.cos(rA) * armLen, col);
        line(c, x, shoulder, x + Math.sin(lA) * armLen, shoulder + Math.cos(lA) * armLen, col);
        line(c, x, hip, x - Math.sin(rL) * legLen, hip + Math.cos(rL) * legLen, col);
        line(c, x, hip, x + Math.sin(lL) * legLen, hip + Math.cos(lL) * legLen, col);
    }

    /**
     * Ignores empty slots; otherwise calls method_25419 before playing the emote.
     */
    private void choose(int slot) {
        int emote = emoteAt(slot);
        if (emote < 0) return;
        method_25419();
        Emotes.play(emote);
    }

    @Override
    public void method_25432() {
        Emotes.previewBuiltin(-1); // Vorschau endet mit dem Rad
        super.method_25432();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // openedTicks > 1 delays release detection until at least the second tick.
        openedTicks++;
        // The release check runs only in pick-on-release mode and only when the window handle
        // chain is present.
        if (!Emotes.pickOnRelease() || field_22787 == null || field_22787.method_22683() == null) return;
        int key = Emotes.key();
        boolean down = Setting.Key.isDown(field_22787.method_22683().method_4490(), key);
        // Picks the hovered slot once the wheel key reads as up; with no hovered slot nothing is
        // chosen.
        if (!down && openedTicks > 1 && hovered >= 0) choose(hovered);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // The superclass handles the click first, so the buttons take precedence.
        if (super.method_25402(click, doubled)) return true;
        // A left click inside the centre disc with no slot hovered picks a random emote from the
        // whole order array across all pages, skipping negative entries; the click is consumed
        // even when nothing can be picked.
        if (hovered < 0 && click.method_74245() == 0
                && (click.comp_4798() - cx) * (click.comp_4798() - cx) + (click.comp_4799() - cy) * (click.comp_4799() - cy)
                < (rIn - 5) * (rIn - 5)) {
            List<Integer> all = new ArrayList<>();
            for (int e : order) if (e >= 0) all.add(e);
            if (!all.isEmpty()) {
                int e = all.get(new Random().nextInt(all.size()));
                method_25419();
                Emotes.play(e);
            }
            return true;
        }
        if (hovered >= 0) {
            int emote = emoteAt(hovered);
            // A right click toggles the favourite and leaves the wheel open; a left click chooses
            // the slot.
            if (click.method_74245() == 1 && emote >= 0) { // Rechtsklick: Favorit
                Emotes.toggleFavorite(emote);
                return true;
            }
            if (click.method_74245() == 0) {
                choose(hovered);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int k = input.comp_4795();
        // Keys 1–8 select slots 0–7 on the current page; an empty slot does nothing, but the key
        // is still consumed.
        if (k >= GLFW.GLFW_KEY_1 && k <= GLFW.GLFW_KEY_8) {
            choose(k - GLFW.GLFW_KEY_1);
            return true;
        }
        if (k == GLFW.GLFW_KEY_Q || k == GLFW.GLFW_KEY_LEFT) {
            changePage(-1);
            return true;
        }
        if (k == GLFW.GLFW_KEY_E || k == GLFW.GLFW_KEY_RIGHT) {
            changePage(1);
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling with a negative vertical value moves forward a page, a positive one moves
        // back.
        if (Emotes.pageCount() > 1 && vertical != 0) {
            changePage(vertical < 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
