/*
 * Keeps a shared, lock-guarded list of up to four toasts that callers add through push and that
 * render draws each frame. render prunes expired entries and copies the list under the lock, then
 * draws outside it, newest at the top. Each card slides in from the right edge, holds for five
 * seconds and slides out. Width, wrapped lines and height are worked out per frame and passed to
 * drawCard, which fades every colour by one shared alpha and draws a bar that shrinks with the
 * time left.
 */
package de.soltazo.vexoclient.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Small in-game toasts, stacked top-right, at most four at once.
 */
public final class VexoToasts {
    /**
     * Each toast holds for SHOW_MS and slides for SLIDE_MS when it enters and again when it
     * leaves.
     */
    private static final long SHOW_MS = 5000, SLIDE_MS = 260;
    private static final int W = 210;

    public enum Kind {
        INFO(0xFF7C5CFF, "\uf0f3"), FRIEND(0xFF3DDC84, "\uf500"),
        REQUEST(0xFF7C5CFF, "\uf234"), SUCCESS(0xFF3DDC84, "\uf00c"),
        PLUS(0xFFFFC83D, "\uf521"), ERROR(0xFFFF5A5A, "\uf071");

        /**
         * The colour tints the accent rail, the icon disc, the glyph and the progress bar; the
         * glyph is drawn in the disc.
         */
        final int color; final String glyph;
        Kind(int color, String glyph) { this.color = color; this.glyph = glyph; }
    }

    private record Toast(Kind kind, String title, String text, long created) {}
    private static final List<Toast> TOASTS = new ArrayList<>();

    private VexoToasts() {}

    public static void push(Kind kind, String title, String text) {
        synchronized (TOASTS) {
            // Null text is stored as empty, so the blank checks in render treat the toast as
            // title-only; the oldest entries are dropped once more than four are queued.
            TOASTS.add(new Toast(kind, title, text == null ? "" : text, System.currentTimeMillis()));
            while (TOASTS.size() > 4) TOASTS.remove(0);
        }
    }

    public static void render(class_332 ctx) {
        List<Toast> list;
        synchronized (TOASTS) {
            long now = System.currentTimeMillis();
            // Entries are removed 260 ms after SHOW_MS, once the slide-out is over: 5260 ms after
            // creation.
            TOASTS.removeIf(t -> now - t.created > SHOW_MS + 260);
            if (TOASTS.isEmpty()) return;
            // Copies the list so drawing happens outside the lock.
            list = new ArrayList<>(TOASTS);
        }
        class_310 mc = class_310.method_1551();
        class_327 tr = mc.field_1772;
        int sw = ctx.method_51421();
        int y = 8;
        long now = System.currentTimeMillis();
        // Iterates from the newest entry, so the latest toast sits at the top, at y = 8.
        for (int i = list.size() - 1; i >= 0; i--) {
            Toast t = list.get(i);
            long age = now - t.created;
            float in = Math.min(1f, age / (float) SLIDE_MS);
            // The in value rises over the first 260 ms; the out value falls from 1 to 0 between
            // 5000 and 5260 ms.
            float out = age > SHOW_MS ? Math.max(0f, 1f - (age - SHOW_MS) / (float) SLIDE_MS) : 1f;
            float k = ease(Math.min(in, out));
            // Pille passend zum Text
            int w = Math.max(150, Math.min(W, VexoUI.twb(tr, t.title) + 50));
            if (!t.text.isBlank()) w = Math.max(w, Math.min(W, Math.round(VexoUI.tw(tr, t.text) * 0.85f) + 50));
            // Der Text darf umbrechen (bis zu 2 Zeilen) statt abgeschnitten zu werden
            List<String> lines = t.text.isBlank() ? List.<String>of()
                    : VexoUI.wrap(tr, t.text, Math.round((w - 50) / 0.85f), 2);
            // 26 px for a title alone, otherwise 18 + 9 per line + 5, e.g. 32 for one line and 41
            // for two.
            int h = lines.isEmpty() ? 26 : 18 + lines.size() * 9 + 5;
            // At k = 1 the card's right edge sits 8 px inside the screen; at k = 0 the card starts
            // at the edge, off screen.
            int x = sw - Math.round((w + 8) * k);
            // Alpha reaches full at about 71% of the slide (1 / 1.4), ahead of the position.
            int alpha = Math.round(255 * Math.min(1f, Math.min(in, out) * 1.4f));
            drawCard(ctx, tr, x, y, w, h, t, lines, alpha, age);
            // The stacking step scales with k, so lower cards move up smoothly as one slides out.
            y += Math.round((h + 5) * k);
        }
    }

