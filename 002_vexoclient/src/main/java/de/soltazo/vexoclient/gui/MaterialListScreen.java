/*
 * Draws a movable, resizable window that lists the materials the loaded schematic needs. Each row
 * shows the needed, remaining and available counts, and the window adds filter, sort, search,
 * source and chest controls plus an export. The window's position and size, the filter, sort and
 * source choices and the search text all live in static fields of SchematicManager and are saved
 * through it, so they outlast the screen. Each draw pass clears and rebuilds a list of clickable
 * rectangles, and the click handler acts on the first one under the cursor, so clicks hit the
 * controls of the last frame drawn. The static row and compact drawing methods let a pinned
 * in-game overlay show the same list.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.MaterialList;
import de.soltazo.vexoclient.schematic.MaterialMath;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_746;

/** The material list as a draggable, resizable overlay.
 *  Pin-Button beamt dieselbe Liste ins Spiel. */
public class MaterialListScreen extends class_437 {
    private static final int TITLE_H = 15;
    private static final int ROW_H = 21;
    /**
     * Lower bounds that clamp enforces even when the screen is smaller, so on a tiny screen the
     * window can overhang the edge.
     */
    private static final int MIN_W = 210;
    private static final int MIN_H = 150;
    /**
     * The chosen index into FILTERS or SORTS is what gets stored in SchematicManager and passed to
     * MaterialMath.view, so these arrays give only the labels for those indices.
     */
    private static final String[] FILTERS = {"Alle", "Fehlt", "Teilweise", "Vollständig"};
    private static final String[] SORTS = {"Name", "Fehlmenge", "Benötigt"};
    /**
     * One shared item stack per item, keyed by identity, so drawing icons every frame reuses the
     * same instance instead of building a new one per row.
     */
    private static final Map<class_1792, class_1799> STACKS = new IdentityHashMap<>();

    /**
     * A clickable rectangle recorded while drawing, paired with the action to run when a left
     * click lands inside it.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    private final class_437 parent;
    private final List<Hit> hits = new ArrayList<>();
    private class_342 search;
    private int scroll;
    private int drag; // 0 nichts, 1 verschieben, 2 größe
    /**
     * Mouse offsets saved at drag start: for moving, the cursor's distance from the window's
     * top-left corner, and for resizing, the distance from the cursor to the bottom-right corner.
     */
    private double offX, offY;
    /**
     * Item under the cursor in the last drawn frame, or null; the right-click handler reads it, so
     * it is only as fresh as the previous frame.
     */
    private class_1792 rowHover;
    private String note = "";
    /**
     * Wall-clock millisecond time after which the status line falls back to the default hint.
     */
    private long noteUntil;

