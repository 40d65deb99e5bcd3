/*
 * Draws and drives a tabbed client window for schematic work: browsing, loading and deleting
 * files, adjusting the loaded placement, saving a two-corner region, module settings and shared
 * build sessions, plus printer controls. Each frame, drawContent clears the button list, lets the
 * current tab's draw method register Btn records through btn(), then paints them on top;
 * clickContent hit-tests that same list, so a click acts on the buttons of the last drawn frame.
 * The tab, the selected row and the two input texts are static, so they survive closing and
 * reopening, while layout() rebuilds only the widgets the current tab needs. A guide strip above
 * the content reads SchematicManager state to pick a step and offers buttons for it. Files dropped
 * on the window are imported and the first one is loaded.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.printer.PrinterLogic;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.GalleryOnline;
import de.soltazo.vexoclient.schematic.MaterialMath;
import de.soltazo.vexoclient.schematic.Materials;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicTools;
import de.soltazo.vexoclient.schematic.SharedSchematics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3965;
import net.minecraft.class_437;

/**
 * Das Baupläne-Fenster: Baupläne / Platzierung / Printer / Speichern /
 * Einstellungen / Gemeinsam. Der Tab "Speichern" legt eine Auswahl wahlweise
 * als .litematic oder Sponge-.schem im Bauplan-Ordner ab.
 */
public class SchematicScreen extends VexoFrame {
    /**
     * Positions here must match the T_* indices below, because clickTabs returns an index into
     * this array and the switch in drawContent dispatches on the same numbers.
     */
    private static final String[] TABS = {"BAUPLÄNE", "PLATZIERUNG", "PRINTER ↗", "SPEICHERN", "EINSTELLUNGEN", "GEMEINSAM"};

    /**
     * Tab indices; each is the position of its label in TABS.
     */
    private static final int T_FILES = 0;
    private static final int T_PLACE = 1;
    private static final int T_PRINTER = 2;
    private static final int T_SAVE = 3;
    private static final int T_SETTINGS = 4;
    private static final int T_SHARED = 5;

    /**
     * ROW_H is the height of one file row; drawFiles uses it to place rows and clickContent
     * divides by it to turn a click height into a row index, so both stay in step.
     */
    private static final int ROW_H = 24;
    /**
     * Width of the detail column right of the file list; listW subtracts it, and drawDetail uses
     * it as its own width.
     */
    private static final int DETAIL_W = 156;
    /**
     * Static, so at() can set it before the constructor runs and layout() of the new screen builds
     * that tab's widgets.
     */
    private static int tab = T_FILES; // bleibt zwischen Öffnen/Schließen erhalten

    /**
     * A value of -1 means no row is selected; every reader bounds-checks it against the current
     * list, because a rescan or delete can shrink the list under it.
     */
    private static int selected = -1; // Index in SchematicManager.files()
    /**
     * Pixel offset of the file list; clamped in drawFiles and reset to 0 by switchTab.
     */
    private int scroll;

    /**
     * Only set while the settings tab is shown; the input handlers route events to it only when it
     * is non-null.
     */
    private SettingsPanel panel;
    private class_342 importField;
    private class_342 nameField;
    /**
     * Static copies of the field texts: each field is seeded from them when built and writes every
     * edit back, so typed text survives a widget rebuild or a reopen.
     */
    private static String importText = "";
    private static String saveName = "";
    /**
     * Time in milliseconds until which a second click on the delete button really deletes; 0 means
     * no pending confirmation.
     */
    private long confirmDeleteUntil;

    /**
     * One clickable area, built during drawing; enabled=false suppresses hover and clicks, and
     * danger selects the red centred style used for the stop button.
     */
    private record Btn(int x, int y, int w, int h, String label, String glyph, boolean primary,
                       boolean enabled, String tip, Runnable action, boolean danger) {
    }

    /**
     * Filled while drawing and cleared at the start of each frame, so only buttons of the tab just
     * drawn can be clicked.
     */
    private final List<Btn> buttons = new ArrayList<>();

    public SchematicScreen(class_437 parent) {
        super(parent, Nav.SCHEMATICS, "Baupläne");
    }

    /** Öffnet direkt einen bestimmten Tab. */
    public static SchematicScreen at(class_437 parent, int t) {
        tab = t;
        return new SchematicScreen(parent);
    }

    @Override
    protected void layout() {
        // Widget references from the previous tab are dropped first, so handlers testing panel,
        // importField or nameField never act on widgets of another tab.
        panel = null;
        importField = null;
        nameField = null;
        if (tab == T_FILES) {
            // The folder is read again each time the files tab is built, so new files show up
            // after switching back.
            SchematicManager.rescan();
            // The field leaves 98 px for the 90 px import button and its gap, but is never
            // narrower than 60 px.
            int fw = listW() - 98;
            importField = new class_342(field_22793, cx + 6, bottom - 18, Math.max(60, fw), 16,
                    class_2561.method_43470("Pfad"));
            importField.method_1880(400);
            importField.method_47404(class_2561.method_43470("Pfad zur Datei (.litematic/.schem/.nbt)"));
            importField.method_1852(importText);
            // Every edit is mirrored into the static importText, which the import button reads.
            importField.method_1863(s -> importText = s);
            method_37063(importField);
        } else if (tab == T_SAVE) {
            // Placed at belowTabs()+92 to line up with the "Name" label at +96 and the save
            // buttons starting at cx+226 in drawSave.
            nameField = new class_342(field_22793, cx + 70, belowTabs() + 92, 150, 16,
                    class_2561.method_43470("Name"));
            nameField.method_1880(64);
            nameField.method_47404(class_2561.method_43470("Name des Bauplans"));
            nameField.method_1852(saveName);
            // Edits go to the static saveName, which both save buttons read.
            nameField.method_1863(s -> saveName = s);
            method_37063(nameField);
        } else if (tab == T_SETTINGS) {
            // The settings panel is laid out to fill the content area below the tabs (and the
            // guide strip, when shown).
            panel = new SettingsPanel(ModuleManager.SCHEMATICS, field_22787);
            panel.layout(cx + 6, belowTabs(), cw - 18, bottom - belowTabs());
        }
    }

    private int listW() {
        // Content width minus 12 px margin, the detail column and an 8 px gap; for cw = 400 that
        // gives 400 - 12 - 156 - 8 = 224.
        return cw - 12 - DETAIL_W - 8;
    }

    private int onX() {
        // Left edge of the 44 px on/off toggle, 10 px from the frame's right edge; drawContent and
        // clickContent both use it, so drawing and hit-testing match.
        return px + pw - 10 - 44;
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        buttons.clear();
        boolean on = ModuleManager.SCHEMATICS.enabled;
        // The toggle is purple when the module is on and translucent white when off, each with a
        // lighter hover shade.
        boolean oh = VexoUI.inside(mouseX, mouseY, onX(), py + 9, 44, 18);
        VexoUI.box(ctx, onX(), py + 9, 44, 18, on ? (oh ? 0xFF8C70FF : 0xFF7C5CFF) : (oh ? 0x60FFFFFF : 0x40FFFFFF));
        String t = on ? "AN" : "AUS";
        VexoUI.t(ctx, field_22793, t, onX() + 22 - VexoUI.tw(field_22793, t) / 2, py + 14, 0xFFFFFFFF);
        if (oh) hoverNote = "Vexo Litematica an/aus (Vorschau und Prüfung in der Welt).";

        // While a load is running, the loading message replaces the manager's status text.
        String status = SchematicManager.status();
        if (SchematicManager.loading()) status = "Lade " + SchematicManager.loadingName() + " ...";
        if (!status.isEmpty()) {
            // The status is right-aligned just left of the toggle and cut to the space between the
            // header title and the toggle, with at least 20 px so very narrow frames still show
            // something.
            int maxW = onX() - 10 - headerTitleRight() - 6;
            String s = VexoUI.head(field_22793, status, Math.max(20, maxW));
            VexoUI.t(ctx, field_22793, s, onX() - 10 - VexoUI.tw(field_22793, s), py + 14,
                    SchematicManager.statusError() ? 0xFFFF5A5A : 0xFFB9A8FF);
        }

        drawTabs(ctx, TABS, tab, mouseX, mouseY);
        // The guide strip is skipped on the printer tab and whenever guideOn() finds too little
        // height.
        if (tab != T_PRINTER && guideOn()) drawGuide(ctx, mouseX, mouseY);
        switch (tab) {
            case T_FILES -> drawFiles(ctx, mouseX, mouseY);
            case T_PLACE -> drawPlacement(ctx, mouseX, mouseY);
            // If tab holds the printer index (possible through at()), drawing hands over to the
            // separate printer window instead of drawing a tab.
            case T_PRINTER -> PrinterScreen.open(field_22787, this);
            case T_SAVE -> drawSave(ctx, mouseX, mouseY);
            case T_SHARED -> drawShared(ctx, mouseX, mouseY);
            // Covers the settings tab; the panel's own hover tip takes precedence over the frame's
            // note.
            default -> {
                if (panel != null) {
                    panel.render(ctx, mouseX, mouseY);
                    String tip = panel.hoverTip();
                    if (!tip.isEmpty()) hoverNote = tip;
                }
            }
        }

        // Buttons are painted after the tab content so they sit on top; only enabled buttons get
        // the hover shade.
        for (Btn b : buttons) {
            boolean hover = b.enabled && VexoUI.inside(mouseX, mouseY, b.x, b.y, b.w, b.h);
            // Danger buttons centre an icon and label as one group: tw is icon width + 5 px +
            // label width, sx centres it, and the label is drawn right-aligned to end at sx + tw.
            if (b.danger) {
                VexoUI.box(ctx, b.x, b.y, b.w, b.h, hover ? 0xFFFF7070 : 0xFFE04848);
                String dl = VexoUI.head(field_22793, b.label, b.w - 16);
                int tw = VexoUI.iconWidth(field_22793, b.glyph) + 5 + VexoUI.tw(field_22793, dl);
                int sx = b.x + (b.w - tw) / 2;
                VexoUI.icon(ctx, field_22793, b.glyph, sx, b.y + (b.h - 8) / 2, 0xFFFFFFFF);
                VexoUI.t(ctx, field_22793, dl, sx + tw - VexoUI.tw(field_22793, dl), b.y + (b.h - 8) / 2, 0xFFFFFFFF);
            } else {
                VexoUI.button(ctx, field_22793, b.x, b.y, b.w, b.h,
                        VexoUI.head(field_22793, b.label, b.w - 6), b.glyph, hover, b.primary, b.enabled);
            }
            // The tooltip check ignores enabled, so a disabled button can still explain why it is
            // disabled.
            if (VexoUI.inside(mouseX, mouseY, b.x, b.y, b.w, b.h) && b.tip != null) hoverNote = b.tip;
        }
    }

