/*
 * Draws an inventory tools window with four tabs: a chest finder, inventory profiles, an elytra
 * swap and fetch lists. Each tab is drawn by its own method, and each frame that method records
 * clickable regions as Hit entries, which clickContent then checks against the mouse. The tab,
 * search text, category filter and amount choices live in static fields, so they survive rebuilds
 * of the screen and later reopenings. Edits go straight to the InvProfiles, FetchLists and
 * ChestIndex stores, and fetch actions are handed to AutoFetch. Short results show as a timed
 * status line.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.inventory.AutoFetch;
import de.soltazo.vexoclient.inventory.ChestIndex;
import de.soltazo.vexoclient.inventory.ElytraSwap;
import de.soltazo.vexoclient.inventory.FetchLists;
import de.soltazo.vexoclient.inventory.InvProfiles;
import de.soltazo.vexoclient.inventory.ItemCategory;
import de.soltazo.vexoclient.inventory.ProfileLogic;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Rebuilding the widgets through layout() reads the static tab, so openFinder and openOn set it
 * before the constructor runs.
 */
public class InventoryToolsScreen extends VexoFrame {
    private static final String[] TABS = {"KISTEN-FINDER", "PROFILE", "ELYTRA", "SAMMELLISTEN"};
    /**
     * Cycled by the amount button; fetchIdx starts at 3, so the default is 64 and one click wraps
     * it to 1.
     */
    private static final int[] FETCH_AMOUNTS = {1, 16, 32, 64};
    private static int fetchIdx = 3;
    /**
     * The result filter keeps hits with at least this many items; minIdx indexes into it and
     * starts at 0, so the default is 1.
     */
    private static final int[] MIN_COUNTS = {1, 16, 64};
    private static int tab;
    private static String query = "";
    /**
     * Holds an index into ItemCategory.values(), or -1 for no category filter.
     */
    private static int catFilter = -1; // -1 = alle
    private static int minIdx;

    /**
     * A clickable rectangle with the mouse button it answers to: 0 for left clicks, 1 for the
     * right-click clear on profile slots.
     */
    private record Hit(int x, int y, int w, int h, int button, Runnable action) {}
    /**
     * Refilled on every draw, so it only ever holds the regions of the frame last drawn.
     */
    private final List<Hit> hits = new ArrayList<>();
    private class_342 searchField;
    private class_342 nameField;
    private class_342 addField;
    /**
     * Shared by the finder results and the fetch list rows; it is reset to 0 when the tab changes
     * and clamped again on each draw.
     */
    private int scroll;
    private String status = "";
    private int statusColor = 0xFFB8B6C8;
    /**
     * A wall-clock time in milliseconds; the status text is hidden once this time has passed.
     */
    private long statusUntil;

    public InventoryToolsScreen(class_437 parent) {
        super(parent, VexoFrame.Nav.INVENTORY, "Inventar");
    }

    /** Oeffnet direkt den Finder mit dem Suchtext. */
    public static InventoryToolsScreen openFinder(class_437 parent, String q) {
        // Trims the query and treats a null query as empty, so the finder never searches with
        // null.
        tab = 0;
        query = q == null ? "" : q.trim();
        return new InventoryToolsScreen(parent);
    }

    public static InventoryToolsScreen openOn(class_437 parent, int t) {
        // The caller has to pass a valid tab index; any value other than 1, 2 or 3 is drawn as the
        // finder.
        tab = t;
        return new InventoryToolsScreen(parent);
    }

    @Override
    protected void layout() {
        // Clears all three references first so that a tab without a field leaves no stale widget
        // behind for later null checks.
        searchField = null;
        nameField = null;
        addField = null;
        if (tab == 3) {
            // The 106 skips the 100-pixel list column and its 6-pixel gap. The width leaves room
            // for the Hinzufügen button; with cw = 400 it is 400 - 228 = 172, and it never goes
            // below 80.
            int ax = cx + 6 + 106;
            addField = new class_342(this.field_22793, ax, belowTabs() + 20,
                    Math.max(80, cw - 6 - 106 - 6 - 110), 16, class_2561.method_43470("Zeile"));
            addField.method_1880(200);
            addField.method_47404(class_2561.method_43470("z. B. iron 25, Diamant 3, 2 stacks cobblestone"));
            this.method_37063(addField);
        }
        int x = cx + 6;
        int y = belowTabs();
        if (tab == 0) {
            searchField = new class_342(this.field_22793, x, y, Math.min(170, cw - 160), 16, class_2561.method_43470("Suche"));
            searchField.method_1880(40);
            searchField.method_47404(class_2561.method_43470("Item suchen (Name oder ID) ..."));
            // Pre-fills the field with the static query, so a search text set by openFinder or
            // kept from an earlier visit shows up again.
            searchField.method_1852(query);
            // Every keystroke updates the shared query and goes back to the first result, because
            // the result list changes size.
            searchField.method_1863(s -> {
                query = s;
                scroll = 0;
            });
            this.method_37063(searchField);
        } else if (tab == 1) {
            List<InvProfiles.Profile> all = InvProfiles.all();
            if (!all.isEmpty()) {
                // Clamps the selected index into the list's range; with 3 profiles and selected =
                // 5, profile 2 is edited.
                InvProfiles.Profile p = all.get(Math.max(0, Math.min(all.size() - 1, InvProfiles.selected)));
                nameField = new class_342(this.field_22793, cx + 112, y, Math.min(140, cw - 230), 16, class_2561.method_43470("Name"));
                nameField.method_1880(32);
                nameField.method_1852(p.name);
                nameField.method_1863(n -> {
                    // Blank input is ignored, so clearing the field never leaves a profile without
                    // a name. Any other edit is trimmed and saved at once.
                    if (!n.isBlank()) {
                        p.name = n.trim();
                        InvProfiles.save();
                    }
                });
                this.method_37063(nameField);
            }
        }
    }