    public MaterialListScreen(class_437 parent) {
        super(class_2561.method_43470("Materialliste"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Clamping first means the search box below is placed from window coordinates that already
        // fit the current screen size.
        clamp();
        search = new class_342(field_22793, SchematicManager.winX + 6, SchematicManager.winY + TITLE_H + 4,
                searchW(), 14, class_2561.method_43470("Suche"));
        search.method_1880(40);
        search.method_47404(class_2561.method_43470("Item suchen ..."));
        // Restoring the shared query means reopening the window keeps the earlier search, and the
        // responder writes every edit back to the same field.
        search.method_1852(SchematicManager.query);
        search.method_1863(s -> { SchematicManager.query = s; scroll = 0; });
        method_37063(search);
        // Recomputes the material rows each time the screen is set up, so the list reflects the
        // current schematic and source.
        SchematicManager.refreshMaterials();
    }

    private int searchW() {
        // With the minimum width of 210 this leaves a 106 pixel search box; the 92 pixels cut off
        // hold the 86 pixel sort button plus its margin.
        return SchematicManager.winW - 12 - 92; // Platz für Sort-Button rechts
    }

    private void clamp() {
        // Width and height are fixed before position because the position limits depend on them;
        // for example, a screen 400 wide with a 300 wide window at x 150 yields min(98, 150) = 98.
        SchematicManager.winW = Math.max(MIN_W, Math.min(field_22789 - 4, SchematicManager.winW));
        SchematicManager.winH = Math.max(MIN_H, Math.min(field_22790 - 4, SchematicManager.winH));
        SchematicManager.winX = Math.max(2, Math.min(field_22789 - SchematicManager.winW - 2, SchematicManager.winX));
        SchematicManager.winY = Math.max(2, Math.min(field_22790 - SchematicManager.winH - 2, SchematicManager.winY));
    }

    private void placeSearch() {
        if (search != null) {
            search.method_46421(SchematicManager.winX + 6);
            search.method_46419(SchematicManager.winY + TITLE_H + 4);
            search.method_25358(searchW());
        }
    }

    private void setNote(String n) {
        note = n;
        // Keeps the message on the status line for seven seconds.
        noteUntil = System.currentTimeMillis() + 7000;
    }

    /** nur leicht abdunkeln: das hier ist ein overlay, kein modal popup */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0x20000000);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Hit areas are rebuilt from scratch each frame, so a control that is not drawn this frame
        // cannot be clicked.
        hits.clear();
        int x = SchematicManager.winX, y = SchematicManager.winY;
        int w = SchematicManager.winW, h = SchematicManager.winH;
        method_25420(ctx, mx, my, delta);
        VexoUI.box(ctx, x, y, w, h, 0xE61C1C28);
        VexoUI.line(ctx, x, y, w, h, 0x58FFFFFF);
        // The title bar doubles as the move handle and is drawn in a brighter shade while a move
        // drag is active.
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + TITLE_H, drag == 1 ? 0xFF4B3AA8 : 0xFF33295E);

