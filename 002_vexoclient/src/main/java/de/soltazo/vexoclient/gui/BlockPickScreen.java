/*
 * Shows a searchable, scrollable grid of block icons inside a centered panel and hands the clicked
 * block to a callback after switching back to the parent screen. Both constructors fill the list
 * all once. filter then points shown either at all itself or at a new filtered list. Rendering and
 * click handling index shown with the same scroll, column and row arithmetic, so a drawn cell maps
 * to the block under the mouse. replaceFlow chains two instances: the first offers only blocks
 * from the loaded schematic's palette, and its pick opens a second over all blocks whose pick
 * calls SchematicManager.replaceBlock and reports the result through a toast.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Block-Auswahl als Bild-Raster – die Bloecke werden gerendert und man klickt sie an. Mit Suchfeld.
 * Fuer Block-ersetzen muss zuerst die alte Art angeklickt werden und danach die neue – derselbe Screen, nur mit einer
 * gefilterten Menge.
 */
public class BlockPickScreen extends class_437 {

    /**
     * Cell pitch in pixels. Each cell is drawn CELL - 2 wide so neighbours keep a 2-pixel gap,
     * while click hit-testing uses the full CELL.
     */
    private static final int CELL = 20;
    private final class_437 parent;
    private final String title;
    private final Consumer<class_2248> onPick;
    private final List<class_2248> all = new ArrayList<>();
    /**
     * Either the same list object as all or a freshly built filtered list; it is never modified in
     * place.
     */
    private List<class_2248> shown;
    private class_342 search;
    /**
     * Counted in grid rows, not pixels, and clamped on every render against the current row count.
     */
    private int scroll;