    private void btn(int x, int y, int w, String label, String glyph, boolean primary, boolean enabled,
                     String tip, Runnable action) {
        // Ordinary buttons always have the fixed height 16.
        buttons.add(new Btn(x, y, w, 16, label, glyph, primary, enabled, tip, action, false));
    }

    private void btnDanger(int x, int y, int w, int h, String label, String tip, Runnable action) {
        // Danger buttons always use the cross glyph and are always enabled.
        buttons.add(new Btn(x, y, w, h, label, "\uF00D", false, true, tip, action, true));
    }

    // ---------------------------------------------------------------
    // Gemeinsam bauen (Einladungen, Sitzung, Fortschritt)

    /** Direkt im Tab "Gemeinsam" öffnen. */
    public static SchematicScreen shared(class_437 parent) {
        return at(parent, T_SHARED);
    }

    /**
     * Left column: description, pending invitations, then either the share prompt or the running
     * session; right column: invite targets.
     */
    private void drawShared(class_332 ctx, int mouseX, int mouseY) {
        int lx = cx + 6;
        // Two equal columns with 18 px taken by margins and the gap between them.
        int colW = (cw - 18) / 2;
        int y = belowTabs();
        VexoUI.section(ctx, field_22793, lx, y, "\uF500", "Gemeinsam bauen");
        y += 14;
        for (String line : VexoUI.wrap(field_22793,
                "Teile deinen Bauplan: Eingeladene sehen ihn an derselben Stelle und dürfen " +
                        "alles wie du - verschieben, drehen, spiegeln, Bauplan tauschen, " +
                        "weitere Freunde einladen. Beide brauchen VexoClient mit eingeschaltetem " +
                        "Bauplan-Modul.", colW, 4)) {
            VexoUI.small(ctx, field_22793, line, lx, y, 0xFF8A879E);
            y += 9;
        }
        y += 6;

        // --- Einladungen (oben, groß, Annehmen) ----------
        SharedSchematics.pollInvites(false);
        // The shared list is copied while holding its lock, so drawing walks a snapshot and
        // nothing else holding the lock can change it mid-loop.
        List<SharedSchematics.Invite> invites;
        synchronized (SharedSchematics.INVITES) {
            invites = new ArrayList<>(SharedSchematics.INVITES);
        }
        // One 34 px card per invite, spaced 38 px; accept works by invite id, decline is given the
        // invite itself.
        for (SharedSchematics.Invite inv : invites) {
            VexoUI.rrect(ctx, lx, y, colW, 34, 6, 0x307C5CFF);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, inv.name(), colW - 12), lx + 6, y + 4, 0xFFFFFFFF);
            VexoUI.small(ctx, field_22793, "von " + inv.from(), lx + 6, y + 14, 0xFFE0E0E6);
            btn(lx + colW - 112, y + 16, 60, "Annehmen", "\uF00C", true, true,
                    "Bauplan laden und mitbauen", () -> SharedSchematics.accept(inv.id()));
            btn(lx + colW - 48, y + 16, 44, "Nein", "\uF00D", false, true, null,
                    () -> SharedSchematics.decline(inv));
            y += 38;
        }

        // Read once here; it decides the left column and also whether the invite buttons on the
        // right are enabled.
        Schematic s = SchematicManager.schematic();
        // Without a session, the left column either sends the player to the file tab or offers to
        // share the loaded schematic.
        if (!SharedSchematics.active()) {
            if (s == null) {
                VexoUI.t(ctx, field_22793, "Kein Bauplan geladen.", lx, y + 4, 0xFFE0E0E6);
                btn(lx, y + 16, colW, "Zu den Bauplänen", "\uF060", false, true, null,
                        () -> switchTab(T_FILES));
            } else {
                VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, "Geladen: " + s.name, colW),
                        lx, y + 4, 0xFFFFFFFF);
                btn(lx, y + 16, colW, "Teilen & Sitzung starten", "\uF1D8", true, true,
                        "Danach rechts Freunde einladen",
                        () -> SharedSchematics.share(null));
            }
        } else {
            // --- Aktive Sitzung ----------
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793,
                            "Sitzung: " + SharedSchematics.sessionName(), colW), lx, y, 0xFFFFFFFF);
            y += 12;
            // Each member row: online dot, name, owner tag, layer range shown 1-based when from()
            // is not negative (from 0 and to 9 give "Ebenen 1-10"), and a right-aligned percent
            // only when total() is positive.
            for (SharedSchematics.Member m : SharedSchematics.members()) {
                VexoUI.rrect(ctx, lx + 2, y + 2, 5, 5, 2, m.online() ? 0xFF3DDC84 : 0xFF707080);
                String n = m.name() + (m.owner() ? "  (Ersteller)" : "")
                        + (m.from() >= 0 ? "  · Ebenen " + (m.from() + 1) + "-" + (m.to() + 1) : "");
                String pc = m.total() > 0 ? m.percent() + " %" : "";
                // Width reserved for the percent text plus 4 px, so the name is cut short enough
                // not to run into it.
                int pw = pc.isEmpty() ? 0 : VexoUI.tw(field_22793, pc) + 4;
                VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, n, colW - 12 - pw),
                        lx + 12, y, m.online() ? 0xFFFFFFFF : 0xFFE0E0E6);
                if (!pc.isEmpty())
                    VexoUI.t(ctx, field_22793, pc, lx + colW - pw + 4, y,
                            m.percent() >= 100 ? 0xFF3DDC84 : 0xFFB9A8FF);
                y += 11;
            }
            // Fortschrittsbalken des Teams.
            int team = SharedSchematics.teamPercent();
            VexoUI.rrect(ctx, lx, y + 1, colW, 4, 2, 0x26FFFFFF);
            VexoUI.rrect(ctx, lx, y + 1, Math.max(4, colW * team / 100), 4, 2, 0xFF3DDC84);
            y += 8;
            // Splitting layers is only offered when the session has more than one member.
            if (SharedSchematics.members().size() > 1) {
                btn(lx, y, colW, "Ebenen aufteilen", "\uF500", false, true,
                        "Teilt die Höhe des Bauplans gleichmäßig auf alle in der Sitzung auf (Team-Bauprojekt)",
                        SharedSchematics::splitLayers);
                y += 20;
            }
            String ed = SharedSchematics.lastEditor();
            if (!ed.isEmpty()) {
                VexoUI.small(ctx, field_22793, "Zuletzt verschoben von " + ed, lx, y + 1, 0xFF8A879E);
                y += 10;
            }
            y += 4;
            // Eigener, anderer Bauplan als der in der Sitzung -> teilen.
            if (SharedSchematics.differentLoaded()) {
                btn(lx, y, colW, "Diesen Bauplan in die Sitzung legen", "\uF1D8", true, true,
                        "Alle in der Sitzung bekommen deinen aktuell geladenen Bauplan",
                        () -> SharedSchematics.share(null));
                y += 20;
            }
            btn(lx, y, colW, "Sitzung verlassen", "\uF00D", false, true,
                    "Der Bauplan bleibt bei dir geladen", SharedSchematics::leave);
        }
        // Warns at the bottom when the schematic module is off, because sharing depends on it.
        if (!SchematicManager.module().enabled)
            VexoUI.small(ctx, field_22793, "Bauplan-Modul ist AUS - oben rechts einschalten.",
                    lx, bottom - 26, 0xFFFF5A5A);
        String st = SharedSchematics.status();
        if (!st.isEmpty())
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, st, cw - 12), lx, bottom - 14, 0xFFB9A8FF);

        // --- Rechts: Einladen . Freundesliste ----------
        int rx = lx + colW + 12;
        int rw = cw - 12 - colW - 12;
        int ry = belowTabs();
        VexoUI.section(ctx, field_22793, rx, ry, "\uF234", "Einladen");
        ry += 14;
        // Invites are only enabled when there is something to share: a loaded schematic or an
        // active session.
        boolean can = s != null || SharedSchematics.active();
        btn(rx, ry, rw, "Ganze Party", "\uF500", false, can, "Alle aus deiner Party einladen",
                () -> SharedSchematics.invite("party", "Party"));
        ry += 20;
        int shown = 0;
        // One button per online friend until rows would pass bottom - 46; friends beyond that are
        // not shown, and shown counts only the buttons actually drawn.
        for (VexoApi.Friend f : VexoApi.friends) {
            if (!f.online) continue;
            if (ry > bottom - 46) break;
            btn(rx, ry, rw, f.name, "\uF007", false, can,
                    f.status.equals("ingame") ? "Spielt gerade" : "Online",
                    () -> SharedSchematics.invite(f.uuid, f.name));
            ry += 18;
            shown++;
        }
        if (shown == 0)
            VexoUI.small(ctx, field_22793, "Keine Freunde online.", rx, ry + 2, 0xFF8A879E);
    }

    // ---------------------------------------------------------------
    // Tab: Baupläne (Liste + Aktivieren)

    private int listTop() {
        // The list starts right below the tabs, or below the guide strip when it is shown.
        return belowTabs();
    }

    private int listBottom() {
        // 40 px below the list are kept for the toolbar row and the import row.
        return bottom - 40;
    }

    private void drawFiles(class_332 ctx, int mouseX, int mouseY) {
        List<SchematicManager.FileEntry> files = SchematicManager.files();
        int lx = cx + 6;
        int lw = listW();
        int top = listTop();
        int bot = listBottom();

        VexoUI.box(ctx, lx, top, lw, bot - top, 0x18000000);
        // With no files the box shows a scanning or empty message plus wrapped hints instead of
        // rows.
        if (files.isEmpty()) {
            String msg = SchematicManager.scanning() ? "Suche Baupläne ..." : "Noch keine Baupläne";
            VexoUI.tc(ctx, field_22793, msg, lx + lw / 2, top + 20, 0xFFB8B6C8);
            for (String l : VexoUI.wrap(field_22793, "Lege .litematic-, .schem- oder .nbt-Dateien in den " +
                    "Ordner (Knopf \"Ordner\") oder importiere sie unten über den Pfad.", lw - 16, 4)) {
                // top grows before each hint line, so the first line lands at top + 33, just under
                // the centred message at top + 20.
                top += 11;
                VexoUI.tc(ctx, field_22793, l, lx + lw / 2, top + 22, 0xFF8A879E);
            }
        } else {
            // Scroll is clamped to 0..(rows height - visible height); 10 files at 24 px in a 200
            // px box allow at most 40 px.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, files.size() * ROW_H - (bot - top))));
            // Drawing is clipped to the list box until the matching call after the loop, so partly
            // scrolled rows are cut at the edges.
            ctx.method_44379(lx, top, lx + lw, bot);
            Schematic active = SchematicManager.schematic();
            for (int i = 0; i < files.size(); i++) {
                int y = top + i * ROW_H - scroll;
                // Rows fully above or below the box are skipped.
                if (y + ROW_H < top || y > bot) continue;
                SchematicManager.FileEntry f = files.get(i);
                boolean sel = i == selected;
                // The hover area is cut to the visible part of the row, so a half-hidden row does
                // not react to the mouse outside the box.
                boolean hover = VexoUI.inside(mouseX, mouseY, lx, Math.max(top, y), lw, Math.min(bot, y + ROW_H) - Math.max(top, y));
                // The loaded schematic is matched by absolute path, so relative and absolute
                // spellings of the same file compare equal.
                boolean isActive = active != null && active.file.toAbsolutePath().equals(f.path.toAbsolutePath());
                int fill = sel ? 0x24FFFFFF : (hover ? 0x1EFFFFFF : 0);
                if (fill != 0) VexoUI.box(ctx, lx + 2, y + 1, lw - 4, ROW_H - 2, fill);

                // Falls back to the file name when no display name was read.
                String name = f.name != null ? f.name : f.fileName;
                // 46 px are kept free for the "AKTIV" chip when this row is the loaded file.
                int nameW = lw - 16 - (isActive ? 46 : 0);
                VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, name, nameW), lx + 8, y + 4, 0xFFFFFFFF);
                if (isActive) VexoUI.chip(ctx, field_22793, lx + lw - 46, y + 3, "AKTIV", 0x24FFFFFF, 0xFFB9A8FF);

                String sub;
                // Subtitle priority: the read error, then dimensions and block count once blocks
                // is not negative, otherwise a "still reading" note.
                if (f.error != null) sub = f.error;
                else if (f.blocks >= 0) sub = f.dims + "  ·  " + f.blocks + " Blöcke  ·  " + (f.own ? "VexoClient" : "Profil");
                else sub = "lese Infos ...";
                // Small text is treated as three-quarter size throughout this class, so the pixel
                // limit is divided by 0.75 before cutting.
                VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, sub, (int) ((lw - 16) / 0.75f)),
                        lx + 8, y + 14, f.error != null ? 0xFFE08080 : 0xFF8A879E);
            }
            ctx.method_44380();
        }

        // Werkzeugleiste unter der Liste.
        int by = bot + 4;
        // Toolbar directly under the list; the buttons are 92 and 70 px wide with a 4 px gap.
        btn(lx, by, 92, "Aktualisieren", "\uF2F1", false, true, "Ordner neu einlesen",
                SchematicManager::rescan);
        // The folder is created first so opening it also works before any file was saved; any
        // failure is reported as a status error.
        btn(lx + 96, by, 70, "Ordner", null, false, true, "Bauplan-Ordner im Explorer öffnen", () -> {
            try {
                Files.createDirectories(SchematicManager.ownFolder());
                class_156.method_668().method_60932(SchematicManager.ownFolder());
            } catch (Exception e) {
                SchematicManager.error("Ordner konnte nicht geöffnet werden");
            }
        });
        // The folder path starts at x + 172, just right of the two toolbar buttons, and is cut to
        // fit the rest of the list width.
        VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, SchematicManager.ownFolder().toString(),
                (int) ((lw - 176) / 0.75f)), lx + 172, by + 5, 0xFF8A879E);
        btn(lx + lw - 90, bottom - 18, 90, "Importieren", null, false, true,
                "Kopiert die Datei aus dem Pfad links in den Bauplan-Ordner", () -> {
                    // The text is only cleared when importFile returns a path, so a failed import
                    // keeps the typed path for correction.
                    if (SchematicManager.importFile(importText) != null) {
                        importText = "";
                        if (importField != null) importField.method_1852("");
                    }
                });

        // Detail-Spalte rechts.
        drawDetail(ctx, files, mouseX, mouseY);
    }

    /**
     * With a valid selection it shows file details and actions for it; otherwise it summarises the
     * loaded schematic.
     */
    private void drawDetail(class_332 ctx, List<SchematicManager.FileEntry> files, int mouseX, int mouseY) {
        int dx = cx + 6 + listW() + 8;
        int dy = listTop();
        int dw = DETAIL_W;
        VexoUI.box(ctx, dx, dy, dw, bottom - dy, 0x10FFFFFF);
        Schematic active = SchematicManager.schematic();

        // The static selection is bounds-checked because the list may have changed since it was
        // set.
        if (selected >= 0 && selected < files.size()) {
            SchematicManager.FileEntry f = files.get(selected);
            int y = dy + 8;
            String name = f.name != null ? f.name : f.fileName;
            // Text is clipped above bottom - 82 so it can't run into the stack of up to four 20 px
            // buttons below.
            ctx.method_44379(dx, dy, dx + dw, bottom - 82);
            for (String l : VexoUI.wrap(field_22793, name, dw - 16, 2)) {
                VexoUI.t(ctx, field_22793, l, dx + 8, y, 0xFFFFFFFF);
                y += 10;
            }
            y += 3;
            // Each kv call returns the next row's y, so the rows stack 11 px apart.
            y = kv(ctx, dx + 8, y, dw - 16, "Abmessungen", f.dims != null ? f.dims : "-");
            y = kv(ctx, dx + 8, y, dw - 16, "Blöcke", f.blocks >= 0 ? String.valueOf(f.blocks) : "-");
            y = kv(ctx, dx + 8, y, dw - 16, "Format", f.format != null ? f.format : "-");
            y = kv(ctx, dx + 8, y, dw - 16, "Größe", size(f.bytes));
            y += 2;
            VexoUI.small(ctx, field_22793, "Datei", dx + 8, y, 0xFF8A879E);
            y += 8;
            // The full path is wrapped to at most four small lines.
            for (String l : VexoUI.wrap(field_22793, f.path.toString(), (int) ((dw - 16) / 0.75f), 4)) {
                VexoUI.small(ctx, field_22793, l, dx + 8, y, 0xFFB8B6C8);
                y += 8;
            }
            if (f.error != null) {
                y += 2;
                for (String l : VexoUI.wrap(field_22793, f.error, dw - 16, 3)) {
                    VexoUI.t(ctx, field_22793, l, dx + 8, y, 0xFFFF5A5A);
                    y += 10;
                }
            }
            ctx.method_44380();

            // Buttons are stacked up from the bottom: with the file loaded there are four, so
            // "Online ansehen" moves up to bottom - 80; otherwise three starting at bottom - 60.
            boolean isActive = active != null && active.file.toAbsolutePath().equals(f.path.toAbsolutePath());
            // While the confirm window is open, the delete label changes so the player sees that
            // the next click deletes.
            boolean confirm = System.currentTimeMillis() < confirmDeleteUntil;
            btn(dx + 8, bottom - (isActive ? 80 : 60), dw - 16,
                    GalleryOnline.busy() ? "Lädt hoch ..." : "Online ansehen", "\uF06E", false, true,
                    "Bauplan auf der Webseite in 3D ansehen (Ebenen, Materialliste, Teilen-Link)"
                            + " - der Link wird kopiert",
                    () -> GalleryOnline.view(f.path, name));
            if (isActive) {
                btn(dx + 8, bottom - 60, dw - 16, "Materialienliste einblenden", "\uF01C", true, true,
                        "Zeigt alle benötigten Materialien mit Kistenabgleich",
                        () -> field_22787.method_1507(new MaterialListScreen(this)));
                btn(dx + 8, bottom - 40, dw - 16, "Entladen", "\uF00D", false, true,
                        "Bauplan aus der Welt entfernen", SchematicManager::unload);
            } else {
                // Loading is disabled while another load runs and outside a world; the tooltip
                // says which.
                btn(dx + 8, bottom - 40, dw - 16, SchematicManager.loading() ? "Lädt ..." : "Laden", "\uF04B", true,
                        !SchematicManager.loading() && field_22787.field_1724 != null,
                        field_22787.field_1724 == null ? "Nur in einer Welt möglich"
                                : "Lädt den Bauplan vor dir (oder an der zuletzt benutzten Stelle)",
                        () -> SchematicManager.load(f.path));
            }
            btn(dx + 8, bottom - 20, dw - 16, confirm ? "Wirklich löschen?" : "Löschen", "\uF1F8", false, true,
                    "Löscht die Datei endgültig (zweimal klicken)", () -> {
                        // First click opens a 3 second window; a second click inside it deletes,
                        // and the selection is dropped only when delete reports success.
                        if (System.currentTimeMillis() < confirmDeleteUntil) {
                            confirmDeleteUntil = 0;
                            if (SchematicManager.delete(f)) selected = -1;
                        } else {
                            confirmDeleteUntil = System.currentTimeMillis() + 3000;
                        }
                    });
            return;
        }

        // Keine Auswahl: Status des geladenen Bauplans.
        int y = dy + 8;
        VexoUI.section(ctx, field_22793, dx + 8, y, "\uF1B3", "Aktiv");
        y += 14;
        if (active == null) {
            for (String l : VexoUI.wrap(field_22793, "Kein Bauplan geladen. Wähle links eine Datei aus.", dw - 16, 4)) {
                VexoUI.t(ctx, field_22793, l, dx + 8, y, 0xFFB8B6C8);
                y += 10;
            }
        } else {
            // Three buttons below start at bottom - 60, so the summary is clipped at bottom - 62.
            ctx.method_44379(dx, dy, dx + dw, bottom - 62);
            y = drawActiveSummary(ctx, dx + 8, y, dw - 16);
            ctx.method_44380();
            btn(dx + 8, bottom - 60, dw - 16, GalleryOnline.busy() ? "Lädt hoch ..." : "Online ansehen", "\uF06E",
                    false, true,
                    "Bauplan auf der Webseite in 3D ansehen (Ebenen, Materialliste, Teilen-Link)",
                    () -> GalleryOnline.view(active.file, active.name));
            btn(dx + 8, bottom - 40, dw - 16, "Materialienliste einblenden", "\uF01C", true, true,
                    "Zeigt alle benötigten Materialien mit Kistenabgleich",
                    () -> field_22787.method_1507(new MaterialListScreen(this)));
            btn(dx + 8, bottom - 20, dw - 16, "Platzierung", "\uF1DE", false, true, null,
                    () -> switchTab(T_PLACE));
        }
    }

    private int kv(class_332 ctx, int x, int y, int w, String k, String v) {
        // Key on the left in small grey text, value right-aligned and cut to w - 58 so it can't
        // overlap the key; the next row is 11 px lower.
        VexoUI.small(ctx, field_22793, k, x, y + 1, 0xFF8A879E);
        String vv = VexoUI.head(field_22793, v, w - 58);
        VexoUI.t(ctx, field_22793, vv, x + w - VexoUI.tw(field_22793, vv), y, 0xFFE0E0E6);
        return y + 11;
    }

    /**
     * Bytes below 1024 are shown as is, then one decimal in KB or MB; 1536 gives "1.5 KB" and
     * 3145728 gives "3.0 MB". Locale.ROOT keeps a dot as decimal separator.
     */
    private static String size(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024f);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024f * 1024f));
    }

    /**
     * Expects a loaded schematic; its placement and verifier are used without further checks.
     */
    private int drawActiveSummary(class_332 ctx, int x, int y, int w) {
        Schematic s = SchematicManager.schematic();
        BuildVerifier v = SchematicManager.verifier();
        Placement p = SchematicManager.placement();
        for (String l : VexoUI.wrap(field_22793, s.name, w, 2)) {
            VexoUI.t(ctx, field_22793, l, x, y, 0xFFFFFFFF);
            y += 10;
        }
        y += 2;
        // Dimensions come from the placement, not the file entry.
        y = kv(ctx, x, y, w, "Abmessungen", p.sizeX() + " x " + p.sizeY() + " x " + p.sizeZ());
        y = kv(ctx, x, y, w, "Blöcke", String.valueOf(s.blockCount()));
        class_2338 o = p.origin();
        y = kv(ctx, x, y, w, "Ursprung", o.method_10263() + " " + o.method_10264() + " " + o.method_10260());
        y += 2;
        // Progress is used as a fraction: bar width w * prog and text prog * 100; with w 140 and
        // prog 0.423 the fill is 59 px and the text reads "42 %".
        float prog = v.progress();
        ctx.method_25294(x, y, x + w, y + 5, 0x40FFFFFF);
        ctx.method_25294(x, y, x + Math.round(w * prog), y + 5, 0xFF3DDC84);
        y += 8;
        // "(prüfe ...)" stays appended until the verifier has finished a full pass.
        String pt = Math.round(prog * 100) + " % richtig gebaut" + (v.fullPassDone() ? "" : " (prüfe ...)");
        VexoUI.small(ctx, field_22793, pt, x, y, 0xFFB8B6C8);
        return y + 10;
    }

    // ---------------------------------------------------------------
    // Tab: Platzierung

    private void drawPlacement(class_332 ctx, int mouseX, int mouseY) {
        Schematic s = SchematicManager.schematic();
        // Without a loaded schematic the tab only shows a notice and a button to the file tab.
        if (s == null) {
            drawNotice(ctx, "\uF1B3", "Kein Bauplan geladen",
                    "Lade zuerst im Tab BAUPLÄNE eine Datei.", belowTabs() + 30);
            btn(cx + cw / 2 - 60, belowTabs() + 90, 120, "Zu den Bauplänen", "\uF060", true, true, null,
                    () -> switchTab(T_FILES));
            return;
        }
        Placement p = SchematicManager.placement();
        BuildVerifier v = SchematicManager.verifier();
        int lx = cx + 6;
        int y = belowTabs();
        int colW = (cw - 18) / 2;

        // Linke Spalte: Position, Drehung, Spiegelung, Arbeitsweise.
        VexoUI.section(ctx, field_22793, lx, y, "\uF1DE", "Position");
        y += 14;
        class_2338 o = p.origin();
        // The last argument is the axis index that nudge uses: 0 = X, 1 = Y, 2 = Z.
        y = axisRow(ctx, lx, y, colW, "X", o.method_10263(), 0);
        y = axisRow(ctx, lx, y, colW, "Y", o.method_10264(), 1);
        y = axisRow(ctx, lx, y, colW, "Z", o.method_10260(), 2);
        btn(lx, y, colW / 2 - 2, "Hier", "\uF183", false, true, "Ursprung auf deine Position setzen",
                () -> SchematicManager.moveToPlayer(field_22787));
        btn(lx + colW / 2 + 2, y, colW / 2 - 2, "In der Welt", "\uF06E", true, true,
                "Menü wird klein: Bauplan direkt in der Welt platzieren " +
                        "(in die Welt klicken, Pfeiltasten, Kamera-Flug) - schließt erst mit Fertig",
                () -> field_22787.method_1507(new PlaceModeScreen(this)));
        y += 22;

        // rotation() indexes ROT_NAMES directly.
        VexoUI.t(ctx, field_22793, "Drehung: " + Placement.ROT_NAMES[p.rotation()], lx, y + 4, 0xFFE0E0E6);
        btn(lx + colW - 64, y, 30, "-90°", null, false, true, "90° gegen den Uhrzeigersinn",
                () -> {
                    // Every placement change is followed by placementChanged(), so the manager can
                    // react to the new position or rotation.
                    p.rotate(-1);
                    SchematicManager.placementChanged();
                });
        btn(lx + colW - 30, y, 30, "+90°", null, false, true, "90° im Uhrzeigersinn",
                () -> {
                    p.rotate(1);
                    SchematicManager.placementChanged();
                });
        y += 20;

        VexoUI.t(ctx, field_22793, "Spiegeln: " + Placement.MIRROR_NAMES[p.mirror()], lx, y + 4, 0xFFE0E0E6);
        btn(lx + colW - 60, y, 60, "Wechseln", null, false, true, "Keine → Links/Rechts → Vorne/Hinten", () -> {
            // Each click advances to the next mirror mode, as listed in the tooltip.
            p.cycleMirror();
            SchematicManager.placementChanged();
        });
        y += 20;

        // The lock button is drawn as primary while locked, making the locked state stand out.
        btn(lx, y, colW, p.locked() ? "Gesperrt - entsperren" : "Position sperren", "\uF023", p.locked(), true,
                "Sperre: Position, Drehung und Spiegelung bleiben fest - nichts verrutscht aus Versehen"
                        + " (Shift-Klick = 10, Strg-Klick = 64)", SchematicManager::toggleLock);
        y += 20;
        btn(lx, y, colW, "Nächsten Fehler zeigen", "\uF06E", false, true,
                "Markiert den nächsten fehlenden oder falschen Block in der Welt (auch per Taste, siehe Einstellungen)", () -> {
                    // The menu is closed first so the marked block can be seen in the world.
                    field_22787.method_1507(null);
                    SchematicTools.findNext(field_22787);
                });
        y += 20;
        SchematicModule sm = SchematicManager.module();
        // A negative moveKey means no key is bound and shows "-".
        String mk = sm.moveKey >= 0 ? SettingsPanel.keyName(sm.moveKey) : "-";
        VexoUI.small(ctx, field_22793, "Im Spiel: " + mk + " + Mausrad = verschieben (Blickrichtung)",
                lx, y + 2, 0xFF8A879E);

        // Rechte Spalte: Fortschritt, Ebenen, Material.
        int rx = lx + colW + 12;
        int rw = cw - 12 - colW - 12;
        int ry = belowTabs();
        VexoUI.section(ctx, field_22793, rx, ry, "\uF00C", "Baufortschritt");
        ry += 14;
        float prog = v.progress();
        ctx.method_25294(rx, ry, rx + rw, ry + 6, 0x40FFFFFF);
        ctx.method_25294(rx, ry, rx + Math.round(rw * prog), ry + 6, 0xFF3DDC84);
        ry += 9;
        // Verifier codes as used here: 4 counts as correct, 1 missing, 2 wrong block, 3 wrong
        // orientation, 0 not loaded.
        VexoUI.t(ctx, field_22793, Math.round(prog * 100) + " %  (" + v.count((byte) 4) + " / " +
                v.total() + ")", rx, ry, 0xFFFFFFFF);
        ry += 12;
        ry = legend(ctx, rx, ry, rw, 0xFF4FB8FF, "Fehlt", v.count((byte) 1));
        ry = legend(ctx, rx, ry, rw, 0xFFFF3A3A, "Falscher Block", v.count((byte) 2));
        ry = legend(ctx, rx, ry, rw, 0xFFFFA030, "Falsch ausgerichtet", v.count((byte) 3));
        ry = legend(ctx, rx, ry, rw, 0xFF707080, "Nicht geladen", v.count((byte) 0));
        ry += 4;

        // Ebenen-Anzeige.
        String lm = SchematicManager.LAYER_MODES[SchematicManager.layerMode];
        btn(rx + rw - 90, ry, 24, SchematicManager.autoLayer ? "A✔" : "A", null, SchematicManager.autoLayer, true,
                "Automatisch weiter: ist die Ebene fertig gebaut, springt die Anzeige eine Ebene höher",
                () -> {
                    // Each toggle here is saved right away through SchematicManager.save().
                    SchematicManager.autoLayer = !SchematicManager.autoLayer;
                    SchematicManager.save();
                });
        btn(rx, ry, rw - 94, lm, null, false, true,
                "Alle Ebenen / nur eine Ebene / bis zu einer Ebene / bis zu deiner Höhe (folgt dir)", () -> {
                    SchematicManager.layerMode = (SchematicManager.layerMode + 1) % 4;
                    SchematicManager.save();
                });
        // The layer stepper only applies in modes 1 and 2; it shows the absolute height, origin Y
        // plus layer offset, so origin Y 64 with layer 3 shows 67.
        boolean layers = SchematicManager.layerMode == 1 || SchematicManager.layerMode == 2;
        btn(rx + rw - 62, ry, 18, "-", null, false, layers, "Ebene runter", () -> layerStep(-1));
        String ls = layers ? String.valueOf(o.method_10264() + SchematicManager.layer) : "-";
        VexoUI.t(ctx, field_22793, ls, rx + rw - 33 - VexoUI.tw(field_22793, ls) / 2, ry + 4,
                layers ? 0xFFFFFFFF : 0xFF8A879E);
        btn(rx + rw - 18, ry, 18, "+", null, false, layers, "Ebene hoch", () -> layerStep(1));
        ry += 20;

        // Unten rechts: Aktionen.
        btn(rx, ry, rw / 2 - 2, SchematicManager.visible ? "Vorschau: AN" : "Vorschau: AUS", "\uF06E",
                false, true, "Bauplan in der Welt ein-/ausblenden", () -> {
                    // The preview flag is saved right away, like the other placement toggles.
                    SchematicManager.visible = !SchematicManager.visible;
                    SchematicManager.save();
                });
        btn(rx + rw / 2 + 2, ry, rw / 2 - 2, "Entladen", "\uF00D", false, true,
                "Bauplan aus der Welt entfernen", SchematicManager::unload);
        ry += 20;
        btn(rx, ry, rw, "Materialienliste einblenden", "\uF01C", true, true,
                "Zeigt alle benötigten Materialien mit Kistenabgleich",
                () -> field_22787.method_1507(new MaterialListScreen(this)));
        ry += 20;
        btn(rx, ry, rw, "Block ersetzen ...", "\uF2F1", false, true,
                "Einen Block im Bauplan durch einen beliebigen anderen ersetzen (z. B. Glatter Stein → Erde)"
                        + " - auch in der Materialliste: Rechtsklick auf ein Material",
                () -> field_22787.method_1507(BlockPickScreen.replaceFlow(this)));
        ry += 20;
        btn(rx, ry, rw, "Online ansehen", "\uF06E", false, true,
                "Bauplan auf der Webseite in 3D ansehen (Ebenen, Materialliste, Teilen-Link)"
                        + " - der Link wird kopiert",
                () -> GalleryOnline.view(s.file, s.name));
    }

    private void layerStep(int d) {
        Placement p = SchematicManager.placement();
        // Without a placement there is nothing to step through.
        if (p == null) return;
        // The layer is clamped to 0..sizeY - 1; with sizeY 12, layer 11 and +1 it stays 11.
        SchematicManager.layer = Math.max(0, Math.min(p.sizeY() - 1, SchematicManager.layer + d));
        SchematicManager.save();
    }

    private int legend(class_332 ctx, int x, int y, int w, int color, String label, int n) {
        // A 6 px colour square, the label, and the count right-aligned to the column edge; returns
        // the next row's y.
        ctx.method_25294(x, y + 2, x + 6, y + 8, color);
        VexoUI.t(ctx, field_22793, label, x + 10, y + 1, 0xFFE0E0E6);
        String c = String.valueOf(n);
        VexoUI.t(ctx, field_22793, c, x + w - VexoUI.tw(field_22793, c), y + 1, 0xFFFFFFFF);
        return y + 11;
    }

    private int axisRow(class_332 ctx, int x, int y, int w, String axis, int value, int index) {
        // Layout: axis letter, a 20 px minus button at x + 14, a value box in between, a 20 px
        // plus button at the right edge.
        VexoUI.t(ctx, field_22793, axis, x, y + 4, 0xFFB9A8FF);
        btn(x + 14, y, 20, "-", null, false, true, null, () -> nudge(index, -1));
        String v = String.valueOf(value);
        // mid is the centre of the value box, so the number stays centred as the column width
        // changes.
        int mid = x + 14 + 20 + (w - 14 - 40) / 2;
        VexoUI.box(ctx, x + 36, y, w - 14 - 44, 16, 0x12FFFFFF);
        VexoUI.t(ctx, field_22793, v, mid - VexoUI.tw(field_22793, v) / 2, y + 4, 0xFFFFFFFF);
        btn(x + w - 20, y, 20, "+", null, false, true, null, () -> nudge(index, 1));
        return y + 19;
    }

    /** Schritt: 1 Block, Shift 10, Strg 64. */
    private void nudge(int axis, int dir) {
        Placement p = SchematicManager.placement();
        if (p == null) return;
        // The first modifier check wins, so holding both keys gives the 64 step; a Shift-click on
        // minus moves -10 along that axis.
        int n = dir;
        if (field_22787.method_74188()) n *= 64;
        else if (field_22787.method_74187()) n *= 10;
        // Only the chosen axis gets the step, the other two get 0.
        p.move(axis == 0 ? n : 0, axis == 1 ? n : 0, axis == 2 ? n : 0);
        SchematicManager.placementChanged();
    }

    // ---------------------------------------------------------------
    // Tab: Printer

    private static long confirmAllowUntil;

    /**
     * Left column: mode, server permission, speed, automatic options and material chests; right
     * column: printer status, progress and controls.
     */
    private void drawPrinter(class_332 ctx, int mouseX, int mouseY) {
        SchematicModule m = ModuleManager.SCHEMATICS;
        int lx = cx + 6;
        int y = belowTabs();
        int colW = (cw - 18) / 2;

        // Linke Spalte: Modus, Tempo, Optionen, Material-Kisten.
        VexoUI.section(ctx, field_22793, lx, y, "\uF0E7", "Modus");
        y += 13;
        // printerMode 0 is the build helper, 1 is automatic; the chosen button is drawn as
        // primary.
        boolean assist = m.printerMode == 0;
        btn(lx, y, colW / 2 - 2, "Bauhilfe", "\uF06E", assist, true,
                "Zeigt den nächsten Block (gelb) und wählt das Item - du klickst selbst. Geht überall.",
                () -> {
                    m.printerMode = 0;
                    ConfigManager.save();
                });
        btn(lx + colW / 2 + 2, y, colW / 2 - 2, "Automatisch", "\uF0E7", !assist, true,
                "Setzt die Blöcke selbst (normale Rechtsklicks). Nur Einzelspieler oder freigegebene Server.",
                () -> {
                    m.printerMode = 1;
                    ConfigManager.save();
                });
        y += 21;

        // Freigabe je Server.
        boolean sp = PrinterPermission.singleplayer(field_22787);
        String server = PrinterPermission.server(field_22787);
        boolean allowed = PrinterPermission.allowed(field_22787);
        String ft;
        int fc;
        if (field_22787.field_1687 == null) {
            ft = "Nicht in einer Welt";
            fc = 0xFF8A879E;
        } else if (sp) {
            ft = "Einzelspieler: automatisch erlaubt";
            fc = 0xFF3DDC84;
        } else if (server != null && !server.isEmpty()) {
            ft = allowed ? "Server freigegeben: " + server : "Server nicht freigegeben: " + server;
            fc = allowed ? 0xFF3DDC84 : 0xFFFF9F43;
        } else {
            ft = "Unbekannter Server: nur Bauhilfe";
            fc = 0xFFFF9F43;
        }
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, ft, colW), lx, y + 2, fc);
        y += 13;
        // The grant/revoke button only appears for a named multiplayer server.
        if (!sp && server != null && !server.isEmpty()) {
            if (allowed) {
                btn(lx, y, colW, "Freigabe entfernen", "\uF023", false, true, null, () -> {
                    PrinterPermission.allow(field_22787, false);
                    // Revoking permission while in automatic mode also cancels a running printer.
                    if (m.printerMode == 1) Printer.cancel();
                });
            } else {
                boolean confirm = System.currentTimeMillis() < confirmAllowUntil;
                btn(lx, y, colW, confirm ? "Ja, der Server erlaubt es" : "Automatisch hier erlauben",
                        "\uF00C", confirm, true,
                        "Nur bestätigen, wenn die Regeln dieses Servers Printer/Bau-Mods ausdrücklich erlauben (zweimal klicken).",
                        () -> {
                            // First click opens the confirm window and changes the label; only a
                            // click inside the window grants permission and reports it.
                            if (System.currentTimeMillis() < confirmAllowUntil) {
                                confirmAllowUntil = 0;
                                PrinterPermission.allow(field_22787, true);
                                SchematicManager.info("Automatisches Bauen für " + server + " freigegeben");
                            } else confirmAllowUntil = System.currentTimeMillis() + 4000;
                        });
            }
            y += 20;
        }

        // Tempo.
        VexoUI.t(ctx, field_22793, "Tempo", lx, y + 4, 0xFFE0E0E6);
        // Speed steps by 1 within 1..10, and each button is disabled at its limit.
        btn(lx + colW - 70, y, 18, "-", null, false, m.printerSpeed > 1, null, () -> {
            m.printerSpeed = Math.max(1, m.printerSpeed - 1);
            ConfigManager.save();
        });
        String sv = Math.round(m.printerSpeed) + " Bl./s";
        VexoUI.t(ctx, field_22793, sv, lx + colW - 35 - VexoUI.tw(field_22793, sv) / 2, y + 4, 0xFFFFFFFF);
        btn(lx + colW - 18, y, 18, "+", null, false, m.printerSpeed < 10, null, () -> {
            m.printerSpeed = Math.min(10, m.printerSpeed + 1);
            ConfigManager.save();
        });
        y += 20;

        // Optionen (nur im Modus Automatisch).
        if (m.printerMode == 1) {
            int hw = colW / 2 - 2;
            btn(lx, y, hw, (m.printerMove ? "✔ " : "") + "Selbst laufen", null, m.printerMove, true,
                    "Läuft selbst zum nächsten fehlenden Block (meidet Lava, Wasser, tiefe Stürze)", () -> {
                        m.printerMove = !m.printerMove;
                        ConfigManager.save();
                    });
            btn(lx + hw + 4, y, hw, (m.printerRotate ? "✔ " : "") + "Selbst drehen", null, m.printerRotate, true,
                    "Dreht dich, damit Treppen, Truhen, Schilder ... richtig herum herauskommen", () -> {
                        m.printerRotate = !m.printerRotate;
                        ConfigManager.save();
                    });
            y += 20;
            btn(lx, y, hw, (m.printerHelpers ? "✔ " : "") + "Hilfsblöcke", null, m.printerHelpers, true,
                    "Hilfsblöcke unter schwebende Blöcke und Türme für hohe Stellen (" +
                            PrinterLogic.HELPER_CHOICES[Math.max(0, Math.min(
                                    PrinterLogic.HELPER_CHOICES.length - 1, m.printerHelperItem))] + ")",
                    () -> {
                        m.printerHelpers = !m.printerHelpers;
                        ConfigManager.save();
                    });
            btn(lx + hw + 4, y, hw, (m.printerRestock ? "✔ " : "") + "Nachfüllen", null, m.printerRestock, true,
                    "Holt fehlendes Material selbst aus den gewählten Kisten", () -> {
                        m.printerRestock = !m.printerRestock;
                        ConfigManager.save();
                    });
            y += 20;
            btn(lx, y, colW, (m.printerRemoveHelpers ? "✔ " : "") + "Hilfsblöcke danach abbauen", null,
                    m.printerRemoveHelpers, true, null, () -> {
                        m.printerRemoveHelpers = !m.printerRemoveHelpers;
                        ConfigManager.save();
                    });
            y += 22;
        }

        // Material-Kisten.
        List<ChestSelection> chests = SchematicManager.chests();
        VexoUI.section(ctx, field_22793, lx, y, "\uF01C", "Material-Kisten (" + chests.size() + ")");
        y += 13;
        if (chests.isEmpty()) {
            for (String l : VexoUI.wrap(field_22793, "Kiste öffnen und links auf \"+ Materialkiste\" " +
                    "klicken - beliebig viele Kisten, der Inhalt wird zusammengezählt.", colW, 3)) {
                VexoUI.small(ctx, field_22793, l, lx, y, 0xFF8A879E);
                y += 8;
            }
        }
        // Rows stop at bottom - 16; any further chests are not listed.
        for (int i = 0; i < chests.size() && y < bottom - 16; i++) {
            ChestSelection c = chests.get(i);
            String t = (i + 1) + ". " + c.label();
            // Sub-label: "live", or the age of the last update (stored in milliseconds and divided
            // by 1000 here), or "-" if never updated.
            String sub = c.live() ? "live" : (c.updatedAt() > 0 ? VexoUI.ago(c.updatedAt() / 1000L) : "-");
            // Disabled chests are grey, live ones green.
            int tc = !c.enabled ? 0xFF8A879E : (c.live() ? 0xFF3DDC84 : 0xFFE0E0E6);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, t, colW - 84), lx, y + 4, tc);
            VexoUI.small(ctx, field_22793, sub, lx + colW - 82 - VexoUI.tw(field_22793, sub) * 0.75f, y + 5, 0xFF8A879E);
            btn(lx + colW - 60, y, 38, c.enabled ? "An" : "Aus", null, c.enabled, true,
                    c.enabled ? "Wird mitgezählt - klicken zum Ausschalten" : "Wird nicht mitgezählt - klicken zum Einschalten",
                    () -> SchematicManager.setChestEnabled(c, !c.enabled));
            btn(lx + colW - 18, y, 18, "x", null, false, true, "Kiste aus der Liste entfernen",
                    () -> SchematicManager.removeChest(c));
            y += 19;
        }

        // Rechte Spalte: Status, Steuerung.
        int rx = lx + colW + 12;
        int rw = cw - 12 - colW - 12;
        int ry = belowTabs();
        VexoUI.section(ctx, field_22793, rx, ry, "\uF05A", "Status");
        ry += 13;
        PrinterLogic.State st = Printer.state();
        // Colour of the status text per printer state; other states use the neutral grey.
        int stateColor = switch (st) {
            case RUNNING -> 0xFF3DDC84;
            case PAUSED -> 0xFFFF9F43;
            case STOPPED -> 0xFFFF5A5A;
            case DONE -> 0xFF3DDC84;
            default -> 0xFFE0E0E6;
        };
        for (String l : VexoUI.wrap(field_22793, Printer.statusText(), rw, 2)) {
            VexoUI.t(ctx, field_22793, l, rx, ry, stateColor);
            ry += 10;
        }

        BuildVerifier v = SchematicManager.verifier();
        // Without a verifier there is no schematic, so the rest of the column is replaced by a
        // link to the file tab.
        if (v == null) {
            VexoUI.t(ctx, field_22793, "Kein Bauplan geladen", rx, ry + 2, 0xFF8A879E);
            btn(rx, ry + 14, rw, "Zu den Bauplänen", "\uF060", true, true, null, () -> switchTab(T_FILES));
            return;
        }
        float prog = v.progress();
        ctx.method_25294(rx, ry + 2, rx + rw, ry + 7, 0x40FFFFFF);
        ctx.method_25294(rx, ry + 2, rx + Math.round(rw * prog), ry + 7, 0xFF3DDC84);
        ry += 10;
        VexoUI.small(ctx, field_22793, Math.round(prog * 100) + " % (" + v.count((byte) 4) + "/" +
                        v.total() + ")  ·  gesetzt " + Printer.placed() + "  ·  abgelehnt " + Printer.failures(),
                rx, ry, 0xFFB8B6C8);
        ry += 10;
        List<MaterialMath.Row<class_1792>> rows = SchematicManager.materials().rows();
        // The material line turns green only when every row is complete.
        int complete = MaterialMath.completeCount(rows);
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, "Material: " + complete + " von " +
                        rows.size() + " vollständig", rw), rx, ry,
                complete == rows.size() ? 0xFF3DDC84 : 0xFFE0E0E6);
        ry += 10;
        // Helper and skip counts are only shown in automatic mode and only when at least one is
        // non-zero.
        if (m.printerMode == 1 && (Printer.helperCount() + Printer.givenUp()) > 0) {
            VexoUI.small(ctx, field_22793, "Hilfsblöcke: " + Printer.helperCount() + "  ·  übersprungen: " +
                    Printer.givenUp(), rx, ry, 0xFF8A879E);
            ry += 9;
        }
        Map<class_1792, Integer> miss = Printer.missingNearby();
        // Lists at most three missing items and then " ..."; the fourth entry sees n == 3 and ends
        // the text. Hidden while the printer is idle.
        if (!miss.isEmpty() && st != PrinterLogic.State.IDLE) {
            StringBuilder sb = new StringBuilder("In Reichweite fehlt: ");
            int n = 0;
            for (Map.Entry<class_1792, Integer> e : miss.entrySet()) {
                if (n++ >= 3) {
                    sb.append(" ...");
                    break;
                }
                sb.append(n > 1 ? ", " : "").append(Materials.name(e.getKey())).append(" x").append(e.getValue());
            }
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, sb.toString(), (int) (rw / 0.75f)), rx, ry, 0xFFFF5A5A);
            ry += 9;
        }

        // Aktionen, unten.
        int by = Math.max(ry + 4, bottom - 60);
        // Automatic mode needs server permission; both modes need a player.
        boolean canRun = (m.printerMode != 1 || allowed) && field_22787.field_1724 != null;
        if (st == PrinterLogic.State.RUNNING) {
            btn(rx, by, rw / 2 - 2, "Pause", null, false, true, null, Printer::pause);
        } else if (st == PrinterLogic.State.PAUSED) {
            btn(rx, by, rw / 2 - 2, "Fortsetzen", "\uF04B", true, canRun, null, () -> Printer.resume(field_22787));
        } else {
            btn(rx, by, rw / 2 - 2, "Start", "\uF04B", true, canRun,
                    canRun ? "Printer starten (danach Menü schließen)"
                            : "Automatisch ist hier nicht freigegeben - nutze die Bauhilfe",
                    () -> {
                        Printer.start(field_22787);
                        // The menu is only closed if the start actually left the printer running.
                        if (Printer.running()) field_22787.method_1507(null);
                    });
        }
        btn(rx + rw / 2 + 2, by, rw / 2 - 2, "Abbrechen", null, false, PrinterLogic.canCancel(st),
                null, Printer::cancel);
        btn(rx, by + 20, rw, "Materialienliste einblenden", "\uF01C", false, true, null,
                () -> field_22787.method_1507(new MaterialListScreen(this)));
        // Gut sichtbarer roter Not-Stopp unter den Knöpfen.
        if (PrinterLogic.canCancel(st)) {
            int key = m.printerStopKey;
            btnDanger(rx, by + 40, rw, 18,
                    "STOPP" + (key >= 0 ? " (" + SettingsPanel.keyName(key) + ")" : ""),
                    "Sofort anhalten", Printer::cancel);
        }
    }

    // ---------------------------------------------------------------
    // Tab: Speichern

    private void drawSave(class_332 ctx, int mouseX, int mouseY) {
        int lx = cx + 6;
        int y = belowTabs();
        int w = cw - 12;
        VexoUI.section(ctx, field_22793, lx, y, "\uF304", "Bereich als Bauplan speichern");
        y += 14;

        y = cornerRow(ctx, lx, y, w, 1, SchematicManager.corner1, 0xFFFF5A5A);
        y = cornerRow(ctx, lx, y, w, 2, SchematicManager.corner2, 0xFF4FB8FF);

        // The size is null until both corners are set; the block count is multiplied as long,
        // because for example 3000 x 384 x 3000 = 3456000000 does not fit in an int.
        int[] size = SchematicManager.selectionSize();
        String sz = size == null ? "Größe: -"
                : "Größe: " + size[0] + " x " + size[1] + " x " + size[2] + "  ("
                + (((long) size[0]) * size[1] * size[2]) + " Blöcke)";
        VexoUI.t(ctx, field_22793, sz, lx, y + 4, 0xFFE0E0E6);
        y += 20;

        // The label height matches the name field built in layout().
        VexoUI.t(ctx, field_22793, "Name", lx, belowTabs() + 96, 0xFFE0E0E6);
        // Saving needs a complete selection and a loaded world.
        boolean ready = size != null && field_22787.field_1687 != null;
        // The save button is at most 150 px wide and shrinks on narrow frames; the .schem button
        // follows 4 px to its right.
        btn(cx + 226, belowTabs() + 92, Math.min(150, w - 220), "Speichern", "\uF00C", true, ready,
                ready ? "Speichert den Bereich als .litematic im Bauplan-Ordner" : "Zuerst beide Ecken festlegen",
                () -> {
                    // A blank name saves as "bauplan"; the name is only cleared when saving
                    // returns a result.
                    String n = saveName.isBlank() ? "bauplan" : saveName;
                    if (SchematicManager.saveSelection(field_22787, n) != null) {
                        saveName = "";
                        if (nameField != null) nameField.method_1852("");
                    }
                });
        btn(cx + 226 + Math.min(150, w - 220) + 4, belowTabs() + 92, 64, ".schem", "\uF00C", false, ready,
                ready ? "Als Sponge-Schematic (.schem) speichern - für WorldEdit, FAWE, Axiom ..."
                        : "Zuerst beide Ecken festlegen", () -> {
                    String n = saveName.isBlank() ? "bauplan" : saveName;
                    // Same as the button before, but the extra true argument selects the .schem
                    // format.
                    if (SchematicManager.saveSelection(field_22787, n, true) != null) {
                        saveName = "";
                        if (nameField != null) nameField.method_1852("");
                    }
                });
        // Enabled when anything is set, including a single corner.
        btn(lx, belowTabs() + 114, 110, "Auswahl löschen", "\uF1F8", false,
                size != null || SchematicManager.corner1 != null || SchematicManager.corner2 != null, null,
                () -> {
                    SchematicManager.corner1 = null;
                    SchematicManager.corner2 = null;
                });

        int ty = belowTabs() + 138;
        for (String l : VexoUI.wrap(field_22793, "Ecke 1 (rot) und Ecke 2 (blau) bilden einen Quader. " +
                "Gespeichert werden nur Blöcke (keine Kisteninhalte oder Wesen). Der Bereich muss geladen " +
                "sein; höchstens 4194304 Blöcke.", w, 4)) {
            VexoUI.t(ctx, field_22793, l, lx, ty, 0xFF8A879E);
            ty += 10;
        }
    }

    /**
     * One row per corner: colour square, coordinates or "-", and two buttons that set this corner;
     * returns the next row's y.
     */
    private int cornerRow(class_332 ctx, int x, int y, int w, int which,
                          class_2338 pos, int color) {
        ctx.method_25294(x, y + 4, x + 6, y + 10, color);
        String t = "Ecke " + which + ": "
                + (pos == null ? "-" : pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
        VexoUI.t(ctx, field_22793, t, x + 10, y + 4, 0xFFFFFFFF);
        btn(x + w - 200, y, 98, "Meine Position", "\uF183", false, field_22787.field_1724 != null, null, () -> {
            // The player is checked again inside the action, because it can be gone by the time
            // the click arrives.
            if (field_22787.field_1724 != null) SchematicManager.setCorner(which, field_22787.field_1724.method_24515());
        });
        btn(x + w - 98, y, 98, "Blick-Block", "\uF06E", false, field_22787.field_1724 != null, "Angeschauter Block", () -> {
            class_239 hitResult = field_22787.field_1765;
            // Only a crosshair target that is a block hit is taken as the corner; otherwise the
            // status shows an error.
            if (hitResult instanceof class_3965 hit
                    && hit.method_17783() == class_239.class_240.field_1332) {
                SchematicManager.setCorner(which, hit.method_17777());
            } else SchematicManager.error("Du schaust auf keinen Block");
        });
        return y + 20;
    }

    /**
     * Every tab places its content through this method, so the guide strip shifts all of them;
     * drawGuide uses super.belowTabs() to draw inside the strip it reserves.
     */
    @Override
    protected int belowTabs() {
        // Die Starthilfe kostet eine Zeile; ohne genug Höhe (kleine
        // Displays) entfällt sie, der Tab braucht jeden Pixel.
        return super.belowTabs() + (guideOn() ? GUIDE_H : 0);
    }

    private boolean guideOn() {
        // The guide needs at least 236 px between the tab bar and the bottom of the content.
        return bottom - super.belowTabs() >= 236;
    }

    // ---------------------------------------------------------------
    // Starthilfe - führt den Spieler durch die Reihenfolge

    private static final int GUIDE_H = 22;

    /** Hat der Spieler den Material-Schritt übersprungen? */
    private static boolean materialsSkipped;

    /**
     * Aktueller Schritt 0..4: 0 Laden, 1 Platzierung bestätigen, 2 Material,
     * 3 Bauen, 4 fertig.
     */
    private static int step() {
        if (SchematicManager.schematic() == null) {
            // Neuer Bauplan -> Entscheidung fällt neu.
            materialsSkipped = false;
            return 0;
        }
        if (!SchematicManager.placed) return 1;
        BuildVerifier v = SchematicManager.verifier();
        if (v != null && v.fullPassDone() && v.progress() >= 0.999f) return 4;
        // Material ist erledigt, wenn alle Zeilen vollständig sind oder der
        // Schritt übersprungen wurde.
        List<MaterialMath.Row<class_1792>> rows = SchematicManager.materials().rows();
        if (!materialsSkipped && MaterialMath.completeCount(rows) < rows.size()) return 2;
        return 3;
    }

    /**
     * Draws the step labels left to right and the action buttons for the current step right to
     * left on the same strip.
     */
    private void drawGuide(class_332 ctx, int mx, int my) {
        int x = cx + 6;
        int y = super.belowTabs() - 2;
        int w = cw - 18;
        VexoUI.box(ctx, x, y, w, 18, 0x1EFFFFFF);
        int st = step();
        String[] names = {"Laden", "Platzieren", "Material", "Bauen"};
        int sx = x + 6;
        for (int i = 0; i < names.length; i++) {
            // Steps before the current one get a check mark; at step 4 all four labels are checked
            // and none is highlighted.
            boolean done = i < st;
            String label = (done ? "✔ " : (i + 1) + ". ") + names[i];
            int lw = VexoUI.tw(field_22793, label);
            if (i == st) VexoUI.box(ctx, sx - 3, y + 2, lw + 6, 14, 0x24FFFFFF);
            VexoUI.t(ctx, field_22793, label, sx, y + 5,
                    done ? 0xFF3DDC84 : (i == st ? 0xFFFFFFFF : 0xFF8A879E));
            sx += lw + 5;
            if (i < names.length - 1) {
                VexoUI.t(ctx, field_22793, "›", sx, y + 5, 0xFF8A879E);
                sx += VexoUI.tw(field_22793, "›") + 5;
            }
        }

        // Rechts der aktuelle Schritt als Handlungsknöpfe - die Starthilfe
        // führt nicht nur, sie startet auch.
        int right = x + w - 2;
        int by = y + 1;
        // Every entry fills these slots in this order, because the loop below casts them by
        // position.
        List<Object[]> acts = new ArrayList<>(); // {label, glyph, primary, tip, action}
        switch (st) {
            case 0 -> {
                List<SchematicManager.FileEntry> files = SchematicManager.files();
                // "Laden" is only offered on the file tab with a valid selection inside a world;
                // other tabs get a jump to the file tab, and the file tab without a selection
                // shows a hint instead.
                if (tab == T_FILES && selected >= 0 && selected < files.size() && field_22787.field_1724 != null) {
                    SchematicManager.FileEntry f = files.get(selected);
                    acts.add(new Object[]{"Laden", "\uF04B", true,
                            "Lädt den gewählten Bauplan vor dir",
                            (Runnable) () -> SchematicManager.load(f.path)});
                } else if (tab != T_FILES) {
                    acts.add(new Object[]{"Bauplan wählen", "\uF1B3", true, null,
                            (Runnable) () -> switchTab(T_FILES)});
                }
                if (acts.isEmpty()) {
                    String h = "Bauplan anklicken – oder Datei hier ins Fenster ziehen";
                    VexoUI.t(ctx, field_22793, h, right - VexoUI.tw(field_22793, h), y + 5, 0xFFB9A8FF);
                }
            }
            case 1 -> {
                acts.add(new Object[]{"Passt so", "\uF00C", true,
                        "Position bestätigen – weiter zum Material", (Runnable) () -> {
                    // Confirming sets placed, which moves step() past step 1, and is saved at
                    // once.
                    SchematicManager.placed = true;
                    SchematicManager.save();
                }});
                acts.add(new Object[]{"Vor mich", "\uF183", false, "Bauplan vor dich setzen (Blickrichtung)",
                        (Runnable) () -> SchematicManager.placeInFront(field_22787)});
                acts.add(new Object[]{"In der Welt", "\uF06E", false,
                        "Menü wird klein - in der Welt platzieren, mit Kamera-Flug",
                        (Runnable) () -> field_22787.method_1507(new PlaceModeScreen(this))});
                if (tab != T_PLACE) acts.add(new Object[]{"Anpassen", "\uF1DE", false,
                        "Verschieben, drehen, spiegeln (oder im Spiel: Alt + Mausrad)",
                        (Runnable) () -> switchTab(T_PLACE)});
            }
            case 2 -> {
                acts.add(new Object[]{"Materialliste", "\uF01C", true,
                        "Was fehlt noch? Kisten auswählen, Material holen",
                        (Runnable) () -> field_22787.method_1507(new MaterialListScreen(this))});
                acts.add(new Object[]{"Überspringen", null, false,
                        "Trotzdem bauen – der Printer sagt, wenn etwas fehlt",
                        (Runnable) () -> materialsSkipped = true});
            }
            case 3 -> {
                // While the printer runs, the primary action becomes pause.
                if (Printer.running())
                    acts.add(new Object[]{"Pause", null, false, null, (Runnable) Printer::pause});
                else
                    acts.add(new Object[]{"Bauen starten", "\uF04B", true,
                            "Startet den Printer (Bauhilfe oder Automatisch) und schließt das Menü",
                            (Runnable) () -> {
                                Printer.start(field_22787);
                                if (Printer.running()) field_22787.method_1507(null);
                            }});
                acts.add(new Object[]{"Printer", "\uF0E7", false,
                        "Printer-Fenster: Modus, Tempo, Voreinstellungen",
                        (Runnable) () -> PrinterScreen.open(field_22787, this)});
            }
            default -> {
                String h = "Fertig gebaut ✔";
                // The text is shifted 72 px left to make room for the unload button to its right.
                VexoUI.t(ctx, field_22793, h, right - VexoUI.tw(field_22793, h) - 72, y + 5, 0xFF3DDC84);
                acts.add(new Object[]{"Entladen", "\uF00D", false,
                        "Bauplan aus der Welt entfernen", (Runnable) SchematicManager::unload});
            }
        }
        for (Object[] a : acts) {
            String label = (String) a[0];
            // Button width is the label width plus 22 px with an icon or 12 px without, at least
            // 48; for example a 60 px label with an icon gives 82 px.
            int bw = Math.max(48, VexoUI.tw(field_22793, label) + (a[1] != null ? 22 : 12));
            right -= bw;
            // Buttons are placed from the right; once one would reach the step labels, it and all
            // remaining ones are left out.
            if (right < sx + 4) break;
            btn(right, by, bw, label, (String) a[1], (Boolean) a[2], true, (String) a[3], (Runnable) a[4]);
            right -= 4;
        }
    }

    // ---------------------------------------------------------------
    // Dateien hineinziehen importiert sie direkt in den Bauplan-Ordner.

    @Override
    public void method_29638(List<Path> paths) {
        // Unsupported files are skipped quietly; n counts successful imports and first keeps the
        // first imported path.
        Path first = null;
        int n = 0;
        for (Path p : paths) {
            if (!SchematicIO.supported(p)) continue;
            Path imported = SchematicManager.importFile(p.toString());
            if (imported != null) {
                n++;
                if (first == null) first = imported;
            }
        }
        if (first == null) {
            // The error is only set when nothing was imported and no status is already showing, so
            // a message from importFile is not overwritten.
            if (n == 0 && !paths.isEmpty() && SchematicManager.status().isEmpty())
                SchematicManager.error("Nur .litematic, .schem oder .nbt hier hineinziehen");
            return;
        }
        switchTab(T_FILES);
        // In a world the first imported file is loaded at once; otherwise only a status message
        // reports the import.
        if (field_22787.field_1724 != null) SchematicManager.load(first);
        else SchematicManager.info(n == 1 ? "Importiert – in einer Welt laden" : n + " Baupläne importiert");
    }

    // ---------------------------------------------------------------

    private void switchTab(int t) {
        // Switching to the current tab does nothing, so its widgets and scroll are kept.
        if (t == tab) return;
        tab = t;
        scroll = 0;
        // Widgets des neuen Tabs neu aufbauen.
        method_41843();
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Order matters: toggle first, then tabs, then the buttons drawn last frame, then the
        // settings panel, then the file rows.
        if (button == 0 && VexoUI.inside(mx, my, onX(), py + 9, 44, 18)) {
            ModuleManager.SCHEMATICS.setEnabled(field_22787, !ModuleManager.SCHEMATICS.enabled);
            // The panel is refreshed so it shows the new enabled state.
            if (panel != null) panel.refresh();
            return true;
        }
        // Tabs only react to the left button.
        int t = button == 0 ? clickTabs(TABS, mx, my) : -1;
        // "PRINTER ↗" öffnet das eigene Fenster.
        if (t == T_PRINTER) {
            PrinterScreen.open(field_22787, this);
            return true;
        }
        if (t >= 0) {
            switchTab(t);
            return true;
        }
        if (button == 0) {
            // Walks a copy so an action that changes the list can't disturb the loop; the first
            // enabled button under the cursor wins.
            for (Btn b : new ArrayList<>(buttons)) {
                if (b.enabled && VexoUI.inside(mx, my, b.x, b.y, b.w, b.h)) {
                    b.action.run();
                    return true;
                }
            }
        }
        // On the settings tab, anything not handled above goes to the panel.
        if (tab == T_SETTINGS) return panel != null && panel.click(mx, my, button);

        if (tab == T_FILES && button == 0) {
            int lx = cx + 6;
            int top = listTop();
            int bot = listBottom();
            if (VexoUI.inside(mx, my, lx, top, listW(), bot - top)) {
                // Row index from click height and scroll: with top 50, my 100 and scroll 30 it is
                // (100 - 50 + 30) / 24 = 3.
                int i = (int) ((my - top + scroll) / ROW_H);
                List<SchematicManager.FileEntry> files = SchematicManager.files();
                if (i >= 0 && i < files.size()) {
                    // A second click on the selected row loads it, unless it has a read error, a
                    // load is running, there is no player, or it is already the loaded file.
                    if (i == selected && files.get(i).error == null && !SchematicManager.loading()
                            && field_22787.field_1724 != null) {
                        // Zweiter Klick lädt direkt (außer wenn schon aktiv).
                        SchematicManager.FileEntry f = files.get(i);
                        Schematic a = SchematicManager.schematic();
                        if (a == null || !a.file.toAbsolutePath().equals(f.path.toAbsolutePath()))
                            SchematicManager.load(f.path);
                    }
                    selected = i;
                    // Any row click ends a pending delete confirmation.
                    confirmDeleteUntil = 0;
                } else {
                    // A click below the last row clears the selection.
                    selected = -1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // An active panel gets drag events first; only unhandled ones go to the frame.
        if (panel != null && panel.drag(click.comp_4798())) return true;
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing also goes to the panel first.
        if (panel != null && panel.release()) return true;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // With a panel present it gets the wheel first; the frame only handles what the panel
        // leaves.
        if (panel != null) return panel.scroll(mouseX, mouseY, vertical)
                || super.method_25401(mouseX, mouseY, horizontal, vertical);
        if (tab == T_FILES) {
            // One wheel notch moves the list 14 px; scrolling down (negative vertical) increases
            // the offset, and drawFiles clamps the upper end.
            scroll = Math.max(0, scroll - (int) (vertical * 14));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The panel is ticked after the frame's own tick.
        if (panel != null) panel.tick();
    }

    @Override
    public void method_25419() {
        // While the panel waits for a key, Escape only cancels that wait and keeps the screen
        // open.
        if (panel != null && panel.isListening()) {
            panel.cancelListening();
            return;
        }
        // Ohne Eltern-Screen führt Escape in einer Welt direkt zurück ins Spiel.
        if (parent == null && field_22787.field_1687 != null) {
            field_22787.method_1507(null);
            return;
        }
        super.method_25419();
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Manager state is saved whenever the screen is taken down.
        SchematicManager.save();
    }
}
