/*
 * A full-screen editor for per-item size, offset and rotation values held by the ItemScale module,
 * with a searchable item grid on the left and seven sliders on the right. The constructor fills
 * the item list once, filter narrows it into shown, and the draw method lays everything out from
 * the current window size on every frame, while the click handler recomputes the same geometry to
 * hit-test. A left click on a track starts a drag that follows mouse moves and saves on release,
 * while wheel nudges save at once. Selecting an item also puts a fresh stack of it into the static
 * ItemScale.preview; closing or removal sets that back to null.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.ItemScale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** Item-Größe pro Item einstellen, mit Live-Vorschau in der Hand. */
public class ItemScaleScreen extends class_437 {

    /**
     * Screen handed back to when this one closes.
     */
    private final class_437 parent;
    /**
     * Every registry item except field_8162, in registry order; never changed after the
     * constructor.
     */
    private final List<class_1792> all = new ArrayList<>();
    /**
     * Items currently in the grid; starts as the very same list object as all and is later
     * replaced, not edited, by filter.
     */
    private List<class_1792> shown = new ArrayList<>();
    private class_342 search;
    /**
     * Index of the first visible grid row, not pixels; clamped against the row count on each draw.
     */
    private int scroll;
    /** null = Standard für alle Items, sonst ein konkretes Item. */
    private class_1792 selected = class_1802.field_8802;
    /**
     * Slider row being dragged, 0 to 6, or -1 when none; drag and release only act while it is
     * non-negative.
     */
    private int dragRow = -1;
    /**
     * When set, filter keeps only items that have their own values in the module.
     */
    private boolean onlyOwn;

    // Raster
    private static final int CELL = 20; // 18 Zelle + 2 Gap (kleine Kacheln)

    /**
     * Builds the full item list from class_7923.field_41178 and seeds ItemScale.preview with a
     * stack of the initially selected item.
     */
    public ItemScaleScreen(class_437 parent) {
        super(class_2561.method_43470("Item-Größe"));
        this.parent = parent;
        for (class_1792 it : class_7923.field_41178) {
            if (it != class_1802.field_8162) all.add(it); // ohne Luft
        }
        this.shown = all;
        ItemScale.preview = new class_1799(selected);
    }

    private ItemScale mod() { return ItemScale.get(); }
    /**
     * Registry key as a string; it is the key used for every ItemScale lookup here (hasItem,
     * itemValues, editItem, resetItem).
     */
    private String id(class_1792 it) { return class_7923.field_41178.method_10221(it).toString(); }

    // ===== Layout (dynamisch nach Fenster) =====
    private int listW() { return Math.max(150, Math.min(250, this.field_22789 * 2 / 5)); }
    /**
     * listW is two fifths of the width clamped to 150..250, minus 16 padding, divided by the
     * 20-pixel cell; a 500-wide window gives listW 200 and (200 - 16) / 20 = 9 columns. The
     * minimum of 1 keeps the divisions by cols in the draw code valid.
     */
    private int cols() { return Math.max(1, (listW() - 16) / CELL - 0); }
    private int gridY() { return 78; }
    /**
     * Rows fitting below the grid top at 78 with 14 pixels spare; a 300-high window gives (300 -
     * 78 - 14) / 20 = 10 rows, never fewer than 1.
     */
    private int rows() { return Math.max(1, (this.field_22790 - gridY() - 14) / CELL); }
    private int panelW() { return Math.min(240, this.field_22789 - listW() - 30); }
    private int panelX() { return this.field_22789 - panelW() - 10; }
    private int panelH() { return 216; }
    /**
     * The panel is anchored 10 pixels above the bottom edge, with a fixed 216 height that holds
     * the header and seven slider rows.
     */
    private int panelY() { return this.field_22790 - panelH() - 10; }
    private int sliderX() { return panelX() + 12; }
    private int sliderW() { return panelW() - 24; }
    /** Reihenabstand der Regler. */
    private static final int ROW = 22;
    /**
     * Top of slider row i: 52 pixels below the panel top for the header, then 22 per row; the
     * label sits at this y and the track 12 below it, which the hit boxes in the click and wheel
     * handlers rely on.
     */
    private int rowY(int i) { return panelY() + 52 + i * ROW; }