    private static float ease(float x) { return 1 - (1 - x) * (1 - x) * (1 - x); }

    /** Skaliert das Alpha einer ARGB-Farbe mit alpha/255. */
    private static int withAlpha(int color, int alpha) {
        int ca = (color >>> 24) & 0xFF;
        // E.g. 0xEE (238) with alpha 128 gives 238 * 128 / 255 = 119 by integer division; the RGB
        // bits stay as they are.
        return (ca * alpha / 255) << 24 | (color & 0x00FFFFFF);
    }

    /** Eine Karte im Frosted-Card-Look: icon-Disc · Titel · optional umbrechender Text · Fortschritt. */
    private static void drawCard(class_332 ctx, class_327 tr, int x, int y, int w, int h, Toast t,
                                  List<String> lines, int alpha, long age) {
        // Forces the accent opaque so that withAlpha scales it from full.
        int col = t.kind.color | 0xFF000000;
        VexoUI.shadow(ctx, x, y, w, h, 6, Math.round(alpha * 0.5f));
        VexoUI.rrect(ctx, x, y, w, h, 8, withAlpha(0xEE15131D, alpha));
        VexoUI.rline(ctx, x, y, w, h, 8, withAlpha(0x1CFFFFFF, alpha));
        VexoUI.rrect(ctx, x + 3, y + 5, 2, h - 10, 1, withAlpha(col, alpha)); // Akzent-Reling

        int d = 18;
        // The icon disc is centred vertically on title-only cards and pinned near the top when
        // text lines follow.
        int ix = x + 10, iy = lines.isEmpty() ? y + (h - d) / 2 : y + 5;
        VexoUI.rrect(ctx, ix, iy, d, d, d / 2, withAlpha((col & 0xFFFFFF) | 0x30000000, alpha));
        VexoUI.icon(ctx, tr, t.kind.glyph, ix + d / 2f, iy + d / 2f + 0.5f, 0.8f, withAlpha(col, alpha));
        int tx = ix + d + 7, maxW = x + w - 8 - tx;
        if (lines.isEmpty()) {
            VexoUI.tb(ctx, tr, VexoUI.fit(tr, t.title, maxW), tx, y + (h - 8) / 2, withAlpha(0xFFFFFFFF, alpha));
        } else {
            VexoUI.tb(ctx, tr, VexoUI.fit(tr, t.title, maxW), tx, y + 6, withAlpha(0xFFFFFFFF, alpha));
            float ly = y + 17;
            for (String l : lines) {
                VexoUI.ts(ctx, tr, l, tx, ly, 0.85f, withAlpha(0xFFA9A7BC, alpha), false);
                ly += 9;
            }
        }
        // rest falls from 1 to 0 over SHOW_MS. The bar width is (w - 16) * rest, and the bar is
        // drawn only while wider than 1 px.
        float rest = Math.max(0, 1 - age / (float) SHOW_MS);
        int lw = w - 16, fw = Math.round(lw * rest);
        if (fw > 1) ctx.method_25294(x + 8, y + h - 2, x + 8 + fw, y + h - 1, withAlpha((col & 0xFFFFFF) | 0x90000000, alpha));
    }
}