        Schematic s = SchematicManager.schematic();
        String title = "Materialliste" + (s != null ? " - " + s.name : "");
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, title, w - 90), x + 6, y + 4, -1);

        // Pin: beamt dieselbe Liste als hud ins Spielfeld
        boolean pinHover = VexoUI.inside(mx, my, x + w - 30, y + 1, 14, 14);
        VexoUI.icon(ctx, field_22793, SchematicManager.hud ? "\uf06e" : "\uf070", x + w - 23f, y + 7.5f, 1f,
                SchematicManager.hud ? 0xFFB9A8FF : pinHover ? -1 : 0xFF8A879E);
        // Toggling the pin saves at once, so the in-game list shows or hides without waiting for
        // the screen to close.
        hits.add(new Hit(x + w - 30, y + 1, 14, 14, () -> {
            SchematicManager.hud = !SchematicManager.hud;
            SchematicManager.save();
            setNote(SchematicManager.hud ? "Liste wird auch im Spiel angezeigt" : "Liste nur in diesem Fenster");
        }));
        boolean expHover = VexoUI.inside(mx, my, x + w - 74, y + 2, 40, 12);
        VexoUI.box(ctx, x + w - 74, y + 2, 40, 12, expHover ? 0x50FFFFFF : 0x24FFFFFF);
        VexoUI.small(ctx, field_22793, "Export", x + w - 68, y + 5, -1);
        hits.add(new Hit(x + w - 74, y + 2, 40, 12, this::export));
        boolean closeHover = VexoUI.inside(mx, my, x + w - 15, y + 1, 14, 14);
        VexoUI.t(ctx, field_22793, "x", x + w - 11, y + 4, closeHover ? 0xFFFF7777 : 0xFFCCCCCC);
        // Registered after the title bar controls but before the title bar drag check in the click
        // handler, so clicking the x closes instead of starting a move.
        hits.add(new Hit(x + w - 15, y + 1, 14, 14, this::method_25419));

        // Without a schematic or verifier the rest of the window has nothing to show; super is
        // still called so the search field is drawn.
        if (s == null || SchematicManager.verifier() == null) {
            VexoUI.tc(ctx, field_22793, "Kein Bauplan geladen", x + w / 2, y + 50, 0xFFB8B6C8);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        MaterialList ml = SchematicManager.materials();
        int ry = y + TITLE_H + 4;
        // Each click advances the sort mode cyclically, for example from index 2 back to 0.
        smallButton(ctx, x + w - 92, ry, 86, "Sort: " + SORTS[SchematicManager.sort], mx, my, () -> {
            SchematicManager.sort = (SchematicManager.sort + 1) % SORTS.length;
            SchematicManager.save();
        });
        ry += 18;

        int fx = x + 6;
        for (int i = 0; i < FILTERS.length; i++) {
            int fw = VexoUI.tw(field_22793, FILTERS[i]) + 10;
            boolean act = SchematicManager.filter == i;
            boolean hov = VexoUI.inside(mx, my, fx, ry, fw, 13);
            VexoUI.box(ctx, fx, ry, fw, 13, act ? 0xFF7C5CFF : hov ? 0x20FFFFFF : 0x12FFFFFF);
            VexoUI.t(ctx, field_22793, FILTERS[i], fx + 5, ry + 3, act ? -1 : 0xFFE0E0E6);
            int fi = i;
            // Changing the filter resets scrolling so the shorter or longer result list starts at
            // its top.
            hits.add(new Hit(fx, ry, fw, 13, () -> { SchematicManager.filter = fi; scroll = 0; SchematicManager.save(); }));
            fx += fw + 3;
        }
        ry += 17;

        List<ChestSelection> chests = SchematicManager.chests();
        int live = 0;
        // Counts live chests for the summary text used when several chests are selected.
        for (ChestSelection c : chests) if (c.live()) live++;
        String chestText;
        int chestColor;
        if (chests.isEmpty()) {
            chestText = "Keine Kiste gewählt"; chestColor = 0xFF8A879E;
        } else if (chests.size() == 1) {
            ChestSelection chest = chests.get(0);
            chestText = chest.title + " · " + chest.slots + " Slots · "
                    + (chest.live() ? "live" : "Stand " + VexoUI.ago(chest.updatedAt() / 1000))
                    + (chest.enabled ? "" : " · aus");
            chestColor = !chest.enabled ? 0xFF8A879E
                    : chest.live() ? 0xFF3DDC84 : 0xFFE0E0E6;
        } else {
            chestText = chests.size() + " Kisten · " + SchematicManager.activeChests() + " an"
                    + (live > 0 ? " · " + live + " live" : "");
            chestColor = live > 0 ? 0xFF3DDC84 : 0xFFE0E0E6;
        }
        VexoUI.icon(ctx, field_22793, "\uf01c", x + 6, ry + 3, 0xFFB9A8FF);
        int btnW = chests.isEmpty() ? 92 : 58;
        // Text width is the window minus 12 margin, 14 for the icon, the action button, a 4 pixel
        // gap, and 18 more for the clear button whenever chests exist.
        int textW = w - 12 - 14 - btnW - 4 - (!chests.isEmpty() ? 18 : 0);
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, chestText, textW), x + 20, ry + 3, chestColor);
        smallButton(ctx, x + w - 6 - btnW - (!chests.isEmpty() ? 18 : 0), ry, btnW,
                chests.isEmpty() ? "Kiste auswählen" : "+ Weitere", mx, my,
                () -> setNote("Öffne eine Kiste mit Rechtsklick und klicke dort links auf \"+ Materialkiste\". Verwalten: Bauplan-Menü > Printer."));
        if (!chests.isEmpty()) {
            smallButton(ctx, x + w - 6 - 16, ry, 16, "x", mx, my, SchematicManager::clearChests);
        }
        ry += 16;

        // Cycling the source changes how rows are computed, so the materials are refreshed before
        // the choice is saved.
        smallButton(ctx, x + 6, ry, w - 12, "Quelle: " + MaterialList.SOURCE_NAMES[SchematicManager.source], mx, my, () -> {
            SchematicManager.source = (SchematicManager.source + 1) % MaterialList.SOURCE_NAMES.length;
            SchematicManager.refreshMaterials();
            SchematicManager.save();
        });
        ry += 17;

        List<MaterialMath.Row<class_1792>> rows = ml.rows();
        int complete = MaterialMath.completeCount(rows);
        String sum = complete + " von " + rows.size() + " Materialtypen vollständig vorhanden";
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, sum, w - 12), x + 6, ry, complete == rows.size() ? 0xFF3DDC84 : -1);
        ry += 10;
        // An empty list counts as fully complete so the bar is full; otherwise with 3 of 12
        // complete and w 300 the green part is 288 * 0.25 = 72 pixels.
        float frac = rows.isEmpty() ? 1f : (float) complete / rows.size();
        ctx.method_25294(x + 6, ry, x + w - 6, ry + 3, 0x40FFFFFF);
        ctx.method_25294(x + 6, ry, x + 6 + Math.round((w - 12) * frac), ry + 3, 0xFF3DDC84);
        ry += 6;
        if (!SchematicManager.verifier().fullPassDone()) {
            VexoUI.small(ctx, field_22793, "Prüfe Baufortschritt ...", x + 6, ry, 0xFFFF9F43);
            ry += 8;
        } else if (SchematicManager.verifier().count((byte) 0) > 0) { // 0 = nicht geladen
            VexoUI.small(ctx, field_22793, "Teile nicht geladen: zählen als fehlend", x + 6, ry, 0xFF8A879E);
            ry += 8;
        }

        // liste
        int listTop = ry + 1;
        int listBot = y + h - 10;
        List<MaterialMath.Row<class_1792>> view = MaterialMath.view(rows, SchematicManager.filter,
                SchematicManager.query, SchematicManager.sort);
        // Scroll range is total row height minus visible height, for example 10 rows * 21 = 210 in
        // a 150 pixel list gives 60.
        int maxScroll = Math.max(0, view.size() * ROW_H - (listBot - listTop));
        // Scrolling is only clamped here, so the wheel handler may overshoot and the value is
        // pulled back on the next frame.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        MaterialMath.Row<class_1792> hovered = null;
        rowHover = null;
        // Clips row drawing to the list area so partly scrolled rows are cut at the edges; it is
        // released after the loop.
        ctx.method_44379(x + 2, listTop, x + w - 2, listBot);
        for (int i = 0; i < view.size(); i++) {
            int rowY = listTop + i * ROW_H - scroll;
            // Skips rows entirely above or below the visible band.
            if (rowY + ROW_H < listTop || rowY > listBot) continue;
            MaterialMath.Row<class_1792> r = view.get(i);
            // The extra bounds check stops a row clipped outside the list area from being hovered
            // through the header or status line.
            boolean hov = VexoUI.inside(mx, my, x + 2, rowY, w - 4, ROW_H) && my >= listTop && my < listBot;
            if (hov) {
                hovered = r;
                rowHover = r.key;
                VexoUI.box(ctx, x + 3, rowY, w - 6, ROW_H - 1, 0x18FFFFFF);
            }
            drawRow(ctx, field_22793, ml, r, x + 4, rowY, w - 8, true);
            if (hov && rowY >= listTop && rowY + 17 <= listBot) { // aktionen nur voll sichtbar
                class_1792 from = r.key;
                smallButton(ctx, x + w - 78, rowY + ROW_H / 2 - 6, 66, "⇄ Tauschen", mx, my,
                        () -> swap(from));
                // The chest button only appears when one of the selected chests is found to
                // contain this item.
                ChestSelection at = MaterialList.whereIs(field_22787, SchematicManager.chests(), from);
                if (at != null) {
                    class_2338 cp = at.pos;
                    String label = new class_1799(from).method_7964().getString();
                    smallButton(ctx, x + w - 148, rowY + ROW_H / 2 - 6, 66, "⌖ Kiste", mx, my, () -> {
                        // The chest position and the item label are captured before the lambda, so
                        // the waypoint uses the values from when the button was drawn; the screen
                        // then closes.
                        Waypoints.setTarget(field_22787, cp.method_10263(), cp.method_10264(), cp.method_10260());
                        if (Waypoints.target != null) Waypoints.target.name = label;
                        method_25419();
                    });
                }
            }
        }
        ctx.method_44380();
        if (view.isEmpty()) {
            String e = rows.isEmpty() ? "Keine Materialien nötig" : "Keine Einträge für diesen Filter";
            VexoUI.tc(ctx, field_22793, e, x + w / 2, listTop + 12, 0xFF8A879E);
        }
        if (maxScroll > 0) {
            int trackH = listBot - listTop;
            // Thumb size shrinks with scroll range but never below 12; with track 150 and range 60
            // it is 150 * 150 / 210 = 107 pixels.
            int thumb = Math.max(12, trackH * trackH / (trackH + maxScroll));
            // Thumb position moves over the unused part of the track in proportion to scroll, so
            // at scroll 30 of 60 it starts 21 pixels down.
            int ty = listTop + (int) ((trackH - thumb) * ((float) scroll / maxScroll));
            ctx.method_25294(x + w - 4, ty, x + w - 2, ty + thumb, 0x80FFFFFF);
        }

        // statuszeile + größengriff
        if (!note.isEmpty() && System.currentTimeMillis() < noteUntil) {
            // The width limit is divided by 0.75 because small text is drawn at three-quarter
            // scale, so more text fits into the same pixels.
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, note, (int) ((w - 20) / 0.75f)),
                    x + 6, y + h - 8, 0xFFB9A8FF);
        } else {
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793,
                    "Rechtsklick auf Material = im Bauplan ersetzen · Leiste ziehen = verschieben",
                    (int) ((w - 20) / 0.75f)), x + 6, y + h - 8, 0xFF8A879E);
        }
        int gx = x + w - 8, gy = y + h - 8;
        for (int k = 0; k < 3; k++) {
            // Three short bars, each offset 2 pixels, form the resize grip in the bottom-right
            // corner, highlighted during a resize drag.
            ctx.method_25294(gx + 2 + k * 2, gy + 6 - k * 2, gx + 4 + k * 2, gy + 7, drag == 2 ? 0xFFB9A8FF : 0xA0FFFFFF);
        }

        // suchfeld zeichnen, tooltip darüber
        super.method_25394(ctx, mx, my, delta);
        // The tooltip is drawn after super so it lies above the search field, and it is suppressed
        // while a drag is running.
        if (hovered != null && drag == 0) {
            List<class_2561> tip = new ArrayList<>();
            // Each amount is formatted together with the item's stack size by MaterialMath.stacks.
            int stack = ml.maxStack(hovered.key);
            tip.add(class_2561.method_43470(hovered.name));
            tip.add(class_2561.method_43470("Benötigt gesamt: " + MaterialMath.stacks(hovered.total, stack)));
            tip.add(class_2561.method_43470("Noch zu bauen: " + MaterialMath.stacks(hovered.remaining, stack)));
            tip.add(class_2561.method_43470("Vorhanden: " + MaterialMath.stacks(hovered.available, stack)));
            if (hovered.shortage() > 0) {
                tip.add(class_2561.method_43470("Fehlt: " + MaterialMath.stacks(hovered.shortage(), stack))
                        .method_54663(0xFF5A5A));
            } else {
                tip.add(class_2561.method_43470("Alles vorhanden").method_54663(0x3DDC84));
            }
            ctx.method_64038(field_22793, tip, Optional.empty(), mx, my);
        }
    }

    private void export() {
        Schematic s = SchematicManager.schematic();
        if (s == null) return;
        MaterialList ml = SchematicManager.materials();
        List<MaterialMath.Row<class_1792>> rows = ml.rows();
        StringBuilder txt = new StringBuilder("Materialliste: " + s.name + "\n");
        StringBuilder csv = new StringBuilder("Material;Benötigt;Noch zu bauen;Vorhanden;Fehlt;Stapel\n");
        long slots = 0;
        for (MaterialMath.Row<class_1792> r : rows) {
            // Stack size is forced to at least 1 so the slot division below cannot divide by zero.
            int stack = Math.max(1, ml.maxStack(r.key));
            // Ceiling division gives slots needed; for example 130 remaining with stack 64 gives
            // (130 + 63) / 64 = 3.
            slots += (r.remaining + stack - 1) / stack;
            txt.append("- ").append(r.remaining).append("x ").append(r.name)
                    .append(r.shortage() > 0 ? "  (fehlt " + r.shortage() + ")" : "").append("\n");
            // Semicolons in names become commas so they do not split the row into extra columns.
            csv.append(r.name.replace(";", ",")).append(';').append(r.total).append(';')
                    .append(r.remaining).append(';').append(r.available).append(';')
                    .append(r.shortage()).append(';').append(MaterialMath.stacks(r.remaining, stack)).append("\n");
        }
        txt.append("Inventar-Slots für den Rest: ").append(slots);
        // The plain text list is copied before the file write, so it is still copied if writing
        // the CSV fails.
        field_22787.field_1774.method_1455(txt.toString());
        try {
            Path dir = SchematicManager.ownFolder().resolve("materiallisten");
            Files.createDirectories(dir);
            Path f = dir.resolve(SchematicIO.safeFileName(s.name) + ".csv");
            // The leading byte order mark marks the file as UTF-8 for programs that read the
            // umlauts in the header.
            Files.writeString(f, "\uFEFF" + csv, StandardCharsets.UTF_8);
            setNote("Kopiert + gespeichert: materiallisten/" + f.getFileName() + " (" + slots + " Slots)");
        } catch (IOException e) {
            // On a write error only the clipboard copy has happened, and the note says so.
            setNote("In die Zwischenablage kopiert (" + slots + " Slots)");
        }
    }

    /** Ersetzt das Material im Bauplan. Ziel ist der gehaltene Block,
     *  ohne gehaltenen Block öffnet sich die Blockauswahl. */
    private void swap(class_1792 from) {
        class_746 p = field_22787.field_1724;
        // With no player, held stays null and the picker screen is used.
        class_1792 held = p == null ? null : p.method_6047().method_7909();
        class_2248 fb = class_2248.method_9503(from);
        class_2248 tb = held == null ? null : class_2248.method_9503(held);
        // A held block other than class_2246.field_10124 becomes the replacement directly.
        if (tb != null && tb != class_2246.field_10124) {
            doSwap(fb, tb);
            return;
        }
        // Otherwise the block picker opens with this screen as its parent, and the chosen block is
        // passed to doSwap.
        field_22787.method_1507(new BlockPickScreen(this,
                fb.method_9518().getString() + " ersetzen durch ...", b -> doSwap(fb, b)));
    }

    private void doSwap(class_2248 fb, class_2248 tb) {
        String err = SchematicManager.replaceBlock(field_22787, fb, tb);
        // replaceBlock returns an error message or null, and null is reported as a successful
        // swap.
        note = err != null ? err
                : "Getauscht: " + fb.method_9518().getString() + " → " + tb.method_9518().getString();
        // This note is set directly and stays for five seconds instead of the seven used by
        // setNote.
        noteUntil = System.currentTimeMillis() + 5000;
    }

    private void smallButton(class_332 ctx, int x, int y, int w, String label, int mx, int my, Runnable action) {
        boolean hov = VexoUI.inside(mx, my, x, y, w, 13);
        VexoUI.box(ctx, x, y, w, 13, hov ? 0x20FFFFFF : 0x12FFFFFF);
        if (hov) VexoUI.line(ctx, x, y, w, 13, 0x58FFFFFF);
        String t = VexoUI.head(field_22793, label, w - 6);
        VexoUI.t(ctx, field_22793, t, x + (w - VexoUI.tw(field_22793, t)) / 2, y + 3, -1);
        // The button's hit area is the same rectangle used for hover, so the button reacts exactly
        // where it is drawn.
        hits.add(new Hit(x, y, w, 13, action));
    }

    private static class_1799 stack(class_1792 item) {
        return STACKS.computeIfAbsent(item, class_1799::new);
    }

    static void drawRow(class_332 ctx, class_327 tr, MaterialList ml, MaterialMath.Row<class_1792> r,
                        int x, int y, int w, boolean details) {
        ctx.method_51427(stack(r.key), x, y + 2);
        int stateW = 46;
        // The name gets what is left after the 16 pixel icon with gap (20) and the 46 pixel status
        // column plus 4 pixels; for w 292 that is 222.
        int nameW = w - 20 - stateW - 4;
        VexoUI.t(ctx, tr, VexoUI.head(tr, r.name, nameW), x + 20, y + 2, -1);
        String sub = details ? "ges. " + r.total + " · noch " + r.remaining + " · da " + r.available
                : "noch " + r.remaining + " · da " + r.available;
        // The width is divided by 0.75 because small text is drawn at three-quarter scale.
        VexoUI.small(ctx, tr, VexoUI.head(tr, sub, (int) (nameW / 0.75f)), x + 20, y + 12, 0xFF8A879E);

        int sx = x + w - stateW;
        switch (r.state()) {
            case COMPLETE -> {
                VexoUI.icon(ctx, tr, "\uf00c", sx + stateW - 12, y + 6, 0xFF3DDC84);
                if (r.remaining == 0) VexoUI.small(ctx, tr, "gebaut", sx, y + 8, 0xFF3DDC84);
            }
            case PARTIAL -> {
                int bw = stateW - 2;
                ctx.method_25294(sx, y + 4, sx + bw, y + 8, 0x40FFFFFF);
                // The bar fills in proportion to coverage; with 44 pixels and coverage 0.5 it
                // fills 22.
                ctx.method_25294(sx, y + 4, sx + Math.round(bw * r.coverage()), y + 8, 0xFFFF9F43);
                String m = "-" + r.shortage();
                // Text width is scaled by 0.75 to right-align the small text with the bar's end.
                VexoUI.small(ctx, tr, m, sx + bw - VexoUI.tw(tr, m) * 0.75f, y + 11, 0xFFFF9F43);
            }
            default -> {
                String m = "-" + r.shortage();
                VexoUI.t(ctx, tr, m, sx + stateW - VexoUI.tw(tr, m), y + 6, 0xFFFF5A5A);
            }
        }
    }

    /** kompakte Fassung der Liste, ohne Suche und Buttons */
    public static void drawCompact(class_332 ctx, class_310 mc, int x, int y, int w, int maxH) {
        Schematic s = SchematicManager.schematic();
        if (s == null || SchematicManager.verifier() == null) return;
        class_327 tr = mc.field_1772;
        MaterialList ml = SchematicManager.materials();
        List<MaterialMath.Row<class_1792>> rows = ml.rows();
        // 1 = nach Fehlmenge sortiert
        List<MaterialMath.Row<class_1792>> view = MaterialMath.view(rows, SchematicManager.filter, "", 1);
        int complete = MaterialMath.completeCount(rows);
        // Rows that fit under the 26 pixel header, at least one; maxH 200 gives (200 - 26) / 21 =
        // 8.
        int rowsFit = Math.max(1, (maxH - 26) / ROW_H);
        int shown = Math.min(rowsFit, view.size());
        // Height always keeps room for one row so the empty message fits, and adds 9 pixels for
        // the "more" line when rows are left out.
        int h = 26 + Math.max(1, shown) * ROW_H + (view.size() > shown ? 9 : 0);
        VexoUI.box(ctx, x, y, w, h, 0xC01C1C28);
        VexoUI.line(ctx, x, y, w, h, 0x58FFFFFF);
        VexoUI.t(ctx, tr, VexoUI.head(tr, "Material: " + s.name, w - 8), x + 4, y + 4, -1);
        String sum = complete + "/" + rows.size() + " vollständig";
        VexoUI.small(ctx, tr, sum, x + 4, y + 15, complete == rows.size() ? 0xFF3DDC84 : 0xFFB8B6C8);
        int nc = SchematicManager.activeChests();
        boolean anyLive = false;
        // Only enabled chests count toward the live marker.
        for (ChestSelection ch : SchematicManager.chests()) anyLive |= ch.enabled && ch.live();
        String c = nc == 0 ? "ohne Kiste" : (nc == 1 ? "1 Kiste" : nc + " Kisten") + (anyLive ? " live" : "");
        VexoUI.small(ctx, tr, c, x + w - 4 - VexoUI.tw(tr, c) * 0.75f, y + 15,
                anyLive ? 0xFF3DDC84 : 0xFF8A879E);
        int ry = y + 24;
        if (view.isEmpty()) {
            VexoUI.small(ctx, tr, rows.isEmpty() ? "Keine Materialien nötig" : "Nichts für diesen Filter",
                    x + 4, ry + 6, 0xFF8A879E);
        }
        for (int i = 0; i < shown; i++) {
            drawRow(ctx, tr, ml, view.get(i), x + 3, ry, w - 6, false);
            ry += ROW_H;
        }
        if (view.size() > shown) {
            VexoUI.small(ctx, tr, "+ " + (view.size() - shown) + " weitere", x + 4, ry, 0xFF8A879E);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        int x = SchematicManager.winX, y = SchematicManager.winY;
        int w = SchematicManager.winW, h = SchematicManager.winH;
        // A right click on a row starts the swap for the item hovered in the last frame, before
        // any button is checked.
        if (click.method_74245() == 1 && rowHover != null) { // rechtsklick: direkt ersetzen
            swap(rowHover);
            return true;
        }
        if (click.method_74245() == 0) {
            // Iterates a copy so an action that changes the hit list cannot disturb the loop; the
            // first rectangle containing the cursor wins, in drawing order.
            for (Hit hit : new ArrayList<>(hits)) {
                if (VexoUI.inside(mx, my, hit.x, hit.y, hit.w, hit.h)) {
                    hit.action.run();
                    return true;
                }
            }
            // The 10 pixel grip is tested after buttons, so a button overlapping the corner still
            // takes the click.
            if (VexoUI.inside(mx, my, x + w - 10, y + h - 10, 10, 10)) {
                // Stores the cursor's distance to the bottom-right corner so the corner keeps that
                // offset while resizing.
                drag = 2; offX = x + w - mx; offY = y + h - my; return true;
            }
            if (VexoUI.inside(mx, my, x, y, w, TITLE_H)) {
                drag = 1; offX = mx - x; offY = my - y; return true;
            }
        }
        boolean handled = super.method_25402(click, doubled);
        if (!handled) method_25395(null); // klick außerhalb nimmt den fokus, sonst schluckt die suche tasten
        return handled || VexoUI.inside(mx, my, x, y, w, h); // klicks ins fenster werden immer geschluckt
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (drag == 1) {
            // The window follows the cursor minus the grab offset and is re-clamped; the search
            // box is moved along since it is placed separately.
            SchematicManager.winX = (int) Math.round(click.comp_4798() - offX);
            SchematicManager.winY = (int) Math.round(click.comp_4799() - offY);
            clamp();
            placeSearch();
            return true;
        }
        if (drag == 2) {
            // Width and height come from cursor plus offset minus the top-left corner, then clamp
            // applies the minimum and screen limits.
            SchematicManager.winW = (int) Math.round(click.comp_4798() + offX) - SchematicManager.winX;
            SchematicManager.winH = (int) Math.round(click.comp_4799() + offY) - SchematicManager.winY;
            clamp();
            placeSearch();
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saves once when a drag ends instead of on every drag step.
        if (drag != 0) {
            drag = 0;
            SchematicManager.save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // One wheel notch of 1.0 scrolls one row of 21 pixels; wheel up lowers scroll, and the
        // maximum is applied on the next draw.
        scroll = Math.max(0, scroll - (int) (vertical * ROW_H));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen that opened this one.
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Saves window and list settings whenever the screen is removed, including after closing
        // through the waypoint button.
        SchematicManager.save();
    }
}