    @Override
    protected void method_25426() {
        // Each run builds a new field, so the old field's text is carried over before it is
        // replaced.
        String keep = search != null ? search.method_1882() : "";
        search = new class_342(this.field_22793, 18, 34, listW() - 16, 16, class_2561.method_43470("Suche"));
        search.method_1880(40);
        search.method_1852(keep);
        // Every text change re-runs filter, which also resets scroll to the top.
        search.method_1863(this::filter);
        this.method_37063(search);
    }

    /**
     * Rebuilds shown from all: with onlyOwn, items without own values are dropped (all of them if
     * the module is absent); a non-empty query keeps an item whose lower-cased display name or
     * registry id contains it, so " Stone " is searched as "stone".
     */
    private void filter(String q) {
        String s = q.trim().toLowerCase(Locale.ROOT);
        scroll = 0;
        List<class_1792> out = new ArrayList<>();
        ItemScale m = mod();
        for (class_1792 it : all) {
            if (onlyOwn && (m == null || !m.hasItem(id(it)))) continue;
            if (!s.isEmpty() && !it.method_63680().getString().toLowerCase(Locale.ROOT).contains(s)
                    && !id(it).contains(s)) continue;
            out.add(it);
        }
        shown = out;
    }

    // ===== Editor-Helfer =====
    private float[] current() {
        // Slider values: the defaults for the standard entry, otherwise the item's own array,
        // falling back to the defaults when it has none.
        ItemScale m = mod();
        if (selected == null) return m.defaults();
        float[] own = m.itemValues(id(selected));
        return own != null ? own : m.defaults();
    }