    private void setStatus(String s, int color) {
        status = s;
        statusColor = color;
        // The message stays visible for five seconds after the last call, and a newer call
        // replaces it.
        statusUntil = System.currentTimeMillis() + 5000;
    }

    @Override
    protected void drawContent(class_332 ctx, int mx, int my, float delta) {
        // Clearing first makes clicks match only what is drawn this frame, including lists that
        // have shrunk since the last one.
        hits.clear();
        drawTabs(ctx, TABS, tab, mx, my);
        // Every tool reads the player or the world, so without a player only the tabs and a notice
        // are drawn.
        if (this.field_22787.field_1724 == null) {
            drawNotice(ctx, "\uF01C", "Nicht in einer Welt", "Die Inventar-Werkzeuge gehen nur im Spiel.", top + 50);
            return;
        }
        switch (tab) {
            case 1 -> drawProfiles(ctx, mx, my);
            case 2 -> drawElytra(ctx, mx, my);
            case 3 -> drawLists(ctx, mx, my);
            default -> drawFinder(ctx, mx, my);
        }
        // An empty status or one older than statusUntil is skipped; the text is cut to cw - 20
        // pixels.
        if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
            VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793, status, cw - 20), cx + 8, bottom - 10, statusColor);
        }
    }

    /**
     * Draws a button and registers it as a left-click region in the same step, so a drawn button
     * is always clickable.
     */
    private void btn(class_332 ctx, int x, int y, int w, int h, String label, String glyph, boolean primary, int mx, int my, Runnable a) {
        boolean hover = VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, this.field_22793, x, y, w, h, label, glyph, hover, primary, true);
        hits.add(new Hit(x, y, w, h, 0, a));
    }

    // ── Tab 1: Finder ───────────────────────────────────────────────────

    private void drawFinder(class_332 ctx, int mx, int my) {
        int x = cx + 6;
        int y = belowTabs();
        int right = cx + cw - 6;

        // Auto-Finder-Status / Freigabe
        String why = AutoFetch.blockedReason(this.field_22787);
        if (AutoFetch.running()) {
            // While a fetch runs, this slot shows a stop button instead of the amount selector.
            btn(ctx, right - 260, y, 60, 16, "Stopp", "\uF00D", true, mx, my,
                    () -> AutoFetch.stop(this.field_22787, "Gestoppt"));
        } else {
            btn(ctx, right - 260, y, 60, 16, "Holen: " + FETCH_AMOUNTS[fetchIdx], null, false, mx, my,
                    () -> fetchIdx = (fetchIdx + 1) % FETCH_AMOUNTS.length);
            if (VexoUI.inside(mx, my, right - 260, y, 60, 16))
                hoverNote = "Wie viele der Auto-Finder holt (Klick: 1 / 16 / 32 / 64)";
        }
        // Only a reason starting with this server text offers a button to allow fetching on the
        // current server.
        if (why != null && why.startsWith("Auf diesem Server")) {
            btn(ctx, right - 196, y, 42, 16, "Erlauben", null, false, mx, my, () -> {
                PrinterPermission.allow(this.field_22787, true);
                setStatus("Auto-Finder auf diesem Server erlaubt - halte dich an die Serverregeln", 0xFFB8B6C8);
            });
        }

        String mc = "ab " + MIN_COUNTS[minIdx];
        btn(ctx, right - 150, y, 40, 16, mc, null, false, mx, my, () -> {
            // A different minimum changes the result count, so the scroll goes back to the top.
            minIdx = (minIdx + 1) % MIN_COUNTS.length;
            scroll = 0;
        });
        btn(ctx, right - 106, y, 52, 16, "Welt leeren", null, false, mx, my, () -> {
            // The false and true arguments separate clearing the current world's chests from
            // clearing every stored chest, matching the status texts.
            ChestIndex.clear(this.field_22787, false);
            setStatus("Gespeicherte Kisten dieser Welt gelöscht", 0xFFB8B6C8);
        });
        btn(ctx, right - 50, y, 50, 16, "Alle leeren", null, false, mx, my, () -> {
            ChestIndex.clear(this.field_22787, true);
            setStatus("Alle gespeicherten Kisten gelöscht", 0xFFB8B6C8);
        });
        y += 20;
        int fx = x;
        // Starts at -1 so the first chip is the Alle entry; each chip shows only the first word of
        // the category label.
        for (int i = -1; i < ItemCategory.values().length; i++) {
            String l = i < 0 ? "Alle" : ItemCategory.values()[i].label.split(" ")[0];
            int w = VexoUI.tw(this.field_22793, l) + 8;
            // Chips that would run past the right edge are left out, so narrow windows show fewer
            // categories.
            if (fx + w > right) break;
            boolean act = catFilter == i;
            boolean hov = VexoUI.inside(mx, my, fx, y, w, 13);
            VexoUI.box(ctx, fx, y, w, 13, act ? 0xFF7C5CFF : hov ? 0x20FFFFFF : 0x12FFFFFF);
            VexoUI.t(ctx, this.field_22793, l, fx + 4, y + 3, act ? 0xFFFFFFFF : 0xFFE0E0E6);
            final int idx = i;
            hits.add(new Hit(fx, y, w, 13, 0, () -> {
                catFilter = idx;
                scroll = 0;
            }));
            fx += w + 3;
        }
        y += 17;

        ItemCategory cat = catFilter < 0 ? null : ItemCategory.values()[catFilter];
        // The category, text and minimum count filters are all passed to ChestIndex.search; this
        // screen does no filtering of its own.
        List<ChestIndex.Hit> res = ChestIndex.search(this.field_22787, query, cat, MIN_COUNTS[minIdx]);
        int known = ChestIndex.size(this.field_22787);
        VexoUI.small(ctx, this.field_22793, known + " Kisten gemerkt (nur selbst geöffnete)  ·  "
                + res.size() + " Treffer  ·  Inhalt kann veraltet sein", x, y, 0xFF8A879E);
        y += 10;

        int rowH = 20;
        // Fits whole rows of 20 pixels; with 130 pixels left that gives 6 rows, and at least 1 is
        // always shown.
        int rows = Math.max(1, (bottom - 14 - y) / rowH);
        // Clamps scroll to the range 0 to results minus rows; with 10 results and 6 rows it is at
        // most 4, and with fewer results than rows it is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, res.size() - rows)));
        if (res.isEmpty()) {
            VexoUI.t(ctx, this.field_22793, known == 0
                    ? "Öffne Kisten, damit sie hier auftauchen." : "Nichts gefunden.", x, y + 6, 0xFFB8B6C8);
            return;
        }
        class_2338 me = this.field_22787.field_1724.method_24515();
        String dimNow = this.field_22787.field_1687.method_27983().method_29177().toString();
        class_1661 inv = this.field_22787.field_1724.method_31548();
        for (int i = scroll; i < res.size() && i < scroll + rows; i++) {
            ChestIndex.Hit h = res.get(i);
            int ry = y + (i - scroll) * rowH;
            boolean hov = VexoUI.inside(mx, my, x, ry, right - x, rowH - 2);
            VexoUI.box(ctx, x, ry, right - x, rowH - 2, hov ? 0x1EFFFFFF : 0x10FFFFFF);
            class_1799 st = new class_1799(h.item());
            ctx.method_51427(st, x + 2, ry + 1);
            VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793,
                    st.method_7964().getString() + "  ×" + h.count(), 150), x + 22, ry + 2, 0xFFFFFFFF);
            // Distance, direction and the fetch button only make sense in the player's own
            // dimension; other entries show the dimension name with the minecraft: prefix removed.
            boolean sameDim = h.entry().dim.equals(dimNow);
            String where = h.entry().pos.method_23854() + "  ·  " + h.entry().type
                    + (sameDim ? "  ·  " + Math.round(Math.sqrt(h.entry().pos.method_10262(me))) + " Bl. "
                    + PrinterScreen.direction(me, h.entry().pos)
                    : "  ·  " + h.entry().dim.replace("minecraft:", ""));
            VexoUI.small(ctx, this.field_22793, VexoUI.head(this.field_22793, where, 260), x + 22, ry + 11, 0xFF8A879E);
            // The age is counted from the entry's seen time in whole minutes; 135 minutes shows as
            // "vor 2 Std.", since hours are rounded down.
            long ageMin = (System.currentTimeMillis() - h.entry().seen) / 60000;
            String age = ageMin < 1 ? "gerade eben" : "vor " + (ageMin < 60 ? ageMin + " Min." : (ageMin / 60) + " Std.");
            int have = inv.method_18861(h.item());
            // Entries seen 10 or more minutes ago get a warning and are tinted orange. The count
            // the player already carries is added when it is above zero.
            String r = age + (ageMin >= 10 ? " · evtl. veraltet" : "")
                    + (have > 0 ? " · im Inventar: " + have : "");
            // Right-aligns the text before the row button, taking the small text as three quarters
            // of the width tw reports.
            VexoUI.small(ctx, this.field_22793, r, right - 52 - VexoUI.tw(this.field_22793, r) * 0.75f, ry + 3,
                    ageMin >= 10 ? 0xFFFF9F43 : 0xFFB8B6C8);
            if (sameDim) {
                // The decision is made at draw time; a blocked button shows Vexo+ or Gesperrt, and
                // a click only repeats the reason in the status line.
                boolean ok = why == null;
                btn(ctx, right - 46, ry + 2, 44, 14, ok ? "Holen" : (why.contains("Vexo+") ? "Vexo+" : "Gesperrt"),
                        ok ? "\uF04B" : "\uF023", ok, mx, my, () -> {
                    if (!ok) {
                        setStatus(why, 0xFFFF9F43);
                        return;
                    }
                    // Asks for the chosen amount, capped at what the entry holds; choosing 64 with
                    // 20 stored asks for 20.
                    String m = AutoFetch.fetch(this.field_22787, h.item(), Math.min(FETCH_AMOUNTS[fetchIdx], h.count()));
                    setStatus(m, 0xFF3DDC84);
                    // Calls method_25419 once the fetch has started, after the status has been
                    // set.
                    this.method_25419();
                });
                if (VexoUI.inside(mx, my, right - 46, ry + 2, 44, 14)) hoverNote = ok
                        ? "Auto-Finder: läuft hin, öffnet die Kiste und holt "
                        + Math.min(FETCH_AMOUNTS[fetchIdx], h.count()) + " Stück" : why;
            }
        }
        // The progress line is shown only while a fetch runs and its status text is not empty.
        String st = AutoFetch.status();
        if (AutoFetch.running() && !st.isEmpty()) {
            VexoUI.small(ctx, this.field_22793, "Auto-Finder: " + st, x, bottom - 8, 0xFFB9A8FF);
        }
    }

    // ── Tab 2: Profile ──────────────────────────────────────────────────

    private void drawProfiles(class_332 ctx, int mx, int my) {
        int x = cx + 6;
        int y = belowTabs();
        List<InvProfiles.Profile> all = InvProfiles.all();

        // links: Liste
        int lw = 100;
        // Calls method_41843 after each change to the profile list, here and in the other list
        // actions.
        btn(ctx, x, y, lw, 16, "Neues Profil", "+", true, mx, my, () -> {
            InvProfiles.create("Profil");
            this.method_41843();
        });
        // The list stops above bottom - 58, so its rows never reach the Auto and Importieren
        // buttons lower down.
        for (int i = 0, ly = y + 20; i < all.size() && ly < bottom - 58; i++, ly += 18) {
            InvProfiles.Profile p = all.get(i);
            boolean act = i == InvProfiles.selected;
            boolean hov = VexoUI.inside(mx, my, x, ly, lw, 16);
            VexoUI.box(ctx, x, ly, lw, 16, act ? 0x24FFFFFF : hov ? 0x1EFFFFFF : 0x10FFFFFF);
            VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793, p.name, lw - 24), x + 4, ly + 4,
                    act ? 0xFFFFFFFF : 0xFFE0E0E6);
            VexoUI.small(ctx, this.field_22793, String.valueOf(p.used()), x + lw - 12, ly + 5, 0xFF8A879E);
            int idx = i;
            hits.add(new Hit(x, ly, lw, 16, 0, () -> {
                // Selecting a profile applies it right away; a result that contains "fehlt" marks
                // items as missing and tints the status orange.
                String result = InvProfiles.select(this.field_22787, idx);
                setStatus("„" + all.get(idx).name + "“ angewendet: " + result,
                        result.contains("fehlt") ? 0xFFFF9F43 : 0xFF3DDC84);
                this.method_41843();
            }));
        }
        btn(ctx, x, bottom - 52, lw, 14, InvProfiles.auto ? "Auto: AN" : "Auto: AUS",
                InvProfiles.auto ? "\uF00C" : null, InvProfiles.auto, mx, my, () -> {
            // The flag is flipped and saved at once, so the setting holds without any further
            // confirm step.
            InvProfiles.auto = !InvProfiles.auto;
            InvProfiles.save();
            setStatus(InvProfiles.auto
                    ? "Automatisch: Das gewählte Profil ordnet dein Inventar, sobald sich etwas ändert"
                    : "Automatisch anwenden aus", 0xFFB8B6C8);
        });
        if (VexoUI.inside(mx, my, x, bottom - 52, lw, 14))
            hoverNote = "Automatisch anwenden: neue Items landen sofort auf ihrem Platz "
                    + "(Menü zu, nichts in Benutzung)";
        btn(ctx, x, bottom - 34, lw, 14, "Importieren", null, false, mx, my, () -> {
            try {
                // Imports the profile from method_1460's text. A parse failure comes back as an
                // IllegalArgumentException, and its message is shown in red instead of ending the
                // click.
                InvProfiles.importText(this.field_22787.field_1774.method_1460());
                setStatus("Profil importiert", 0xFF3DDC84);
                this.method_41843();
            } catch (IllegalArgumentException e) {
                setStatus(e.getMessage(), 0xFFFF5A5A);
            }
        });

        if (all.isEmpty()) {
            VexoUI.t(ctx, this.field_22793, "Noch keine Profile - leg eins an.", x + lw + 10, y + 4, 0xFFB8B6C8);
            return;
        }
        // Uses the same clamping as layout(), so the grid and the name field work on the same
        // profile.
        InvProfiles.Profile p = all.get(Math.max(0, Math.min(all.size() - 1, InvProfiles.selected)));
        int rx = x + lw + 6;
        int right = cx + cw - 6;
        btn(ctx, right - 100, y, 48, 16, "Kopie", null, false, mx, my, () -> {
            InvProfiles.duplicate(p);
            this.method_41843();
        });
        btn(ctx, right - 48, y, 48, 16, "Löschen", "\uF1F8", false, mx, my, () -> {
            InvProfiles.delete(p);
            this.method_41843();
        });

        // Raster: Hotbar oben, darunter Hauptinventar (Slots 9..35)
        int gy = y + 22;
        // Each cell is at most 20 pixels, or smaller so that nine columns fit between rx and
        // right.
        int cell = Math.min(20, (right - rx) / 9);
        VexoUI.small(ctx, this.field_22793, "Hotbar", rx, gy - 1, 0xFF8A879E);
        gy += 8;
        String hover = null;
        for (int row = 0; row < 4; row++) {
            // Row 0 is the hotbar. The rows after it are moved 6 pixels further down to make room
            // under the Hotbar label.
            int ry = gy + row * (cell + 2) + (row > 0 ? 6 : 0);
            for (int col = 0; col < 9; col++) {
                // Maps the grid to rule indices: row 0 is 0..8 and rows 1-3 are 9..35. For
                // example, row 2, column 4 gives 9 + 9 + 4 = 22, which the hover text shows as
                // Inventar 14.
                int slot = row == 0 ? col : 9 + (row - 1) * 9 + col;
                int sx = rx + col * cell;
                boolean hov = VexoUI.inside(mx, my, sx, ry, cell - 2, cell - 2);
                String r = p.rules[slot];
                VexoUI.box(ctx, sx, ry, cell - 2, cell - 2, hov ? 0x1EFFFFFF : r.isEmpty() ? 0x18FFFFFF : 0x307C5CFF);
                // An "item:" rule shows the item icon, but only if the id parses and is found in
                // class_7923.field_41178. A "cat:" rule shows the first two letters of its label
                // instead.
                if (r.startsWith("item:")) {
                    class_2960 id = class_2960.method_12829(r.substring(5));
                    if (id != null && class_7923.field_41178.method_10250(id)) {
                        ctx.method_51427(new class_1799(class_7923.field_41178.method_63535(id)),
                                sx + (cell - 2 - 16) / 2, ry + (cell - 2 - 16) / 2);
                    }
                } else if (r.startsWith("cat:")) {
                    String l = InvProfiles.label(r).substring(0, 2);
                    VexoUI.t(ctx, this.field_22793, l, sx + (cell - 2 - VexoUI.tw(this.field_22793, l)) / 2, ry + (cell - 2 - 8) / 2, 0xFFFFC83D);
                }
                if (hov) hover = (slot < 9 ? "Hotbar " + (slot + 1) : "Inventar " + (slot - 8))
                        + ": " + InvProfiles.label(r) + "  -  Klick: weiterschalten (Item in diesem Slot / Kategorien), Rechtsklick: frei";
                final int fslot = slot;
                // Each cell gets two regions at the same place: a left click goes on to the next
                // rule, and a right click clears the slot and saves.
                hits.add(new Hit(sx, ry, cell - 2, cell - 2, 0, () -> InvProfiles.cycle(this.field_22787, p, fslot)));
                hits.add(new Hit(sx, ry, cell - 2, cell - 2, 1, () -> {
                    p.rules[fslot] = "";
                    InvProfiles.save();
                }));
            }
        }
        // The hover text is collected during the loop and set only once, after the whole grid is
        // drawn.
        if (hover != null) hoverNote = hover;

        int by = gy + 4 * (cell + 2) + 10;
        // Splits the width into three buttons with two 4-pixel gaps; with 290 pixels each button
        // is 94 wide.
        int bw = (right - rx - 8) / 3;
        btn(ctx, rx, by, bw, 16, "Inventar übernehmen", null, false, mx, my, () -> {
            InvProfiles.capture(this.field_22787, p, false);
            setStatus("Aktuelles Inventar ins Profil übernommen", 0xFFB8B6C8);
        });
        btn(ctx, rx + bw + 4, by, bw, 16, "Nur Hotbar", null, false, mx, my, () -> {
            InvProfiles.capture(this.field_22787, p, true);
            setStatus("Hotbar ins Profil übernommen", 0xFFB8B6C8);
        });
        btn(ctx, rx + 2 * (bw + 4), by, bw, 16, "Anwenden", "\uF00C", true, mx, my, () -> {
            String result = InvProfiles.apply(this.field_22787, p);
            setStatus("„" + p.name + "“: " + result, result.contains("fehlt") ? 0xFFFF9F43 : 0xFF3DDC84);
        });
        by += 20;
        btn(ctx, rx, by, bw, 14, "Exportieren", null, false, mx, my, () -> {
            this.field_22787.field_1774.method_1455(InvProfiles.export(p));
            setStatus("Profil in die Zwischenablage kopiert", 0xFFB8B6C8);
        });
        // Belegung, ungueltige Regeln und Taste
        int problems = 0;
        // Counts non-empty rules that ProfileLogic rejects, so broken entries, such as imported
        // ones, show up next to the usage count.
        for (String r : p.rules) if (!r.isEmpty() && !ProfileLogic.validRule(r)) problems++;
        VexoUI.small(ctx, this.field_22793, p.used() + " von 36 Plätzen belegt"
                + (problems > 0 ? " · " + problems + " ungültig" : "")
                + "  ·  Taste zum Anwenden: " + SettingsPanel.keyName(ModuleManager.INVENTORY.profileKey()),
                rx + bw + 6, by + 4, 0xFF8A879E);
    }

    // ── Tab 3: Elytra ───────────────────────────────────────────────────

    private void drawElytra(class_332 ctx, int mx, int my) {
        int x = cx + 6;
        int y = belowTabs() + 4;
        // Inventory index 38 is read as the currently worn item; an empty stack is shown as
        // "nichts".
        class_1799 worn = this.field_22787.field_1724.method_31548().method_5438(38);
        VexoUI.t(ctx, this.field_22793, "Gerade an: " + (worn.method_7960() ? "nichts" : worn.method_7964().getString()),
                x, y, 0xFFFFFFFF);
        y += 16;
        // When the worn stack is class_1802.field_8833 the button offers the chest plate,
        // otherwise the elytra. Either way ElytraSwap.swap does the exchange.
        btn(ctx, x, y, 180, 20, worn.method_31574(class_1802.field_8833) ? "Brustplatte anlegen" : "Elytra anlegen",
                "\uF0E7", true, mx, my, () -> {
            String err = ElytraSwap.swap(this.field_22787);
            // A non-null result from swap is an error text and shows in red. Success shows no
            // status.
            if (err != null) setStatus(err, 0xFFFF5A5A);
        });
        y += 28;
        // Wraps the help text to the content width, passing 4 as wrap's last argument.
        for (String l : VexoUI.wrap(this.field_22793,
                "Tauscht Elytra und die beste Brustplatte aus dem Inventar mit normalen Inventar-Klicks. "
                + "Taste: " + SettingsPanel.keyName(ModuleManager.ELYTRA.key) + " (Mod-Menü > Elytra-Tausch, Rechtsklick).",
                cw - 20, 4)) {
            VexoUI.t(ctx, this.field_22793, l, x, y, 0xFFB8B6C8);
            y += 11;
        }
    }

    // ── Tab 4: Sammellisten ─────────────────────────────────────────────

    private void drawLists(class_332 ctx, int mx, int my) {
        int x = cx + 6;
        int y = belowTabs();
        int right = cx + cw - 6;
        List<FetchLists.FList> all = FetchLists.all();

        int lw = 100;
        btn(ctx, x, y, lw, 16, "Neue Liste", "+", true, mx, my,
                () -> FetchLists.create("Liste " + (all.size() + 1)));
        for (int i = 0, ly = y + 20; i < all.size() && ly < bottom - 20; i++, ly += 18) {
            FetchLists.FList l = all.get(i);
            boolean act = i == FetchLists.selected;
            boolean hov = VexoUI.inside(mx, my, x, ly, lw, 16);
            VexoUI.box(ctx, x, ly, lw, 16, act ? 0x24FFFFFF : hov ? 0x1EFFFFFF : 0x10FFFFFF);
            int done = 0;
            // Works out each list's progress afresh every frame from FetchLists.done. The count
            // turns green only when every row is done and the list has at least one row.
            for (FetchLists.Row r : l.rows) if (FetchLists.done(this.field_22787, l, r)) done++;
            VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793, l.name, lw - 30), x + 4, ly + 4,
                    act ? 0xFFFFFFFF : 0xFFE0E0E6);
            VexoUI.small(ctx, this.field_22793, done + "/" + l.rows.size(), x + lw - 22, ly + 5,
                    done == l.rows.size() && done > 0 ? 0xFF3DDC84 : 0xFF8A879E);
            int idx = i;
            // A click here only changes the selection; unlike profiles, nothing is applied.
            hits.add(new Hit(x, ly, lw, 16, 0, () -> FetchLists.selected = idx));
        }

        // The detail view follows FetchLists.current() and not the loop above, so a null result
        // means there is no list to show.
        FetchLists.FList l = FetchLists.current();
        int rx = x + lw + 6;
        if (l == null) {
            VexoUI.t(ctx, this.field_22793, "Leg eine Liste an und schreib rein, was du brauchst - z. B. „iron 25“.",
                    rx, y + 4, 0xFFB8B6C8);
            return;
        }
        VexoUI.t(ctx, this.field_22793, l.name, rx, y + 4, 0xFFFFFFFF);
        btn(ctx, right - 48, y, 48, 16, "Löschen", "\uF1F8", false, mx, my, () -> FetchLists.delete(l));
        btn(ctx, right - 150, y, 98, 16, "Aus Zwischenablage", null, false, mx, my,
                () -> addLines(l, this.field_22787.field_1774.method_1460()));

        // Zeilen eintippen
        int fy = y + 20;
        btn(ctx, right - 104, fy, 104, 16, "Hinzufügen", "+", true, mx, my, () -> {
            // addField only exists on this tab after layout(); the check guards clicks that come
            // before it is built.
            if (addField != null) {
                addLines(l, addField.method_1882());
                addField.method_1852("");
            }
        });
        int by = fy + 20;
        String chest = l.hasChest(this.field_22787) ? "Sammel-Kiste: " + l.chest.method_23854()
                : "Keine Sammel-Kiste";
        btn(ctx, rx, by, 120, 16, l.hasChest(this.field_22787) ? "Kiste ändern" : "Sammel-Kiste festlegen",
                null, false, mx, my, () -> {
            String m = AutoFetch.setChestFromLook(this.field_22787, l);
            // A reply starting with "Schau" means no chest was targeted. If a chest was opened
            // earlier, that chest is used instead, along with its dimension and world key, and
            // saved.
            if (m.startsWith("Schau") && ChestIndex.lastOpened != null) {
                l.chest = ChestIndex.lastOpened;
                l.chestDim = ChestIndex.lastOpenedDim;
                l.chestWorld = SchematicManager.worldKey(this.field_22787);
                FetchLists.save();
                m = "Sammel-Kiste: zuletzt geöffnete Kiste " + l.chest.method_23854();
            }
            // Success is recognised by the "Sammel" prefix, which both the AutoFetch reply and the
            // fallback text above are checked for.
            setStatus(m, m.startsWith("Sammel") ? 0xFF3DDC84 : 0xFFFF9F43);
        });
        if (VexoUI.inside(mx, my, rx, by, 120, 16))
            hoverNote = "Die Kiste, auf die du zuletzt geschaut hast (sonst die zuletzt geöffnete), sammelt alles für diese Liste";
        String why = AutoFetch.blockedReason(this.field_22787);
        boolean running = AutoFetch.running();
        // Has three states: stop while running, fetch all when allowed, or the blocked label. The
        // button is drawn as primary unless it is blocked.
        btn(ctx, right - 104, by, 104, 16,
                running ? "Stopp" : why == null ? "Alles holen" : (why.contains("Vexo+") ? "Vexo+" : "Gesperrt"),
                running ? "\uF00D" : why == null ? "\uF04B" : "\uF023", why == null || running, mx, my, () -> {
            if (running) {
                AutoFetch.stop(this.field_22787, "Gestoppt");
            } else if (why != null) {
                setStatus(why, 0xFFFF9F43);
            } else {
                setStatus(AutoFetch.fetchList(this.field_22787, l), 0xFF3DDC84);
                this.method_25419();
            }
        });
        VexoUI.small(ctx, this.field_22793, chest, rx + 126, by + 5, l.hasChest(this.field_22787) ? 0xFFB8B6C8 : 0xFF8A879E);

        // Material-Liste
        int ty = by + 22;
        int rowH = 18;
        int rows = Math.max(1, (bottom - 12 - ty) / rowH);
        // Clamps scroll in the same way as the finder, but against this list's rows.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, l.rows.size() - rows)));
        if (l.rows.isEmpty()) {
            VexoUI.t(ctx, this.field_22793, "Noch leer. Oben eintippen und „Hinzufügen“ - mehrere mit Komma.",
                    rx, ty + 4, 0xFFB8B6C8);
        }
        for (int j = scroll; j < l.rows.size() && j < scroll + rows; j++) {
            FetchLists.Row r = l.rows.get(j);
            int ry = ty + (j - scroll) * rowH;
            boolean done = FetchLists.done(this.field_22787, l, r);
            // have is read separately from done, because a row ticked by hand can count as done
            // while the items are still short.
            int have = FetchLists.have(this.field_22787, l, r.item);
            VexoUI.box(ctx, rx, ry, right - rx, rowH - 2, done ? 0x203DDC84 : 0x10FFFFFF);
            boolean hb = VexoUI.inside(mx, my, rx + 3, ry + 2, 12, 12);
            VexoUI.box(ctx, rx + 3, ry + 2, 12, 12, done ? 0xFF3DDC84 : hb ? 0x20FFFFFF : 0x12FFFFFF);
            if (done) VexoUI.icon(ctx, this.field_22793, "\uF00C", rx + 5, ry + 4, 0xFF0B2A18);
            // The checkbox flips the manual tick and saves at once.
            hits.add(new Hit(rx + 3, ry + 2, 12, 12, 0, () -> {
                r.ticked = !r.ticked;
                FetchLists.save();
            }));
            class_1799 st = new class_1799(r.item);
            ctx.method_51427(st, rx + 18, ry);
            VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793, st.method_7964().getString(),
                    right - rx - 150), rx + 38, ry + 4, done ? 0xFFB8B6C8 : 0xFFFFFFFF);
            // The count is capped at the need, so having 40 of 25 shows "25 / 25". A ticked row
            // that is short is marked "(abgehakt)".
            String cnt = Math.min(have, r.need) + " / " + r.need
                    + (r.ticked && have < r.need ? " (abgehakt)" : "");
            VexoUI.t(ctx, this.field_22793, cnt, right - 20 - VexoUI.tw(this.field_22793, cnt), ry + 4,
                    done ? 0xFF3DDC84 : 0xFFE0E0E6);
            btn(ctx, right - 16, ry + 1, 14, 14, "", "\uF00D", false, mx, my, () -> {
                // The row is removed only when the click runs, after drawing has ended, so this
                // frame's loop never sees the list change.
                l.rows.remove(r);
                FetchLists.save();
            });
        }
        String st = AutoFetch.status();
        if (running && !st.isEmpty()) {
            VexoUI.small(ctx, this.field_22793, "Auto-Finder: " + st, rx, bottom - 8, 0xFFB9A8FF);
        }
    }

    private void addLines(FetchLists.FList l, String text) {
        // Null or blank text is ignored without any status message.
        if (text == null || text.isBlank()) return;
        List<String> err = FetchLists.addText(l, text);
        // A success message or all error lines joined by " · ", shown orange when any line failed.
        setStatus(err.isEmpty() ? "Hinzugefügt" : String.join(" · ", err), err.isEmpty() ? 0xFF3DDC84 : 0xFFFF9F43);
    }

    // ── Eingaben ────────────────────────────────────────────────────────

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only left clicks can switch tabs; other buttons go straight to the regions.
        int t = button == 0 ? clickTabs(TABS, mx, my) : -1;
        if (t >= 0) {
            tab = t;
            scroll = 0;
            // Switching tabs resets the scroll and calls method_41843, so layout() builds the
            // fields of the new tab.
            this.method_41843();
            return true;
        }
        // Walks from the last region back to the first, so a region drawn later and on top, such
        // as a row button over its row, takes the click first.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            // Only a region registered for this mouse button can match, so left and right clicks
            // on the same profile cell run different actions.
            if (h.button() == button && VexoUI.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                h.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Moves one row for each wheel event, whatever the delta: scrolling up lowers the offset,
        // which never goes below 0. The upper limit is applied by the next draw's clamp.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical));
        return true;
    }
}