    /** Alle Bloecke anbieten, die ein Item haben. */
    public BlockPickScreen(class_437 parent, String title, Consumer<class_2248> onPick) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.onPick = onPick;
        // Blocks whose item equals class_1802.field_8162 are skipped, so every offered block has
        // an item icon to draw.
        for (class_2248 b : class_7923.field_41175) {
            if (b.method_8389() != class_1802.field_8162) {
                all.add(b);
            }
        }
        this.shown = all;
    }

    /** Nur die uebergebene Auswahl anbieten (z.B. die Bloecke, die der Bauplan wirklich benutzt). */
    public BlockPickScreen(class_437 parent, String title, Collection<class_2248> only, Consumer<class_2248> onPick) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.onPick = onPick;
        // Order follows the collection's iteration; replaceFlow passes a LinkedHashSet, so palette
        // order is kept and duplicates are already gone.
        all.addAll(only);
        this.shown = all;
    }

    /**
     * Komplett im UI von der Wahl bis zum Ergebnis: zuerst nur die Bloecke aus DEM Bauplan zum Ersetzen anbieten,
     * dann die neue Art. Gibt den Einstiegs-Screen zurueck (oder den vorherigen Screen, wenn der Bauplan keine
     * benutzten Bloecke hat - mit Hinweis).
     */
    public static class_437 replaceFlow(class_437 back) {
        Schematic s = SchematicManager.schematic();
        LinkedHashSet<class_2248> in = new LinkedHashSet<>();
        if (s != null) {
            for (class_2680 st : s.palette) {
                // Null entries, states for which method_26215 is true, and blocks without an item
                // are left out, and several states of one block collapse into one set entry.
                if (st == null || st.method_26215() || st.method_26204().method_8389() == class_1802.field_8162) continue;
                in.add(st.method_26204());
            }
        }
        if (in.isEmpty()) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Block ersetzen", "Erst einen Bauplan laden");
            return back;
        }
        class_310 mc = class_310.method_1551();
        // The first screen's click switches to back and then runs this callback, which opens the
        // second screen in place of back. The second screen's click also returns to back before
        // replaceBlock runs.
        return new BlockPickScreen(back, "1/2 · Welchen Block im Bauplan ersetzen?", in,
                from -> mc.method_1507(new BlockPickScreen(back, "2/2 · " + from.method_9518().getString() + " ersetzen durch ...",
                        to -> {
                            // A non-null return is treated as the error message to show, and null
                            // as success.
                            String err = SchematicManager.replaceBlock(mc, from, to);
                            if (err != null) {
                                VexoToasts.push(VexoToasts.Kind.ERROR, "Block ersetzen", err);
                            } else {
                                VexoToasts.push(VexoToasts.Kind.SUCCESS, "Block ersetzt",
                                        from.method_9518().getString() + " → " + to.method_9518().getString()
                                                + " (als neue Datei gespeichert)");
                            }
                        })));
    }

    /**
     * Width is at most 264, or 20 less than the screen width on narrow screens; for example, a
     * width of 200 gives a panel of 180 and (180 - 16) / 20 = 8 columns.
     */
    private int panelW() { return Math.min(this.field_22789 - 20, 264); }
    private int panelX() { return (this.field_22789 - panelW()) / 2; }
    private int cols() { return Math.max(1, (panelW() - 16) / CELL); }
    private int gridY() { return 62; }
    /**
     * Rows that fit between the grid top at 62 and a 30-pixel bottom margin; for example, a height
     * of 240 gives (240 - 62 - 30) / 20 = 7. Both cols and rows are at least 1 on tiny windows.
     */
    private int rows() { return Math.max(1, (this.field_22790 - gridY() - 30) / CELL); }

    @Override
    protected void method_25426() {
        // When this runs again it builds a new field, so the typed query is read from the old
        // field and carried over.
        String keep = this.search != null ? this.search.method_1882() : "";
        this.search = new class_342(this.field_22793, panelX() + 8, 36, panelW() - 16, 18, class_2561.method_43470("Suche"));
        this.search.method_1880(40);
        this.search.method_1852(keep);
        // Registered after the text is restored, so restoring keep does not run filter through
        // this responder.
        this.search.method_1863(this::filter);
        this.method_37063(this.search);
        this.method_48265(this.search);
    }

    private void filter(String q) {
        // Matching is case-insensitive with Locale.ROOT, against either the display name or the
        // path of the block's registry id.
        String s = q.trim().toLowerCase(Locale.ROOT);
        // Any query change jumps back to the first row.
        scroll = 0;
        if (s.isEmpty()) {
            shown = all;
            return;
        }
        List<class_2248> out = new ArrayList<>();
        for (class_2248 b : all) {
            if (b.method_9518().getString().toLowerCase(Locale.ROOT).contains(s)
                    || class_7923.field_41175.method_10221(b).method_12832().contains(s)) {
                out.add(b);
            }
        }
        shown = out;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int px = panelX(), pw = panelW();
        VexoUI.shadow(ctx, px, 8, pw, this.field_22790 - 16, 8, 0x8C);
        VexoUI.rrect(ctx, px, 8, pw, this.field_22790 - 16, 12, 0xF0141320);
        VexoUI.rline(ctx, px, 8, pw, this.field_22790 - 16, 12, 0x30FFFFFF);
        VexoUI.tb(ctx, this.field_22793, title, px + 10, 18, 0xFFFFFFFF);
        // The measured width is scaled by 0.75f before being subtracted from the right edge minus
        // 10, so the right alignment depends on small drawing at that scale.
        VexoUI.small(ctx, this.field_22793, shown.size() + " Blöcke · Esc = abbrechen",
                px + pw - 10 - Math.round(VexoUI.tw(this.field_22793, shown.size() + " Blöcke · Esc = abbrechen") * 0.75f),
                21.0f, 0xFF8A879E);

        // Drawn after the panel background so the search field sits on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta);

        int cols = cols();
        // Total rows minus visible rows; for example, 50 blocks at 8 columns make 7 rows, and with
        // 5 visible the maximum scroll is 2. Clamping here also supplies the upper bound that
        // mouse scrolling does not apply.
        int max = Math.max(0, (shown.size() + cols - 1) / cols - rows());
        scroll = Math.max(0, Math.min(scroll, max));
        class_2248 hover = null;
        int gx = px + 8;
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < cols; c++) {
                // Block index is (scroll + r) * cols + c. The break below ends only the current
                // row, and each later row then breaks on its first cell.
                int i = (scroll + r) * cols + c;
                if (i >= shown.size()) break;
                int x = gx + c * CELL, y = gridY() + r * CELL;
                boolean h = VexoUI.inside(mouseX, mouseY, x, y, CELL - 2, CELL - 2);
                VexoUI.rrect(ctx, x, y, CELL - 2, CELL - 2, 4, h ? 0x557C5CFF : 0x14FFFFFF);
                ctx.method_51427(new class_1799(shown.get(i).method_8389()), x + 1, y + 1);
                if (h) hover = shown.get(i);
            }
        }
        if (hover != null) {
            String n = hover.method_9518().getString();
            int tw = VexoUI.tw(this.field_22793, n) + 12;
            // The x position is clamped so the tooltip's right edge stays at least 4 pixels inside
            // the screen.
            VexoUI.rrect(ctx, Math.min(mouseX + 10, this.field_22789 - tw - 4), mouseY - 16, tw, 13, 6, 0xF0201C30);
            VexoUI.t(ctx, this.field_22793, n, Math.min(mouseX + 10, this.field_22789 - tw - 4) + 6, mouseY - 13, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) {
            int cols = cols();
            int gx = panelX() + 8;
            double mx = click.comp_4798(), my = click.comp_4799();
            // Only button 0 inside the grid rectangle is handled. Dividing by CELL inverts the
            // render arithmetic; for example, mx = gx + 45 gives column 2.
            if (mx >= gx && mx < gx + cols * CELL && my >= gridY() && my < gridY() + rows() * CELL) {
                int i = (scroll + (int) ((my - gridY()) / CELL)) * cols + (int) ((mx - gx) / CELL);
                // Clicks on empty cells after the last block fall through to super.
                if (i >= 0 && i < shown.size()) {
                    class_2248 b = shown.get(i);
                    // The parent is restored before the callback, so the callback can open another
                    // screen on top of it.
                    this.field_22787.method_1507(parent);
                    onPick.accept(b);
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel step moves two rows; only the lower bound is applied here.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical) * 2);
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to the parent without calling onPick, so cancelling picks nothing.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