    private void setValue(int i, float v) {
        ItemScale m = mod();
        // auf STEP einrasten
        v = Math.round(v / ItemScale.STEP[i]) * ItemScale.STEP[i];
        v = Math.max(ItemScale.MIN[i], Math.min(ItemScale.MAX[i], v));
        // With no selection the value goes into the module's shared fields in order size, x, y, z,
        // then three rotations; otherwise it is written in place into the array editItem returns.
        if (selected == null) {
            switch (i) {
                case 0 -> m.mSize = v; case 1 -> m.mX = v; case 2 -> m.mY = v;
                case 3 -> m.mZ = v; case 4 -> m.mRx = v; case 5 -> m.mRy = v; default -> m.mRz = v;
            }
        } else {
            m.editItem(id(selected))[i] = v;
        }
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { /* kein Hintergrund */ }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ItemScale m = mod();
        // Without the module there is nothing to edit, so the screen closes itself on the first
        // frame.
        if (m == null) { method_25419(); return; }

        // linkes Panel: Suche + Raster
        int lw = listW();
        VexoUI.shadow(ctx, 10, 10, lw, this.field_22790 - 20, 8, 140);
        VexoUI.rrect(ctx, 10, 10, lw, this.field_22790 - 20, 12, 0xEE141320);
        VexoUI.rline(ctx, 10, 10, lw, this.field_22790 - 20, 12, 0x30FFFFFF);
        VexoUI.tb(ctx, this.field_22793, "Item-Größe", 20, 18, 0xFFFFFFFF);
        String cnt = m.itemCount() + " eigene";
        // The count is right-aligned: its text width scaled by 0.75 is subtracted from the panel's
        // right edge minus 10.
        VexoUI.small(ctx, this.field_22793, cnt, 10 + lw - 10 - Math.round(VexoUI.tw(this.field_22793, cnt) * 0.75f), 21, 0xFFB9A8FF);

        // The base draw call comes after the panel backgrounds, so the search field is drawn on
        // top of them.
        super.method_25394(ctx, mouseX, mouseY, delta); // Suchfeld

        // Chips: "Standard" + "nur eigene"
        int chipY = 56;
        chip(ctx, 18, chipY, "★ Standard (alle)", selected == null, mouseX, mouseY);
        // The second chip starts after the first chip's width, measured as chip does (text width
        // times 0.8 plus 12), plus a 4-pixel gap; the click handler repeats this to hit the same
        // boxes.
        int cw = Math.round(VexoUI.tw(this.field_22793, "★ Standard (alle)") * 0.8f) + 12;
        chip(ctx, 18 + cw + 4, chipY, onlyOwn ? "✔ Nur eigene" : "Nur eigene", onlyOwn, mouseX, mouseY);

        // Raster mit Items
        int cols = cols();
        int total = shown.size();
        // Highest allowed first row: the row count rounded up minus the visible rows; 100 items in
        // 9 columns need 12 rows, so with 10 visible scroll stops at 2. Clamping here also
        // corrects a value left too large by the wheel handler or a smaller filter result.
        int maxScroll = Math.max(0, (total + cols - 1) / cols - rows());
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        class_1792 hover = null;
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < cols; c++) {
                // Index counts whole rows from scroll; break ends only this row, and later rows
                // stop at once too since their indices are larger.
                int i = (scroll + r) * cols + c;
                if (i >= total) break;
                class_1792 it = shown.get(i);
                int x = 18 + c * CELL, y = gridY() + r * CELL;
                boolean h = VexoUI.inside(mouseX, mouseY, x, y, 18, 18);
                boolean own = m.hasItem(id(it));
                // Background priority: selected, then hovered, then has own values, then plain.
                int bg = it == selected ? 0x887C5CFF : h ? 0x447C5CFF : own ? 0x2A7C5CFF : 0x12FFFFFF;
                VexoUI.rrect(ctx, x, y, 18, 18, 4, bg);
                if (own) VexoUI.rrect(ctx, x + CELL - 7, y + 1, 4, 4, 2, 0xFFB9A8FF);
                ctx.method_51427(new class_1799(it), x + 1, y + 1); // Icon 16x16
                if (h) hover = it;
            }
        }

        // ===== rechtes Panel: ausgewähltes Item + Regler =====
        int px = panelX(), py = panelY(), pw = panelW();
        VexoUI.shadow(ctx, px, py, pw, panelH(), 8, 140);
        VexoUI.rrect(ctx, px, py, pw, panelH(), 12, 0xEE141320);
        VexoUI.rline(ctx, px, py, pw, panelH(), 12, 0x30FFFFFF);

        // True only for a concrete item with stored values; it decides the subtitle, its colour
        // and whether the delete button is drawn.
        boolean own = selected != null && m.hasItem(id(selected));
        // Kopf
        if (selected != null) {
            VexoUI.rrect(ctx, px + 10, py + 10, 26, 26, 7, 0x247C5CFF);
            ctx.method_51427(new class_1799(selected), px + 15, py + 15);
        } else {
            VexoUI.rrect(ctx, px + 10, py + 10, 26, 26, 7, 0x24FFC83D);
            VexoUI.tbc(ctx, this.field_22793, "★", px + 23, py + 19, 0xFFFFC83D);
        }
        String name = selected == null ? "Standard (alle Items)" : selected.method_63680().getString();
        VexoUI.tb(ctx, this.field_22793, VexoUI.fit(this.field_22793, name, pw - 110), px + 44, py + 12, 0xFFFFFFFF);
        VexoUI.small(ctx, this.field_22793,
                selected == null ? "für Items ohne eigene Werte" : (own ? "eigene Werte" : "nutzt den Standard - Regler ändern = eigene Werte"),
                px + 44, py + 25, own ? 0xFFB9A8FF : 0xFF8A879E);
        // Reset
        if (own) {
            boolean rh = VexoUI.inside(mouseX, mouseY, px + pw - 58, py + 12, 48, 18);
            VexoUI.rrect(ctx, px + pw - 58, py + 12, 48, 18, 9, rh ? 0x40FF5A5F : 0x22FFFFFF);
            VexoUI.tbc(ctx, this.field_22793, "Löschen", px + pw - 34, py + 17, rh ? 0xFFFF8A8F : 0xFFE6E4F0);
        }

        // 7 Regler
        float[] v = current();
        for (int i = 0; i < 7; i++) {
            int y = rowY(i);
            // Fill fraction: a value a quarter of the way from MIN to MAX fills a quarter of
            // sliderW, and the knob is placed at the same point.
            float f = (v[i] - ItemScale.MIN[i]) / (ItemScale.MAX[i] - ItemScale.MIN[i]);
            String val = (i == 0 ? "" + Math.round(v[i]) : String.format(Locale.ROOT, "%.0f", v[i])) + ItemScale.SUFFIX[i];
            VexoUI.t(ctx, this.field_22793, ItemScale.LABELS[i], sliderX(), y, 0xFFB9B7C9);
            VexoUI.t(ctx, this.field_22793, val, sliderX() + sliderW() - VexoUI.tw(this.field_22793, val), y, 0xFFFFFFFF);
            int ty = y + 12;
            VexoUI.rrect(ctx, sliderX(), ty, sliderW(), 4, 2, 0x22FFFFFF);
            VexoUI.rrect(ctx, sliderX(), ty, Math.max(4, Math.round(sliderW() * f)), 4, 2, 0xFF7C5CFF);
            int kx = sliderX() + Math.round(sliderW() * f);
            VexoUI.rrect(ctx, kx - 4, ty - 3, 9, 9, 4, dragRow == i ? 0xFFB9A8FF : 0xFFFFFFFF);
        }

        // Live-Hinweis oben
        String hint = "Live-Vorschau: das Item siehst du jetzt in deiner Hand";
        int hw = VexoUI.tw(this.field_22793, hint) + 16;
        VexoUI.rrect(ctx, this.field_22789 - hw - 10, 10, hw, 16, 8, 0xCC141320);
        VexoUI.t(ctx, this.field_22793, hint, this.field_22789 - hw - 2, 14, 0xFFE6E4F0);

        if (hover != null) {
            String n = hover.method_63680().getString() + (m.hasItem(id(hover)) ? "  · eigene Werte" : "");
            int tw = VexoUI.tw(this.field_22793, n) + 12;
            // The tooltip is pushed left when it would run past the right edge, keeping 4 pixels
            // of margin.
            int tx = Math.min(mouseX + 10, this.field_22789 - tw - 4);
            VexoUI.rrect(ctx, tx, mouseY - 16, tw, 13, 6, 0xF0201C30);
            VexoUI.t(ctx, this.field_22793, n, tx + 6, mouseY - 13, 0xFFFFFFFF);
        }
    }

    /**
     * Width is text width times 0.8 plus 12 padding, matching the 0.8 scale used to draw the
     * label; the height is 15.
     */
    private void chip(class_332 ctx, int x, int y, String s, boolean on, int mx, int my) {
        int w = Math.round(VexoUI.tw(this.field_22793, s) * 0.8f) + 12;
        boolean h = VexoUI.inside(mx, my, x, y, w, 15);
        VexoUI.rrect(ctx, x, y, w, 15, 7, on ? 0xFF7C5CFF : (h ? 0x30FFFFFF : 0x18FFFFFF));
        VexoUI.ts(ctx, this.field_22793, s, x + 6, y + 4, 0.8f, 0xFFFFFFFF, false);
    }

    private void select(class_1792 it) {
        selected = it;
        // Keeps the preview stack in step with the selection; the standard entry clears it.
        ItemScale.preview = it == null ? null : new class_1799(it);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Hits are tested in order: chips, grid, delete button, sliders; the first match returns
        // true.
        if (click.method_74245() != 0) return super.method_25402(click, doubled); // nur LEFT
        double mx = click.comp_4798(), my = click.comp_4799();
        ItemScale m = mod();
        // Chips
        int cw = Math.round(VexoUI.tw(this.field_22793, "★ Standard (alle)") * 0.8f) + 12;
        if (VexoUI.inside(mx, my, 18, 56, cw, 15)) { select(null); return true; }
        // Width follows the label as currently drawn, longer with the check mark while onlyOwn is
        // set; toggling re-runs filter with the current search text.
        int ow = Math.round(VexoUI.tw(this.field_22793, onlyOwn ? "✔ Nur eigene" : "Nur eigene") * 0.8f) + 12;
        if (VexoUI.inside(mx, my, 18 + cw + 4, 56, ow, 15)) { onlyOwn = !onlyOwn; filter(search.method_1882()); return true; }
        // Raster
        int cols = cols();
        if (mx >= 18 && mx < 18 + cols * CELL && my >= gridY() && my < gridY() + rows() * CELL) {
            // With mx 60 and my 100, column (60 - 18) / 20 = 2 and row (100 - 78) / 20 = 1; the
            // index adds scroll rows, and clicks on empty cells past the list end fall through.
            int cc = (int) ((mx - 18) / CELL), rr = (int) ((my - gridY()) / CELL);
            int i = (scroll + rr) * cols + cc;
            if (i >= 0 && i < shown.size()) { select(shown.get(i)); return true; }
        }
        // Reset
        int px = panelX(), py = panelY();
        // The button only counts when it is drawn, that is for a selected item with own values.
        if (selected != null && m.hasItem(id(selected))
                && VexoUI.inside(mx, my, px + panelW() - 58, py + 12, 48, 18)) {
            m.resetItem(id(selected)); return true;
        }
        // Regler-Tracks (Grabber)
        for (int i = 0; i < 7; i++) {
            // The box is 4 pixels wider than the track on each side and reaches from 6 above the
            // track to 4 below it; the value jumps to the click point at once.
            if (VexoUI.inside(mx, my, sliderX() - 4, rowY(i) + 6, sliderW() + 8, 14)) {
                dragRow = i; drag(mx); return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    private void drag(double mx) {
        // Position along the track as 0..1, clamped so dragging past either end pins MIN or MAX;
        // the midpoint gives MIN + 0.5 * (MAX - MIN) before snapping.
        float f = (float) Math.max(0, Math.min(1, (mx - sliderX()) / sliderW()));
        int i = dragRow;
        setValue(i, ItemScale.MIN[i] + f * (ItemScale.MAX[i] - ItemScale.MIN[i]));
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // While a row is held, every drag updates it regardless of the pointer's vertical
        // position.
        if (dragRow >= 0) { drag(click.comp_4798()); return true; }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saving happens once on release, not on every drag step.
        if (dragRow >= 0) { dragRow = -1; mod().save(); return true; }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // über einem Regler: Wert schieben, sonst Raster scrollen
        for (int i = 0; i < 7; i++) {
            // The wheel box covers label and track of a row, 20 pixels high.
            if (VexoUI.inside(mouseX, mouseY, sliderX() - 4, rowY(i), sliderW() + 8, 20)) {
                // One notch moves one STEP in the wheel's direction, since signum ignores the
                // delta's size; saved right away because no release follows.
                setValue(i, current()[i] + (float) Math.signum(vertical) * ItemScale.STEP[i]);
                mod().save();
                return true;
            }
        }
        // Otherwise two grid rows per notch; only the lower bound is applied here, the upper on
        // the next draw. The event is always consumed.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical) * 2);
        return true;
    }

    @Override
    public void method_25419() {
        ItemScale.preview = null; // Vorschau aus
        // Saving is skipped when the module is missing; field_22787.method_1507 then hands over to
        // parent.
        if (mod() != null) mod().save();
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Clears the preview also when the screen goes away without the close method.
        ItemScale.preview = null;
    }

    @Override
    public boolean method_25421() { return false; }
}
