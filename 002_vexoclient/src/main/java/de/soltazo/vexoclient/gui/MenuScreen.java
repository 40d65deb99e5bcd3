package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Category;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.SubFeature;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * VEXO Mods-Menü (VexoUI). Drei Ansichten, jederzeit umschaltbar:
 * Karten (große Toggle-Kacheln, klicken = an/aus, Zahnrad = Einstellungen), Liste oder
 * Liste + Einstellungen rechts.
 * Suchfeld, Kategorie-Filter, Favoriten, Aktiv-zuerst-Sortierung und Profile.
 */
public class MenuScreen extends class_437 {

    /**
     * Layout constants are in GUI pixels. HEADER_H, CHIPS_H and FOOTER_H stack vertically in
     * method_25426, so changing one moves every area below it.
     */
    private static final int SIDEBAR_W = 64;
    private static final int HEADER_H = 40, CHIPS_H = 18, FOOTER_H = 22;
    private static final int CARD_H = 86, ROW_H = 36, GAP = 7;
    private static final int BAR_H = 20, R = 8;
    /** Ansichten: 0 Karten, 1 Liste, 2 Liste + Einstellungen rechts. */
    private static final String[] VIEW_NAMES = {"Karten", "Liste", "Liste + Einstellungen"};
    /**
     * viewGlyph() reads this array at (view + 1) % 3, so the view button shows the glyph of the
     * next view rather than the current one.
     */
    private static final String[] VIEW_GLYPHS = {"\uF00A", "\uF03A", "\uF1DE"}; // grid, list, sliders

    private static final int CARD = 0x12FFFFFF;
    private static final int CARD_HOVER = 0x1CFFFFFF;
    private static final int CARD_ON = 0x248B6CFF;
    private static final int CARD_PLANNED = 0x08FFFFFF;
    private static final int ACCENT = 0xFF7C5CFF;
    private static final int NEW_COLOR = 0xFFFFC83D;

    // Module-Icons: die echten Minecraft-Items (klein gerendert), gecacht.
    private static final Map<class_1792, class_1799> STACKS = new IdentityHashMap<>();

    /**
     * These are recomputed on every pass through method_25426. gridTop is moved down again by
     * refreshQuick when the quick-access row is shown.
     */
    private int px, py, pw, ph, cx, cw, gridTop, gridBottom, chipsY;
    /**
     * chipX holds unscrolled screen x positions. Drawing and hit tests subtract chipScroll
     * themselves.
     */
    private int[] chipX, chipW; private String[] chipLabels; private int chipScroll;

    private final class_437 parent;
    /**
     * Per-module animation state is {enabled 0..1, hover 0..1}, eased every frame in drawGrid. It
     * is cleared after a profile load so every state restarts at the loaded on/off value.
     */
    private final Map<Module, float[]> anim = new IdentityHashMap<>();
    private final long openedNs = System.nanoTime();
    private long lastNs = openedNs; private float frameDt;

    /**
     * A non-null selected switches the whole screen to that module's settings view, and panel
     * exists only then. The factory openModule sets it before the first layout.
     */
    private Module selected;      // null = Übersicht
    private SettingsPanel panel;  // nur im Einstellungs-Modus

    /**
     * The query is always stored lowercased by the search responder, and every match compares it
     * against lowercased text.
     */
    private String query = "";
    private float scroll, scrollTarget;
    // Filter: 0 alle, 1 Favoriten, 2 aktiv, 3+ = Kategorie
    private int tab;
    private class_342 search;
    /** gesetzt = das Menü zeigt nur Module dieses Hubs (z. B. "PvP") statt Mods. */
    private Module hub;
    /** Editor-Ansicht: gewähltes Modul + Einstellungen in einem Blick. */
    private Module focus; private SettingsPanel focusPanel;
    /**
     * These are only meaningful in the split view. They are computed on every layout so toggleView
     * can switch without extra setup.
     */
    private int listW, paneX, paneW;
    private final List<Module> quick = new ArrayList<>(); // Schnellzugriff: Favoriten
    private static final int QUICK_H = 40;
    private int sortX, profX, viewX; // Header-Buttons rechts
    private boolean profilesOpen; private String profileNote = "";
    private int lastMouseX, lastMouseY; // für die Freunde-Leiste
    private int searchX, searchW;
    /**
     * In the split view the chip strip ends at the list column's right edge instead of the panel's
     * right edge.
     */
    private int chipsRight() { return split() ? cx + 8 + listW : px + pw - 10; }
    /** Breite aller Filterchips zusammen (im Editor nur für den linken Streifen) */
    private int chipsContent() {
        // This guard covers calls made before initChips has run.
        if (chipX == null || chipX.length == 0) return 0;
        // Width of the whole chip row measured from its start at cx + 8. Example: a last chip at x
        // = 300 with width 60 and a start at 278 gives 360 - 278 = 82.
        return chipX[chipX.length - 1] + chipW[chipW.length - 1] - (cx + 8);
    }
    /**
     * filtered() returns this cache until listDirty is set. Anything that changes tab, query, hub,
     * favourites or the sort flag must set listDirty. Click hit-testing reads the same list as
     * drawing, so a stale cache would hit a different module than the one drawn.
     */
    private List<Module> cache; private boolean listDirty = true;
    private String hoverNote = "";

    public MenuScreen(class_437 parent) {
        super(class_2561.method_43470("VexoClient"));
        this.parent = parent;
    }

    public static MenuScreen pvp(class_437 parent) { MenuScreen s = new MenuScreen(parent); s.hub = ModuleManager.PVP; return s; }
    public static MenuScreen hub(class_437 parent, Module m) { MenuScreen s = new MenuScreen(parent); s.hub = m; return s; }
    /**
     * Opens straight into the settings view with a null parent. Esc first returns to the overview,
     * and only a second Esc hands the null parent to method_1507.
     */
    public static MenuScreen openModule(Module m) { MenuScreen s = new MenuScreen(null); s.selected = m; return s; }

    protected void method_25426() {
        // Example: a 1000x600 window gives pw = 600, ph = 350, px = 200, py = 125, cx = 270, cw =
        // 530, chipsY = 169, gridTop = 195 and gridBottom = 447.
        pw = Math.min(field_22789 - 40, 600);
        ph = Math.min(field_22790 - 30, 350);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        cx = px + SIDEBAR_W + 6;
        cw = pw - SIDEBAR_W - 6;
        chipsY = py + HEADER_H + 4;
        gridTop = chipsY + CHIPS_H + 8;
        gridBottom = py + ph - FOOTER_H - 6;

        if (selected == null) {
            panel = null;
            // Suche rechts oben (kompakt, Rest der Zeile bleibt für Titel und Buttons frei).
            searchW = pw >= 480 ? 130 : 84;
            searchX = px + pw - 12 - searchW;
            // The text starts 20 px into the background that drawSearchField paints, leaving room
            // for the search icon drawn at searchX + 10.
            search = new class_342(field_22793, searchX + 20, py + 16, searchW - 26, 10, class_2561.method_43470("Suche"));
            search.method_1858(false);
            search.method_47404(class_2561.method_43470("Suchen ..."));
            // A new text field is created on every layout, so the current query is written back
            // into it.
            search.method_1852(query);
            // Any new query restarts scrolling at the top and forces filtered() to rebuild.
            search.method_1863(t -> { query = t.toLowerCase(); scrollTarget = 0; scroll = 0; listDirty = true; });
            method_37063(search);
            // Header-Buttons links der Suche: Ansicht, daneben Aktiv-zuerst, dann Profile.
            viewX = searchX - 26; sortX = viewX - 24; profX = sortX - 24;
            // Editor: linker Streifen ~40 %, rechts das Einstellungs-Panel
            listW = Math.max(170, Math.min(250, (cw - 22) * 40 / 100));
            // Example with cw = 530: listW = clamp(508 * 40 / 100 = 203, 170..250) = 203. paneX =
            // 270 + 8 + 203 + 12 = 493, and paneW = 810 - 10 - 493 = 307.
            paneX = cx + 8 + listW + 12; paneW = px + pw - 10 - paneX;
            // Chip positions depend on cx, so chips are built only after cx is set above.
            initChips();
            focusPanel = null;
            if (split()) {
                // The focus survives rebuilds. The first visible module is picked only when
                // nothing is focused yet, and an empty list leaves the focus null.
                if (focus == null) { List<Module> l = filtered(); focus = l.isEmpty() ? null : l.get(0); }
                buildFocusPanel();
                // refreshQuick also corrects gridTop for the quick-access row, so it must run
                // after gridTop has been set above.
                refreshQuick();
            } else quick.clear();
        } else {
            // The settings panel starts below the header plus any warning or hint lines, matching
            // drawSettingsHeader.
            panel = new SettingsPanel(selected, field_22787);
            panel.layout(cx + 10, settingsTop(), cw - 22, gridBottom - settingsTop());
        }
    }

    /** Y, ab dem der Einstellungs-Inhalt beginnt (Header + ggf. Warnung/Hinweis). */
    private int settingsTop() {
        int top = py + HEADER_H + 6;
        // Each extra line adds 10 px: the cheat warning is drawn at HEADER_H + 4, and the hint
        // goes on the next line.
        if (selected != null) { if (selected.cheat) top += 10; if (selected.hint != null && !selected.hint.isEmpty()) top += 10; }
        return top;
    }

    private void initChips() {
        Category[] cats = Category.values();
        // Chip index layout: 0 = all, 1 = favourites, 2 = active, 3 and up = Category by ordinal.
        // tab, filtered() and the wheel handler rely on the same mapping.
        chipLabels = new String[3 + cats.length];
        int[] per = new int[cats.length]; int all = 0, fav = 0, on = 0;
        for (Module m : ModuleManager.MODULES) { if (!m.shown()) continue;
            // The counts cover every shown module in ModuleManager.MODULES, independent of hub,
            // search and Products rules. Only the active count leaves planned modules out.
            all++; fav += m.favorite ? 1 : 0; on += (m.enabled && !m.planned) ? 1 : 0; per[m.category.ordinal()]++; }
        chipLabels[0] = "Alle " + all; chipLabels[1] = "Favoriten " + fav; chipLabels[2] = "Aktiv " + on;
        for (int i = 0; i < cats.length; i++) chipLabels[3 + i] = nice(cats[i].label) + " " + per[i];
        chipX = new int[chipLabels.length]; chipW = new int[chipLabels.length];
        int x = cx + 8;
        for (int i = 0; i < chipLabels.length; i++) {
            // Each chip is its text width plus 26 px. The label is drawn at x + 19 after the icon,
            // and the rest is padding. Chips are separated by 4 px gaps.
            chipW[i] = VexoUI.tw(field_22793, chipLabels[i]) + 26;
            chipX[i] = x; x += chipW[i] + 4;
        }
    }

    /** Modul per Produkt-Regel gesperrt und als inaktiv/deaktiviert markiert. */
    private static boolean switchedOff(Module m) {
        // A module is hidden only when its rule forbids it and also marks it inactive or disabled.
        // Other locks, such as "plus", stay visible and are shown as locked on the card.
        Products.Rule r = Products.rule(m.id);
        return r != null && !r.allowed()
            && ("inactive".equals(r.lock()) || "inactive".equals(r.status()) || "disabled".equals(r.status()));
    }

    private List<Module> filtered() {
        if (!listDirty && cache != null) return cache;
        List<Module> out = new ArrayList<>();
        // tab values of 3 and up map back to Category.values()[tab - 3], the same order initChips
        // uses.
        Category cat = tab >= 3 ? Category.values()[tab - 3] : null;
        List<Module> all = ModuleManager.MODULES;
        for (int i = 0; i < all.size(); i++) {
            Module m = all.get(i);
            // Im Hub nur dessen Module; sonst erscheinen Hub-Mitglieder nur bei einer Suche.
            if (hub != null ? !ModuleManager.inHub(hub, m) : (ModuleManager.isMember(m) && query.isEmpty())) continue;
            if (m.planned) continue; // geplant, noch nicht verfügbar
            if (switchedOff(m)) continue; // per Produkt-Regel ausgeschaltet
            if (!m.shown()) continue;
            if (tab == 1 && !m.favorite) continue;
            if (tab == 2 && (!m.enabled || m.planned)) continue;
            if (cat != null && m.category != cat) continue;
            // The search matches the name, the long description, or any setting label or tip, the
            // last via settingHit.
            if (!query.isEmpty() && !m.name.toLowerCase().contains(query)
                    && !description(m).toLowerCase().contains(query)
                    && !settingMatches(m)) continue;
            out.add(m);
        }
        // stabil: aktive Module vorne (nur per Einstellung, sonst Katalog-Reihenfolge)
        if (GlobalConfig.sortActiveFirst)
            out.sort((a, b) -> Boolean.compare(b.enabled && !b.planned, a.enabled && !a.planned));
        // The cached list is also what the click handler indexes into, so draw and click always
        // see the same order.
        cache = out; listDirty = false;
        return out;
    }

    private static String nice(String s) {
        // Labels of 3 characters or fewer are kept unchanged. Longer ones keep their first
        // character and lowercase the rest, for example "RENDER" becomes "Render".
        return s.length() <= 3 ? s : s.charAt(0) + s.substring(1).toLowerCase();
    }
    private static String description(Module m) {
        // An empty or null desc falls back to a generic text, so wrap and search never get null.
        return m.desc != null && !m.desc.isEmpty() ? m.desc : "VexoClient-Modul.";
    }
    /** Kurzbeschreibung für kompakte Listen/Kacheln; fällt auf desc zurück. */
    private static String shortDescription(Module m) {
        return m.shortDesc != null && !m.shortDesc.isEmpty() ? m.shortDesc : description(m);
    }

    /**
     * Both list views (1 and 2) use rows. View 2 falls back to the plain list when split() is
     * false because cw < 400.
     */
    private boolean list() { return GlobalConfig.menuView >= 1; }
    /** Liste + Einstellungen: nur in der breiten Editor-Form, sonst wie "Liste". */
    private boolean split() { return GlobalConfig.menuView == 2 && cw >= 400; }
    /** Liste: platzsparendere Kacheln (volle Breite, 2 Spalten wenn genug Platz). */
    private int columns() { return split() ? 1 : list() ? (cw >= 440 ? 2 : 1) : cw >= 430 ? 3 : cw >= 270 ? 2 : 1; }
    /**
     * Row and card heights differ, so itemH feeds cardY, maxScroll and the grid hit test alike.
     */
    private int itemH() { return list() ? ROW_H : CARD_H; }
    /**
     * Example with cw = 530 in card view: 3 columns, so (530 - 22 - 14) / 3 = 164 px per card.
     */
    private int cardW() { if (split()) return listW; int cols = columns(); return (cw - 22 - GAP * (cols - 1)) / cols; }
    private int cardX(int index) { return cx + 8 + (index % columns()) * (cardW() + GAP); }
    /**
     * Cards flow row-major. The y position subtracts the rounded tweened scroll, so drawing and
     * hit tests move together.
     */
    private int cardY(int index) { return gridTop + (index / columns()) * (itemH() + GAP) - Math.round(scroll); }
    /**
     * Example: 10 cards in 3 columns gives 4 rows, so the content is 4 * 93 - 7 = 365. With a 252
     * px view the maximum scroll is 113.
     */
    private int maxScroll(int count) {
        int rows = (count + columns() - 1) / columns();
        int content = rows * (itemH() + GAP) - GAP;
        return Math.max(0, content - (gridBottom - gridTop));
    }

    private static final int BACK_W = 26;
    private static final int RESET_W = 88;
    /**
     * The config value is clamped so an out-of-range menuView cannot index past the array.
     */
    private static String viewName() { return VIEW_NAMES[Math.max(0, Math.min(2, GlobalConfig.menuView))]; }
    private static String viewGlyph() { return VIEW_GLYPHS[(Math.max(0, Math.min(2, GlobalConfig.menuView)) + 1) % 3]; }

    // ---- Editor (Liste + Einstellungen rechts) ----------------------------

    /** Oberkante des Einstellungs-Panels rechts. */
    private int paneTop() { return chipsY; }
    private int paneBottom() { return gridBottom; }
    /** Y, ab dem die eingebetteten Einstellungen im Panel beginnen. */
    private int paneSettingsTop() {
        // 68 px covers the 28 px pane header at top + 10 and two description lines from top + 44.
        // Warnings then start at top + 66, the same wy that drawPane uses.
        int top = paneTop() + 68;
        if (focus != null) {
            if (focus.cheat) top += 10;
            if (focus.hint != null && !focus.hint.isEmpty()) top += 10;
        }
        return top;
    }
    /**
     * Example with paneX = 493 and paneW = 307: the on button starts at 736, and the reset button
     * at 736 - 6 - 22 = 708.
     */
    private int paneOnX() { return paneX + paneW - 10 - 54; }
    private int paneResetX() { return paneOnX() - 6 - 22; }

    /** Schnellzugriff = Favoriten, oberhalb der Liste. */
    private void refreshQuick() {
        // The quick row appears only in the split view and only when the frame is at least 290 px
        // tall.
        quick.clear();
        // It takes up to 4 favourites in catalog order, with the same hub rule as filtered() but
        // without the search exception.
        if (split() && ph >= 290) {
            for (Module m : ModuleManager.MODULES) {
                if (m.favorite && !m.planned && !switchedOff(m)
                        && (hub != null ? ModuleManager.inHub(hub, m) : !ModuleManager.isMember(m))) { quick.add(m); if (quick.size() == 4) break; }
            }
        }
        // This overrides the gridTop set in method_25426. It must run whenever favourites change
        // in the split view, or the list overlaps the quick row.
        gridTop = chipsY + CHIPS_H + 8 + (quick.isEmpty() ? 0 : QUICK_H + 8);
    }

    private int quickY() { return chipsY + CHIPS_H + 8; }
    /**
     * Example: listW = 203 gives (203 - 18) / 4 = 46 px per tile, with three 6 px gaps between
     * tiles.
     */
    private int quickW() { int slot = (listW - 3 * 6) / 4; return slot; } // bis zu 4 Kacheln nebeneinander

    /** Index der Schnellzugriff-Kachel unter (mx,my), sonst -1. */
    private int quickAt(double mx, double my) {
        // The x layout here must match drawQuick: tiles start at cx + 8 with a step of quickW + 6.
        if (!split() || quick.isEmpty() || my < quickY() || my >= quickY() + QUICK_H) return -1;
        for (int i = 0; i < quick.size(); i++) {
            int x = cx + 8 + i * (quickW() + 6);
            if (mx >= x && mx < x + quickW()) return i;
        }
        return -1;
    }

    private void drawQuick(class_332 g, int mouseX, int mouseY) {
        int hov = quickAt(mouseX, mouseY);
        int qw = quickW();
        for (int i = 0; i < quick.size(); i++) {
            Module m = quick.get(i);
            int col = ModStyle.color(m);
            int x = cx + 8 + i * (qw + 6), y = quickY();
            // Action modules are always drawn as on, because they have no lasting state.
            boolean on = m.enabled || m.isAction();
            int bg = on ? ModStyle.alpha(col, hov == i ? 0x55 : 0x38) : hov == i ? 0x22FFFFFF : 0x10FFFFFF;
            VexoUI.rrect(g, x, y, qw, QUICK_H, 9, bg);
            if (on || m == focus) VexoUI.rline(g, x, y, qw, QUICK_H, 9, m == focus ? 0x997C5CFF : ModStyle.alpha(col, 0x80));
            item(g, itemFor(m), x + qw / 2f, y + 14, 1f);
            // Name zentriert, bei Bedarf gekürzt
            String name = m.name;
            // The name is drawn at 0.7 scale, so its fit width is in unscaled units. Example: qw =
            // 46 gives 40 / 0.7 ≈ 57.
            int maxW = Math.round((qw - 6) / 0.7f);
            if (VexoUI.tw(field_22793, name) > maxW) name = VexoUI.fit(field_22793, name, maxW);
            float nw = VexoUI.tw(field_22793, name) * 0.7f;
            VexoUI.ts(g, field_22793, name, x + qw / 2f - nw / 2f, y + 26, 0.7f, on ? 0xFFFFFFFF : 0xFFA9A7BC, false);
            // Status als kleiner Farbbalken unten
            VexoUI.rrect(g, x + qw / 2 - 6, y + QUICK_H - 5, 12, 2, 1, m.enabled ? 0xFF3DDC84 : 0x33FFFFFF);
            if (hov == i) hoverNote = m.name + ": Klick = " + (m.isAction() ? "ausführen" : m.enabled ? "ausschalten" : "einschalten")
                + ", Rechtsklick = Einstellungen rechts  ·  Favorit (Stern) = im Schnellzugriff";
        }
    }

    private void buildFocusPanel() {
        // Modules without visible setting cards get no panel, and drawPane shows the empty state
        // instead.
        if (focus == null || !hasSettings(focus)) { focusPanel = null; return; }
        focusPanel = new SettingsPanel(focus, field_22787);
        int top = paneSettingsTop();
        focusPanel.layout(paneX + 8, top, paneW - 16, paneBottom() - top - 8);
    }

    private void setFocus(Module m) {
        // Re-selecting the same module keeps the existing panel and its state.
        if (focus == m) return;
        // A pending key capture in the old panel is cancelled before that panel is replaced.
        if (focusPanel != null && focusPanel.isListening()) focusPanel.cancelListening();
        focus = m; buildFocusPanel();
    }

    private void drawPane(class_332 g, int mouseX, int mouseY) {
        int top = paneTop(), hgt = paneBottom() - top;
        VexoUI.rrect(g, paneX, top, paneW, hgt, 12, 0x0AFFFFFF);
        VexoUI.rline(g, paneX, top, paneW, hgt, 12, 0x14FFFFFF);
        Module m = focus;
        if (m == null) {
            VexoUI.icon(g, field_22793, "\uf013", paneX + paneW / 2f, top + hgt / 2f - 10, 2f, 0xFF6E6C80);
            VexoUI.tc(g, field_22793, "Links ein Modul anklicken", paneX + paneW / 2, top + hgt / 2 + 8, 0xFFB8B6C8);
            return;
        }
        int col = ModStyle.color(m);
        int y0 = top + 10;
        // Kopf: Icon, Name, AN/AUS, Zurücksetzen (nur mit Einstellungen)
        VexoUI.rrect(g, paneX + 10, y0, 28, 28, 8, ModStyle.alpha(col, 0x38));
        item(g, itemFor(m), paneX + 24, y0 + 14, 1f);
        int tx = paneX + 46;
        int right = hasSettings(m) ? paneResetX() : paneOnX();
        VexoUI.tb(g, field_22793, VexoUI.fit(field_22793, m.name, right - tx - 6), tx, y0 + 4, 0xFFFFFFFF);
        VexoUI.small(g, field_22793, nice(m.category.label), tx, y0 + 17, col);
        if (!m.planned) {
            boolean oh = inside(mouseX, mouseY, paneOnX(), y0 + 4, 54, 20);
            // The hub module itself is toggled like a normal module even if it is an action. The
            // click handlers use the same test.
            boolean act = m.isAction() && (hub == null || m != hub);
            int bg = act ? (oh ? 0xFF8C70FF : 0xFF7C5CFF) : (m.enabled ? (oh ? 0xFF8C70FF : 0xFF7C5CFF) : (oh ? 0x30FFFFFF : 0x1CFFFFFF));
            VexoUI.rrect(g, paneOnX(), y0 + 4, 54, 20, 10, bg);
            VexoUI.tbc(g, field_22793, act ? "Los" : (m.enabled ? "AN" : "AUS"), paneOnX() + 27, y0 + 10, 0xFFFFFFFF);
            if (oh) hoverNote = act ? m.name + " jetzt ausführen" : m.name + (m.enabled ? " ausschalten" : " einschalten");
        }
        if (hasSettings(m)) {
            boolean rh = inside(mouseX, mouseY, paneResetX(), y0 + 4, 22, 20);
            VexoUI.rrect(g, paneResetX(), y0 + 4, 22, 20, 10, rh ? 0x30FFFFFF : 0x14FFFFFF);
            VexoUI.icon(g, field_22793, "\uf2ea", paneResetX() + 11, y0 + 14, 0.7f, rh ? 0xFFFFFFFF : 0xFFB4B2C8);
            if (rh) hoverNote = "Alle Einstellungen von " + m.name + " auf Standard zurücksetzen";
        }
        // Beschreibung + Hinweise
        int ty = top + 44;
        // The description wraps to at most 2 lines, which is all the space paneSettingsTop
        // reserves.
        List<String> lines = VexoUI.wrap(field_22793, description(m), paneW - 24, 2);
        for (int i = 0; i < lines.size(); i++) VexoUI.t(g, field_22793, lines.get(i), paneX + 12, ty + i * 10, 0xFFB9B7C9);
        int wy = top + 44 + 22;
        if (m.cheat) { VexoUI.t(g, field_22793, VexoUI.fit(field_22793, "Achtung: Auf manchen Servern als Cheat/Vorteil verboten.", paneW - 24), paneX + 12, wy, 0xFFFF8A4C); wy += 10; }
        if (m.hint != null && !m.hint.isEmpty()) VexoUI.t(g, field_22793, VexoUI.fit(field_22793, m.hint, paneW - 24), paneX + 12, wy, 0xFFFFD25A);
        // Einstellungen direkt im Panel (SettingsPanel embedded)
        if (focusPanel == null) {
            int mid = paneX + paneW / 2;
            int ey = (paneSettingsTop() + paneBottom()) / 2 - 10;
            VexoUI.icon(g, field_22793, "\uf00c", mid, ey, 1.6f, 0xFF6E6C80);
            VexoUI.tc(g, field_22793, "Hier gibt es nichts einzustellen.", mid, ey + 14, 0xFFB8B6C8);
            return;
        }
        focusPanel.render(g, mouseX, mouseY);
        String tip = focusPanel.hoverTip();
        if (!tip.isEmpty()) hoverNote = tip;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---- Rendern ----------------------------------------------------------

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        VexoFrame.drawFrame(g, field_22789, field_22790, px, py, pw, ph, openedNs);
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        hoverNote = "";
        lastMouseX = mouseX; lastMouseY = mouseY;
        long now = System.nanoTime();
        // The frame time is clamped to 0..0.1 s, so a stall or clock jump cannot make the eased
        // values overshoot.
        frameDt = Math.max(0f, Math.min(0.1f, (now - lastNs) / 1_000_000_000f));
        lastNs = now;
        // Scroll ist getweent (gleitet statt zu rucken).
        scroll += (scrollTarget - scroll) * Math.min(1f, frameDt * 16f);
        if (Math.abs(scrollTarget - scroll) < 0.5f) scroll = scrollTarget;

        // Suchfeld-Hintergrund vor den Widgets zeichnen, damit das Textfeld darüber liegt.
        if (selected == null) drawSearchField(g, mouseX, mouseY);

        super.method_25394(g, mouseX, mouseY, delta); // Widgets (Suche)
        String note = VexoFrame.drawSidebar(g, field_22793, px, py, ph, VexoFrame.Nav.MODS, mouseX, mouseY);
        if (!note.isEmpty()) hoverNote = note;
        drawSidebarTools(g, mouseX, mouseY);

        if (selected == null) {
            drawHeader(g, mouseX, mouseY);
            drawChips(g, mouseX, mouseY);
            drawGrid(g, mouseX, mouseY);
            if (split()) { drawQuick(g, mouseX, mouseY); drawPane(g, mouseX, mouseY); }
        } else {
            drawSettingsHeader(g, mouseX, mouseY);
            panel.render(g, mouseX, mouseY);
            String tipText = panel.hoverTip();
            if (!tipText.isEmpty()) hoverNote = tipText;
        }
        // The profiles panel is drawn after the grid so it overlays the cards.
        if (profilesOpen && selected == null) drawProfiles(g, mouseX, mouseY);
        drawFooter(g);
    }

    // ---- Module-Icons: echte Minecraft-Items ------------------------------

    private static class_1799 stack(class_1792 item) {
        // One stack per item is reused for every module and frame.
        return STACKS.computeIfAbsent(item, class_1799::new);
    }

    private void item(class_332 g, class_1792 item, float mx, float my, float scale) {
        Matrix3x2fStack m = g.method_51448();
        m.pushMatrix();
        // Offsetting by 8 * scale (half of a 16 px item) makes (mx, my) the item's centre.
        m.translate(mx - 8f * scale, my - 8f * scale);
        m.scale(scale, scale);
        g.method_51427(stack(item), 0, 0);
        m.popMatrix();
    }

    private void drawSidebarTools(class_332 g, int mouseX, int mouseY) {
        // These rectangles must match the hit tests in method_25402 at px + 34 and py + ph - 28.
        int x = px + 7, by = py + ph - 28;
        boolean qh = inside(mouseX, mouseY, x, by, 22, 22);
        VexoUI.rrect(g, x, by, 22, 22, 7, qh ? 0x26FFFFFF : 0x12FFFFFF);
        VexoUI.tbc(g, field_22793, "?", x + 11, by + 7, 0xFFFFFFFF);
        if (qh) hoverNote = "Klick auf eine Karte = an/aus, Zahnrad oder Rechtsklick = Einstellungen, Stern = Favorit.";
        // Ansicht umschalten: kleiner Button neben "?" (Icon der NÄCHSTEN Ansicht).
        int vx = px + 34;
        boolean vh = inside(mouseX, mouseY, vx, by, 22, 22);
        VexoUI.rrect(g, vx, by, 22, 22, 7, vh ? 0x26FFFFFF : 0x12FFFFFF);
        VexoUI.icon(g, field_22793, viewGlyph(), vx + 11, by + 11, 0.80f, 0xFFFFFFFF);
        if (vh) hoverNote = "Ansicht: " + viewName() + " (Klick zum Umschalten).";
    }

    private void drawSearchField(class_332 g, int mouseX, int mouseY) {
        boolean focus = search != null && search.method_25370();
        boolean hover = inside(mouseX, mouseY, searchX, py + 9, searchW, 22);
        if (focus) VexoUI.shadow(g, searchX, py + 9, searchW, 22, 4, 70);
        VexoUI.rrect(g, searchX, py + 9, searchW, 22, 11, focus ? 0x26FFFFFF : (hover ? 0x1CFFFFFF : 0x12FFFFFF));
        VexoUI.rline(g, searchX, py + 9, searchW, 22, 11, focus ? 0xCC7C5CFF : 0x14FFFFFF);
        VexoUI.icon(g, field_22793, "\uf002", searchX + 10, py + 20, 0.85f, focus ? 0xFFFFFFFF : 0xFF8E8CA2);
    }

    private void drawHeader(class_332 g, int mouseX, int mouseY) {
        String title = hub != null ? hub.name : "Mods";
        VexoUI.ts(g, field_22793, title, cx + 8, py + 12, 1.4f, 0xFFFFFFFF, true);
        // The title is drawn bold at 1.4 scale, so its width is measured with twb and scaled the
        // same way.
        int tx = cx + 8 + Math.round(VexoUI.twb(field_22793, title) * 1.4f) + 8;
        int[] cnt = counts();
        VexoUI.chip(g, field_22793, tx, py + 15, cnt[0] + " / " + cnt[1] + " aktiv", 0x267C5CFF, 0xFFB9A8FF);
        iconButton(g, mouseX, mouseY, profX, "\uf1de", profilesOpen, "Profile: Module + Einstellungen als Set speichern und laden (z. B. PvP, Bauen)");
        iconButton(g, mouseX, mouseY, sortX, "\uf0e7", GlobalConfig.sortActiveFirst, "Aktive Module zuerst anzeigen: " + (GlobalConfig.sortActiveFirst ? "AN" : "AUS"));
        iconButton(g, mouseX, mouseY, viewX, viewGlyph(), false, "Ansicht: " + viewName() + " (Klick zum Umschalten)");
    }

    /** Kleiner 22x22-Icon-Button im Header. */
    private void iconButton(class_332 g, int mouseX, int mouseY, int x, String glyph, boolean on, String note) {
        // All header buttons are 22x22 at py + 9, the same rectangles the click handler tests.
        boolean h = inside(mouseX, mouseY, x, py + 9, 22, 22);
        VexoUI.rrect(g, x, py + 9, 22, 22, 11, on ? 0x447C5CFF : h ? 0x26FFFFFF : 0x12FFFFFF);
        VexoUI.icon(g, field_22793, glyph, x + 11, py + 20, 0.80f, (on || h) ? 0xFFFFFFFF : 0xFFB4B2C8);
        if (h) hoverNote = note;
    }

    /** [aktiv, verfügbar] — ohne geplante Module und außerhalb eines Hubs ohne Hub-Mitglieder. */
    private int[] counts() {
        int active = 0, available = 0;
        List<Module> all = ModuleManager.MODULES;
        for (int i = 0; i < all.size(); i++) {
            Module m = all.get(i);
            if (!m.shown() || m.planned) continue;
            // Same hub rule as filtered(), but without the search exception, so the header count
            // ignores the query.
            if (hub != null ? !ModuleManager.inHub(hub, m) : ModuleManager.isMember(m)) continue;
            available++; if (m.enabled) active++;
        }
        return new int[]{active, available};
    }

    private void drawChips(class_332 g, int mouseX, int mouseY) {
        // Rebuilding every frame keeps the counts current after toggles. It also recomputes chipX
        // and chipW.
        initChips(); // Zahlen mitziehen
        int left = cx + 8, right = chipsRight();
        // chipScroll is clamped to [0, content - visible]. Example: 500 px of chips in a 200 px
        // strip allows 0..300.
        chipScroll = Math.max(0, Math.min(Math.max(0, chipsContent() - (right - left)), chipScroll));
        // The scissor hides chips that are scrolled outside the strip.
        g.method_44379(left, chipsY - 1, right, chipsY + CHIPS_H + 1);
        for (int i = 0; i < chipLabels.length; i++) {
            int x = chipX[i] - chipScroll;
            Category c = i >= 3 ? Category.values()[i - 3] : null;
            int col = i == 1 ? 0xFFFFC83D : i == 2 ? 0xFF3DDC84 : ModStyle.color(c);
            String glyph = i == 1 ? "\uf005" : i == 2 ? "\uf00c" : ModStyle.glyph(c);
            // The hover test stops at the strip's right edge, because the chip part beyond it is
            // clipped away.
            boolean act = i == tab, hover = inside(mouseX, mouseY, x, chipsY, chipW[i], CHIPS_H) && mouseX < right;
            if (act) {
                VexoUI.rrect(g, x - 1, chipsY - 1, chipW[i] + 2, CHIPS_H + 2, 10, 0x288B6CFF); // feiner Innen-Glow
                VexoUI.rrect(g, x, chipsY, chipW[i], CHIPS_H, 9, 0xFF7C5CFF);
                VexoUI.vgrad(g, x + 2, chipsY + 1, chipW[i] - 4, CHIPS_H / 2, 0x30FFFFFF, 0x00FFFFFF); // Glas-Glanz
            } else VexoUI.rrect(g, x, chipsY, chipW[i], CHIPS_H, 9, hover ? 0x1EFFFFFF : 0x0EFFFFFF);
            VexoUI.icon(g, field_22793, glyph, x + 11, chipsY + CHIPS_H / 2f + 0.5f, 0.65f,
                act ? 0xFFFFFFFF : (hover ? col : VexoUI.lerp(0xFF8E8CA2, col, 0.6f)));
            VexoUI.t(g, field_22793, chipLabels[i], x + 19, chipsY + 5, act ? 0xFFFFFFFF : hover ? 0xFFE0E0E8 : 0xFFA9A7BC);
        }
        g.method_44380();
        // The fade strip is drawn only while more chips lie to the right. It is 12 px wide, with
        // alpha rising 22 per column up to 255.
        if (chipsContent() - chipScroll > right - left)
            for (int i = 0; i < 12; i++)
                g.method_25294(right - 12 + i, chipsY, right - 11 + i, chipsY + CHIPS_H, Math.min(255, i * 22) << 24 | 0x111019);
    }

    // ---- Einstellungs-Ansicht ---------------------------------------------

    private int resetX() { return px + pw - 12 - RESET_W; }
    private int onX() { return resetX() - 6 - 56; }
    private int backX() { return cx + 8; }
    /** Breite der Brotkrume "← Mods". */
    private int crumbW() { return 22 + VexoUI.tw(field_22793, "Mods"); }

    private void drawSettingsHeader(class_332 g, int mouseX, int mouseY) {
        Module m = selected;
        // Brotkrume "← Mods /" führt zurück zur Übersicht
        boolean bh = inside(mouseX, mouseY, backX(), py + 9, crumbW(), 22);
        if (bh) {
            VexoUI.rrect(g, backX() - 4, py + 9, crumbW() + 4, 22, 8, 0x14FFFFFF);
            hoverNote = "Zurück zur Übersicht";
        }
        VexoUI.icon(g, field_22793, "\uf060", backX() + 5, py + 20, 0.8f, bh ? 0xFFFFFFFF : 0xFF8E8CA2);
        VexoUI.t(g, field_22793, "Mods", backX() + 14, py + 16, bh ? 0xFFFFFFFF : 0xFF8E8CA2);
        VexoUI.t(g, field_22793, "/", backX() + crumbW() + 2, py + 16, 0xFF5A5870);

        int col = ModStyle.color(m);
        int ix = backX() + crumbW() + 12;
        VexoUI.rrect(g, ix, py + 8, 24, 24, 7, ModStyle.alpha(col, 0x38));
        item(g, itemFor(m), ix + 12, py + 20, 0.85f);

        int titleX = ix + 24 + 8;
        // titleW shrinks with onX, so the name and subtitle are fitted instead of running under
        // the buttons.
        int titleW = onX() - titleX - 10; // passt sich der Breite an → Name/Beschreibung sind nie weg
        VexoUI.tb(g, field_22793, VexoUI.fit(field_22793, m.name, titleW), titleX, py + 9, 0xFFFFFFFF);
        // The subtitle is drawn at 0.8 scale, so its width limit is divided by 0.8.
        VexoUI.small(g, field_22793, VexoUI.fit(field_22793, nice(m.category.label) + " · " + shortDescription(m), Math.round(titleW / 0.8f)),
            titleX, py + 22, 0xFF8E8CA2);
        if (inside(mouseX, mouseY, titleX, py + 20, titleW, 10)) hoverNote = description(m);

        if (!m.planned) {
            boolean oh = inside(mouseX, mouseY, onX(), py + 9, 56, 22);
            VexoUI.rrect(g, onX(), py + 9, 56, 22, 8, m.enabled ? (oh ? 0xFF8C70FF : 0xFF7C5CFF) : (oh ? 0x30FFFFFF : 0x1CFFFFFF));
            VexoUI.tbc(g, field_22793, m.enabled ? "AN" : "AUS", onX() + 28, py + 16, 0xFFFFFFFF);
        }
        boolean rh = inside(mouseX, mouseY, resetX(), py + 9, RESET_W, 22);
        VexoUI.button(g, field_22793, resetX(), py + 9, RESET_W, 22, "Zurücksetzen", "\uf2ea", rh, false, true);
        if (rh) hoverNote = "Alle Einstellungen dieses Moduls auf Standard";

        g.method_25294(cx + 8, py + HEADER_H, px + pw - 10, py + HEADER_H + 1, 0x10FFFFFF);

        int wy = py + HEADER_H + 4;
        if (m.cheat) { VexoUI.t(g, field_22793, VexoUI.fit(field_22793, "Achtung: Auf manchen Servern als Cheat/Vorteil verboten.", cw - 24), cx + 10, wy, 0xFFFF8A4C); wy += 10; }
        if (m.hint != null && !m.hint.isEmpty()) VexoUI.t(g, field_22793, VexoUI.fit(field_22793, m.hint, cw - 24), cx + 10, wy, 0xFFFFD25A);
    }

    // ---- Karten-Raster ----------------------------------------------------

    private void drawGrid(class_332 g, int mouseX, int mouseY) {
        List<Module> list = filtered();
        int max = maxScroll(list.size());
        // Both the target and the current scroll are clamped, so a shrinking list cannot leave the
        // view scrolled past its end.
        scrollTarget = Math.max(0, Math.min(scrollTarget, max));
        scroll = Math.max(0, Math.min(scroll, max));

        if (list.isEmpty()) {
            int mid = cx + cw / 2, ey = gridTop + 30;
            VexoUI.icon(g, field_22793, tab == 1 ? "\uf005" : "\uf002", mid, ey, 2f, 0xFF6E6C80);
            VexoUI.tbc(g, field_22793, tab == 1 ? "Noch keine Favoriten" : tab == 2 ? "Noch nichts eingeschaltet" : "Keine Module gefunden", mid, ey + 16, 0xFFD0D0E4);
            VexoUI.tc(g, field_22793, tab == 1 ? "Klicke den Stern auf einer Karte" : tab == 2 ? "Unter „Alle“ eine Karte anklicken = einschalten" : "Probiere einen anderen Suchbegriff", mid, ey + 29, 0xFFB8B6C8);
            return;
        }
        // In the split view the clip ends before the pane, so list rows never draw into it.
        g.method_44379(cx + 2, gridTop - 2, split() ? paneX - 2 : px + pw - 2, gridBottom + 2);
        // This keeps the parts of a card that lie outside the clipped list area from reacting to
        // hover.
        boolean mouseInGrid = inside(mouseX, mouseY, cx, gridTop, split() ? listW + 10 : cw, gridBottom - gridTop);
        // open runs from 0 to 1 over the first 350 ms after the screen opens.
        float open = Math.min(1f, (System.nanoTime() - openedNs) / 350_000_000f);
        for (int i = 0; i < list.size(); i++) {
            Module m = list.get(i);
            int x = cardX(i), y = cardY(i), w = cardW(), h = itemH();
            // Cards outside the visible band, with a 2 px margin matching the scissor, are
            // skipped.
            if (y + h < gridTop - 2 || y > gridBottom + 2) continue;
            // Einblend-Welle: Karten gleiten der Reihe nach hoch
            float appear = Math.max(0f, Math.min(1f, open * 3f - (i / columns()) * 0.25f));
            y += Math.round((1f - appear) * 8f);
            boolean hover = mouseInGrid && inside(mouseX, mouseY, x, y, w, h);
            // The enabled value starts at the module's current state, so the first frame does not
            // animate a switch.
            float[] state = anim.computeIfAbsent(m, k -> new float[]{k.enabled ? 1 : 0, 0});
            // Example at 60 fps: the factor is 0.0167 * 14 ≈ 0.23 of the remaining distance per
            // frame.
            float ease = Math.min(1f, frameDt * 14f);
            state[0] += ((m.enabled ? 1f : 0f) - state[0]) * ease;
            state[1] += ((hover && !m.planned ? 1f : 0f) - state[1]) * ease;
            if (list()) drawRow(g, m, x, y, w, h, state, hover, mouseX, mouseY);
            else drawCard(g, m, x, y, w, h, state, hover, mouseX, mouseY);
            // In the split view a click selects the module instead of toggling it, so the generic
            // note is rewritten.
            if (hover) { hoverFor(m); if (split() && !m.planned && hoverNote.startsWith(m.name + ": Klick"))
                hoverNote = m.name + ": Klick = Einstellungen rechts, Schalter = " + (m.isAction() ? "ausführen" : "an/aus"); }
        }
        g.method_44380();
        if (max > 0) {
            // Example: trackH = 252 and max = 113 give content = 365 and barH = 252 * 252 / 365 =
            // 173, with a minimum of 18.
            int trackH = gridBottom - gridTop, content = trackH + max, barH = Math.max(18, trackH * trackH / content);
            int barY = gridTop + Math.round((trackH - barH) * scroll / max), sx = split() ? paneX - 7 : px + pw - 7;
            VexoUI.rrect(g, sx, gridTop, 3, trackH, 1, 0x0EFFFFFF);
            VexoUI.rrect(g, sx, barY, 3, barH, 1, 0x60FFFFFF);
        }
    }

    private void hoverFor(Module m) {
        Products.Rule lr = Products.rule(m.id);
        if (lr != null && !lr.allowed()) hoverNote = m.name + " gesperrt: " + Products.lockText(lr);
        else if (m.cheat) hoverNote = m.name + ": kann auf Servern als Cheat gelten.";
        else if (m.planned) hoverNote = m.name + ": kommt bald.";
        else hoverNote = m.isAction()
            ? m.name + ": Klick = jetzt ausführen" + (hasSettings(m) ? ", Zahnrad = Einstellungen" : "")
            : m.name + ": Klick = an/aus" + (hasSettings(m) ? ", Zahnrad oder Rechtsklick = Einstellungen" : "");
    }

    private void drawCard(class_332 g, Module m, int x, int y, int w, int h, float[] state, boolean hover, int mouseX, int mouseY) {
        ModStyle.color(m);
        Products.Rule lock = Products.rule(m.id);
        boolean locked = lock != null && !lock.allowed();
        // Grundfarbe: heller bei Hover, Akzent wenn aktiv
        int fill = m.planned ? CARD_PLANNED : VexoUI.lerp(VexoUI.lerp(CARD, CARD_HOVER, state[1]), CARD_ON, state[0] * 0.8f);
        // Values below 0.02 are treated as idle, so nearly finished animations stop drawing
        // shadows and glows.
        if (state[1] > 0.02f) VexoUI.shadow(g, x, y, w, h, 5, Math.round(70 * state[1])); // weich aufschwebend
        if (state[0] > 0.02f && !m.planned) {
            VexoUI.rline(g, x - 2, y - 2, w + 4, h + 4, R + 2, ModStyle.alpha(0xFF8B6CFF, Math.round(48 * state[0])));
            VexoUI.rline(g, x - 1, y - 1, w + 2, h + 2, R + 1, ModStyle.alpha(0xFF8B6CFF, Math.round(85 * state[0])));
        }
        // The opaque base goes first so the translucent fill does not show the frame behind it.
        VexoUI.rrect(g, x, y, w, h, R, 0xFF1A1823); // opaker Kissen – kein Dunst dahinter
        VexoUI.rrect(g, x, y, w, h, R, fill);
        int edge = state[0] > 0.02f && !m.planned ? VexoUI.lerp(0x26FFFFFF, 0xA0A78BFA, state[0]) : 0x1CFFFFFF;
        VexoUI.rline(g, x, y, w, h, R, VexoUI.lerp(edge, 0x887C5CFF, state[1] * 0.5f));

        int tile = 22;
        VexoUI.rrect(g, x + 9, y + 10, tile, tile, 7, m.planned ? 0x10FFFFFF : VexoUI.lerp(0x18FFFFFF, 0x668B6CFF, state[0]));
        item(g, itemFor(m), x + 9 + tile / 2f, y + 10 + tile / 2f, 0.8f);

        int tx = x + 9 + tile + 8;
        int rightPad = 22; // Status-Slot rechts
        String name = VexoUI.fit(field_22793, m.name, w - (tx - x) - rightPad);
        VexoUI.tb(g, field_22793, name, tx, y + 12, m.planned ? 0xFF8E8CA2 : 0xFFFFFFFF);

        // Kategorie + optionales NEU-Badge
        VexoUI.small(g, field_22793, nice(m.category.label), tx, y + 25, m.planned ? 0xFF6E6C80 : 0xFF8E8CA2);
        if (isNew(m) && !m.planned) {
            int nx = tx + Math.round(VexoUI.tw(field_22793, nice(m.category.label)) * 0.8f) + 5;
            VexoUI.rrect(g, nx, y + 24, 22, 9, 4, 0x33FFC83D);
            VexoUI.ts(g, field_22793, "NEU", nx + 4, y + 25, 0.7f, NEW_COLOR, true);
        }
        // Favorit/Cheat rechts oben, nur bei Bedarf (Platz für die Beschreibung!)
        if (!m.planned && (m.favorite || hover)) {
            boolean sh = hover && inside(mouseX, mouseY, x + w - 20, y + 6, 16, 16);
            VexoUI.icon(g, field_22793, "\uf005", x + w - 12, y + 14, 0.7f, m.favorite ? NEW_COLOR : (sh ? 0xFFFFFFFF : 0xFF6E6C80));
        }
        if (m.cheat && !m.planned) VexoUI.icon(g, field_22793, "\uf071", x + w - 12, y + 30, 0.7f, 0xFFFF8A4C);

        // Beschreibung (bis 2 Zeilen, voll ausgenutzte Breite)
        List<String> lines = descLines(m, Math.round((w - 18) / 0.8f));
        for (int i = 0; i < lines.size(); i++)
            VexoUI.small(g, field_22793, lines.get(i), x + 9, y + 44 + i * 9, m.planned ? 0xFF6E6C80 : VexoUI.lerp(0xFF8E8CA2, 0xFFC8C6D8, state[1]));

        // Untere Leiste: großer An/Aus-Schalter + Zahnrad
        int by = y + h - BAR_H - 5;
        int bx = x + 5, bw = w - 10;
        boolean gear = hasSettings(m) && !m.planned;
        int gearW = gear ? 20 : 0;
        // The main bar gives up 24 px (a 20 px gear plus a 4 px gap) when the module has settings.
        int mainW = bw - (gear ? gearW + 4 : 0);
        boolean barHover = hover && inside(mouseX, mouseY, bx, by, mainW, BAR_H);
        String label; int barFill; int textCol = 0xFFFFFFFF;
        if (m.planned) { label = "BALD"; barFill = 0x0CFFFFFF; textCol = 0xFF8E8CA2; }
        else if (locked) {
            // A "plus" lock is labelled and coloured differently from any other lock.
            label = "plus".equals(lock.lock()) ? "VEXO+" : "GESPERRT";
            barFill = "plus".equals(lock.lock()) ? 0x40FFC83D : 0x20FFFFFF;
            textCol = "plus".equals(lock.lock()) ? 0xFFFFC83D : 0xFFC8C8D0;
        } else if (m.isAction()) {
            label = m == ModuleManager.GRAPHICS ? "ÖFFNEN" : "AUSFÜHREN";
            barFill = barHover ? 0x40FFFFFF : 0x26FFFFFF;
        } else {
            // Schalter-Leiste: An/Aus-Text + Kippschalter rechts
            barFill = barHover ? 0x14FFFFFF : 0x08FFFFFF;
            VexoUI.rrect(g, bx, by, mainW, BAR_H, 6, barFill);
            VexoUI.ts(g, field_22793, m.enabled ? "An" : "Aus", bx + 7, by + 7, 0.8f,
                VexoUI.lerp(0xFF8E8CA2, 0xFFFFFFFF, state[0]), true);
            // The knob moves 10 px inside the 22 px track: it sits at sx + 2 when off and sx + 12
            // when on.
            int sw = 22, sh = 12, sx = bx + mainW - sw - 6, sy = by + (BAR_H - sh) / 2;
            VexoUI.rrect(g, sx, sy, sw, sh, 6, VexoUI.lerp(barHover ? 0x50FFFFFF : 0x38FFFFFF, 0xFF8B6CFF, state[0]));
            VexoUI.rrect(g, sx + 2 + Math.round(10 * state[0]), sy + 2, 8, 8, 4, 0xFFFFFFFF);
            label = null;
        }
        // A null label means the toggle bar is already drawn, so the centred label below is
        // skipped.
        if (label == null) { // kompakte Schalter-Leiste (nur Zahnrad daneben nötig)
            if (gear) { int gx0 = bx + bw - gearW; boolean gh0 = hover && inside(mouseX, mouseY, gx0, by, gearW, BAR_H);
                VexoUI.rrect(g, gx0, by, gearW, BAR_H, 6, gh0 ? 0x30FFFFFF : 0x0CFFFFFF);
                VexoUI.icon(g, field_22793, "\uf013", gx0 + gearW / 2f, by + BAR_H / 2f, 0.7f, gh0 ? 0xFFFFFFFF : 0xFFB4B2C8); }
            return;
        }
        VexoUI.rrect(g, bx, by, mainW, BAR_H, 6, barFill);
        // Label mittig, Schloss-Icon bei gesperrt, Play-Icon bei Aktionen
        int lw = Math.round(VexoUI.twb(field_22793, label) * 0.8f);
        int lx = bx + (mainW - lw) / 2;
        if (locked && !m.planned) { VexoUI.icon(g, field_22793, "\uf023", lx - 7, by + BAR_H / 2f, 0.7f, textCol); lx += 3; }
        else if (m.isAction() && !m.planned) { VexoUI.icon(g, field_22793, "\uf04b", lx - 7, by + BAR_H / 2f, 0.7f, textCol); lx += 3; }
        VexoUI.ts(g, field_22793, label, lx, by + 7, 0.8f, textCol, true);
        if (gear) { int gx = bx + bw - gearW; boolean gh = hover && inside(mouseX, mouseY, gx, by, gearW, BAR_H);
            VexoUI.rrect(g, gx, by, gearW, BAR_H, 6, gh ? 0x30FFFFFF : 0x14FFFFFF);
            VexoUI.icon(g, field_22793, "\uf013", gx + gearW / 2f, by + BAR_H / 2f, 0.7f, gh ? 0xFFFFFFFF : 0xFFB4B2C8); }
    }

    private void drawRow(class_332 g, Module m, int x, int y, int w, int h, float[] state, boolean hover, int mouseX, int mouseY) {
        int col = ModStyle.color(m);
        Products.Rule lock = Products.rule(m.id);
        boolean locked = lock != null && !lock.allowed();
        int fill = m.planned ? CARD_PLANNED
            : VexoUI.lerp(VexoUI.lerp(CARD, CARD_HOVER, state[1]), CARD_ON, state[0] * 0.8f);
        VexoUI.rrect(g, x, y, w, h, R, 0xFF1A1823);
        VexoUI.rrect(g, x, y, w, h, R, fill);
        if (state[0] > 0.02f && !m.planned) // farbiger Rand, solange aktiv
            VexoUI.rline(g, x, y, w, h, R, ModStyle.alpha(col, Math.round(64 * state[0])));
        if (split() && m == focus) VexoUI.rline(g, x, y, w, h, R, 0x997C5CFF); // gewähltes Modul
        if (state[0] > 0.05f && !m.planned)
            VexoUI.rrect(g, x + 1, y + 8, 3, h - 16, 1, ModStyle.alpha(col, Math.round(224 * state[0])));

        int tile = 21;
        VexoUI.rrect(g, x + 8, y + 7, tile, tile, 7, m.planned ? 0x10FFFFFF : ModStyle.alpha(col, 42 + Math.round(34 * state[0])));
        item(g, itemFor(m), x + 8 + tile / 2f, y + 7 + tile / 2f, 0.75f);

        int tx = x + 8 + tile + 7;
        int right = 70;
        VexoUI.tb(g, field_22793, VexoUI.fit(field_22793, m.name, w - (tx - x) - right), tx, y + 7, m.planned ? 0xFF8E8CA2 : 0xFFFFFFFF);
        // Trefferzeile: greift die Suche über die Unter-Einstellungen, ZEIGEN wir worüber
        String hitSetting = (!query.isEmpty() && !m.name.toLowerCase().contains(query)) ? settingHit(m) : null;
        if (hitSetting != null) VexoUI.small(g, field_22793, VexoUI.fit(field_22793, "↳ " + hitSetting, Math.round((w - (tx - x) - right) / 0.8f)), tx, y + 20, 0xFFB9A8FF);
        else VexoUI.small(g, field_22793, VexoUI.fit(field_22793, shortDescription(m), Math.round((w - (tx - x) - right) / 0.8f)), tx, y + 20, m.planned ? 0xFF6E6C80 : VexoUI.lerp(0xFF8E8CA2, 0xFFC8C6D8, state[1]));

        if (m.planned) { VexoUI.chip(g, field_22793, x + w - 44, y + 12, "BALD", 0x14FFFFFF, 0xFF8E8CA2); return; }
        // The right-side icons are placed 20, 48 and 66 px from the right edge. The click handler
        // tests the zones 40, 58 and 74 px from the right edge.
        if (locked) VexoUI.icon(g, field_22793, "\uf023", x + w - 20, y + h / 2f, 0.75f, "plus".equals(lock.lock()) ? 0xFFFFC83D : 0xFFC8C8D0);
        else if (m.isAction()) VexoUI.icon(g, field_22793, "\uf04b", x + w - 20, y + h / 2f, 0.75f, hover ? 0xFFFFFFFF : 0xFFC8C8D4);
        else VexoUI.pill(g, x + w - 36, y + (h - 14) / 2, 28, 14, state[0], 0xFF27C26C);
        if (hasSettings(m)) {
            boolean gh = hover && inside(mouseX, mouseY, x + w - 58, y + 8, 20, 20);
            VexoUI.icon(g, field_22793, "\uf013", x + w - 48, y + h / 2f, 0.7f, gh ? 0xFFFFFFFF : 0xFF8E8CA2);
        }
        if (m.favorite || hover) VexoUI.icon(g, field_22793, "\uf005", x + w - 66, y + h / 2f, 0.75f, m.favorite ? 0xFFFFC83D : 0xFF6E6C80);
    }

    /** Passendes Item pro Modul (sonst ein Standard-Item). */
    private static class_1792 itemFor(Module m) {
        // Modules are matched by identity, and any module not listed gets the fallback item at the
        // end. Several modules share the same item.
        if (m == ModuleManager.REDSTONE_TOOLTIP) return class_1802.field_8725;
        if (m == ModuleManager.SHULKER_TOOLTIP) return class_1802.field_8545;
        if (m == ModuleManager.INVENTORY) return class_1802.field_8106;
        if (m == ModuleManager.FULLBRIGHT) return class_1802.field_16539;
        if (m == ModuleManager.ZOOM) return class_1802.field_27070;
        if (m == ModuleManager.NO_EFFECTS) return class_1802.field_8280;
        if (m == ModuleManager.SKIN_TOTEM) return class_1802.field_8288;
        if (m == ModuleManager.VILLAGER_INFO) return class_1802.field_8687;
        if (m == ModuleManager.AUTOFINDER) return class_1802.field_8239;
        if (m == ModuleManager.TRADE_FINDER) return class_1802.field_8598;
        if (m == ModuleManager.MUSIC) return class_1802.field_8565;
        if (m == ModuleManager.TARGET_INFO) return class_1802.field_8537;
        if (m == ModuleManager.SERVER_INFO) return class_1802.field_8530;
        if (m == ModuleManager.BOW_CHARGE) return class_1802.field_8102;
        if (m == ModuleManager.DARK_MODE) return class_1802.field_8410;
        if (m == ModuleManager.HIT_FX) return class_1802.field_22022;
        if (m == ModuleManager.INV_HUD) return class_1802.field_8106;
        if (m == ModuleManager.PICKUPS) return class_1802.field_8836;
        if (m == ModuleManager.FARM_COUNTER) return class_1802.field_8861;
        if (m == ModuleManager.DEATH_INFO) return class_1802.field_8398;
        if (m == ModuleManager.MOB_AUDIO) return class_1802.field_8643;
        if (m == ModuleManager.WEATHER_TIME) return class_1802.field_17525;
        if (m == ModuleManager.NAMETAG_PLUS) return class_1802.field_8448;
        if (m == ModuleManager.AUTO_RECONNECT) return class_1802.field_8619;
        if (m == ModuleManager.CHAT_TABS) return class_1802.field_8529;
        if (m == ModuleManager.BUILD_HELPER) return class_1802.field_8810;
        if (m == ModuleManager.CLIPS) return class_1802.field_27070;
        if (m == ModuleManager.GRAPHICS) return class_1802.field_8892;
        if (m == ModuleManager.TWITCH) return class_1802.field_27063;
        if (m == ModuleManager.FREELOOK) return class_1802.field_8634;
        if (m == ModuleManager.FREECAM) return class_1802.field_8449;
        if (m == ModuleManager.TOOLS) return class_1802.field_8377;
        if (m == ModuleManager.AUTO_TOTEM) return class_1802.field_8288;
        if (m == ModuleManager.ARMOR) return class_1802.field_8058;
        if (m == ModuleManager.BETTER_F3) return class_1802.field_8251;
        if (m == ModuleManager.KEYSTROKES) return class_1802.field_8781;
        if (m == ModuleManager.CPS) return class_1802.field_8557;
        if (m == ModuleManager.POTIONS) return class_1802.field_8574;
        if (m == ModuleManager.TOGGLE_SPRINT) return class_1802.field_8370;
        if (m == ModuleManager.AUTO_CLICKER) return class_1802.field_8802;
        if (m == ModuleManager.CUSTOM_CROSSHAIR) return class_1802.field_8102;
        if (m == ModuleManager.EMOTES) return class_1802.field_8643;
        if (m == ModuleManager.SKIN_LAYERS_3D) return class_1802.field_8575;
        if (m == ModuleManager.SCHEMATICS) return class_1802.field_20390;
        if (m == ModuleManager.VOICE) return class_1802.field_39057;
        if (m == ModuleManager.MINIMAP) return class_1802.field_8204;
        if (m == ModuleManager.COMPASS) return class_1802.field_8251;
        if (m == ModuleManager.ITEM_COUNTER) return class_1802.field_8107;
        if (m == ModuleManager.COMBO) return class_1802.field_8371;
        if (m == ModuleManager.AUTO_GG) return class_1802.field_17534;
        if (m == ModuleManager.HUD_CLEAN) return class_1802.field_42716;
        if (m == ModuleManager.WAYPOINTS) return class_1802.field_38747;
        if (m == ModuleManager.CHAT) return class_1802.field_8674;
        if (m == ModuleManager.ELYTRA) return class_1802.field_8833;
        return class_1802.field_8407;
    }

    /** Module mit NEU-Badge. */
    private static boolean isNew(Module m) {
        // Matched by identity; only these modules get the NEU badge.
        return m == ModuleManager.MOB_AUDIO || m == ModuleManager.PICKUPS || m == ModuleManager.FARM_COUNTER
            || m == ModuleManager.DEATH_INFO || m == ModuleManager.AUTO_RECONNECT || m == ModuleManager.CHAT_TABS
            || m == ModuleManager.BUILD_HELPER || m == ModuleManager.CLIPS || m == ModuleManager.HIT_FX
            || m == ModuleManager.INV_HUD || m == ModuleManager.WEATHER_TIME || m == ModuleManager.NAMETAG_PLUS
            || m == ModuleManager.DARK_MODE || m == ModuleManager.SERVER_INFO || m == ModuleManager.BOW_CHARGE
            || m == ModuleManager.TWITCH || m == ModuleManager.GRAPHICS
            || m == ModuleManager.TARGET_INFO || m == ModuleManager.VILLAGER_INFO || m == ModuleManager.AUTOFINDER
            || m == ModuleManager.TRADE_FINDER || m == ModuleManager.MUSIC || m == ModuleManager.SKIN_TOTEM
            || m == ModuleManager.FREELOOK;
    }

    private final Map<Module, List<String>> descCache = new IdentityHashMap<>();
    private int descWidth = -1;
    /** Umbrochene Kurzbeschreibung, je Breite gecacht; andere Breite = Cache leeren. */
    private List<String> descLines(Module m, int width) {
        // The cache holds one width at a time. All cards in a pass share one width, so it is
        // cleared only when the layout or view changes.
        if (width != descWidth) { descCache.clear(); descWidth = width; }
        return descCache.computeIfAbsent(m, k -> VexoUI.wrap(field_22793, shortDescription(k), width, 2));
    }

    private static boolean hasSettings(Module m) {
        // Only visible setting cards count here. Module-level settings alone do not show a gear or
        // a pane panel.
        return !m.visibleCards().isEmpty();
    }

    // ---- Fuß --------------------------------------------------------------

    private void drawFooter(class_332 g) {
        int y = py + ph - FOOTER_H + 7;
        // Rechts: Freunde-Leiste
        int fx = VexoFrame.drawFriendsOnline(g, field_22793, px + pw - 12, y, lastMouseX, lastMouseY);
        // The hover note wins over the view-specific default hint.
        String left = !hoverNote.isEmpty() ? hoverNote
            : selected == null ? (split() ? "Modul anklicken = Einstellungen rechts  ·  Schalter = an/aus  ·  Stern = Favorit"
            : "Karte anklicken = an/aus  ·  Zahnrad oder Rechtsklick = Einstellungen  ·  Stern = Favorit")
            : "Änderungen gelten sofort  ·  Esc oder ‹ = zurück zur Übersicht";
        VexoUI.t(g, field_22793, VexoUI.fit(field_22793, left, fx - 14 - (cx + 8)), cx + 8, y,
            hoverNote.isEmpty() ? 0xFF8A879E : 0xFFD0D0DC);
    }

    // ---- Eingabe ----------------------------------------------------------

    @Override public void method_25393() {
        super.method_25393();
        if (panel != null) panel.tick();
        // The embedded panel ticks only while the overview is shown.
        if (focusPanel != null && selected == null) focusPanel.tick();
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        int button = click.method_74245();
        // Profil-Panel hat Vorrang
        if (profilesOpen && selected == null) {
            // Only left clicks reach the panel. Any other click outside the profile button closes
            // the panel and is consumed. A click on the button falls through to the toggle below.
            if (button == 0 && clickProfiles(mx, my)) return true;
            if (!inside(mx, my, profX, py + 9, 22, 22)) { profilesOpen = false; return true; }
        }
        // Seitenleiste
        if (button == 0) {
            int nx = px + 6, nw = 52;
            // The first sidebar entry is handled here, before clickSidebar, and resets to the
            // overview.
            if (inside(mx, my, nx, VexoFrame.navY(py, ph, 0), nw, VexoFrame.navH(ph))) {
                // Erster Eintrag (Mods): zurück zur Modul-Übersicht
                selected = null; scrollTarget = 0f; scroll = 0f; listDirty = true; method_41843(); return true;
            }
            if (VexoFrame.clickSidebar(field_22787, this, parent, px, py, ph, VexoFrame.Nav.MODS, mx, my)) return true;
            // Freunde online → Freunde-Seite öffnen
            if (VexoFrame.friendsOnlineHit(field_22793, px + pw - 12, py + ph - FOOTER_H + 7, mx, my)) {
                VexoFrame.open(field_22787, this, parent, VexoFrame.Nav.FRIENDS); return true;
            }
            // Unten-links Ansicht umschalten (Karten → Liste → Liste+Einstellungen)
            if (inside(mx, my, px + 34, py + ph - 28, 22, 22)) { toggleView(); return true; }
        }
        if (selected != null) {
            // In the settings view these header buttons come before the panel, so they win where
            // they overlap it.
            if (button == 0 && inside(mx, my, backX(), py + 9, crumbW(), 22)) { selected = null; method_41843(); return true; }
            if (button == 0 && !selected.planned && inside(mx, my, onX(), py + 9, 56, 22)) {
                // The panel is refreshed so its controls reflect the new enabled state.
                selected.setEnabled(field_22787, !selected.enabled); panel.refresh(); return true;
            }
            if (button == 0 && inside(mx, my, resetX(), py + 9, RESET_W, 22)) { selected.resetSettings(); panel.refresh(); return true; }
            if (panel != null && panel.click(mx, my, button)) return true;
            return super.method_25402(click, doubled);
        }

        if (button == 0 && inside(mx, my, profX, py + 9, 22, 22)) { profilesOpen = !profilesOpen; profileNote = ""; return true; }

        // The sort order lives in the cache, so flipping the flag must mark it dirty.
        if (button == 0 && inside(mx, my, sortX, py + 9, 22, 22)) { GlobalConfig.sortActiveFirst = !GlobalConfig.sortActiveFirst; listDirty = true; return true; }

        if (button == 0 && inside(mx, my, viewX, py + 9, 22, 22)) { toggleView(); return true; }

        // A chip can only be hit within the visible strip. Chips scrolled past chipsRight are
        // ignored.
        if (button == 0 && inside(mx, my, cx + 8, chipsY, chipsRight() - (cx + 8), CHIPS_H)) {
            for (int i = 0; i < chipX.length; i++) {
                if (inside(mx, my, chipX[i] - chipScroll, chipsY, chipW[i], CHIPS_H)) {
                    tab = i; scrollTarget = 0f; scroll = 0f; listDirty = true; return true;
                }
            }
        }
        // Editor-Panel rechts (Einstellungen × gewähltes Modul)
        if (split() && focusPanel != null && focusPanel.isListening() && focusPanel.click(mx, my, button)) return true;
        // A right click focuses a quick tile. A left click runs or toggles it, and other buttons
        // are just consumed.
        int qi = quickAt(mx, my);
        if (qi >= 0) {
            Module m = quick.get(qi);
            if (button == 1) setFocus(m);
            else if (button == 0) {
                // Same exception as the pane button: the hub module toggles instead of running.
                if (m.isAction() && (hub == null || m != hub)) m.act(field_22787);
                else { m.setEnabled(field_22787, !m.enabled); listDirty = true; }
                if (m == focus && focusPanel != null) focusPanel.refresh();
            }
            return true;
        }
        // Every click inside the pane is consumed, even when it misses all controls.
        if (split() && inside(mx, my, paneX, paneTop(), paneW, paneBottom() - paneTop())) {
            Module m = focus;
            int y0 = paneTop() + 10;
            if (m != null && button == 0 && !m.planned && inside(mx, my, paneOnX(), y0 + 4, 54, 20)) {
                if (m.isAction() && (hub == null || m != hub)) m.act(field_22787);
                else { m.setEnabled(field_22787, !m.enabled); listDirty = true; }
                if (focusPanel != null) focusPanel.refresh();
                return true;
            }
            if (m != null && button == 0 && hasSettings(m) && inside(mx, my, paneResetX(), y0 + 4, 22, 20)) {
                m.resetSettings(); if (focusPanel != null) focusPanel.refresh(); return true;
            }
            if (focusPanel != null) focusPanel.click(mx, my, button);
            // A key capture started here takes the next key alone, so the search gives up the focus.
            if (focusPanel != null && focusPanel.isListening()) method_25395(null);
            return true;
        }
        // Karte / Zeile
        if (inside(mx, my, cx, gridTop, cw, gridBottom - gridTop)) {
            // This is the same cached list drawGrid used, so index i is the card drawn at that
            // spot.
            List<Module> list = filtered();
            int w = cardW(), h = itemH();
            for (int i = 0; i < list.size(); i++) {
                int x = cardX(i), y = cardY(i);
                if (!inside(mx, my, x, y, w, h)) continue;
                Module m = list.get(i);
                // Planned cards swallow clicks without any effect.
                if (m.planned) return true;
                boolean starHit, gearHit;
                // Row zones: the star at w-74..w-58 and the gear at w-58..w-38. Card zones: the
                // star at the top right and the gear on the bottom bar.
                if (list()) { starHit = inside(mx, my, x + w - 74, y, 16, h); gearHit = hasSettings(m) && inside(mx, my, x + w - 58, y, 20, h); }
                else { starHit = inside(mx, my, x + w - 22, y + 4, 20, 20); int by = y + h - BAR_H - 5; gearHit = hasSettings(m) && inside(mx, my, x + w - 5 - 20, by, 20, 20); }
                // Editor-Ansicht: Klick wählt das Modul für die Einstellungen rechts; Schalter an/aus.
                if (split()) {
                    // refreshQuick updates the quick row and gridTop after the favourite flag
                    // changes.
                    if (button == 0 && starHit) { m.favorite = !m.favorite; listDirty = true; refreshQuick(); }
                    else if (button == 0 && inside(mx, my, x + w - 40, y, 40, h)) {
                        if (m.isAction() && (hub == null || m != hub)) m.act(field_22787);
                        else { m.setEnabled(field_22787, !m.enabled); if (GlobalConfig.sortActiveFirst) listDirty = true; }
                        if (m == focus && focusPanel != null) focusPanel.refresh();
                    } else setFocus(m);
                    return true;
                }
                // Rechtsklick → Einstellungen dieses Moduls
                if (button == 1 && hasSettings(m)) { openSettings(m); }
                else if (button == 0) {
                    if (starHit) { m.favorite = !m.favorite; listDirty = true; }
                    else if (gearHit) { openSettings(m); }
                    // Aktions-Module ausführen, sonst an/aus
                    else if (m.isAction() && (hub == null || m != hub)) m.act(field_22787);
                    else { m.setEnabled(field_22787, !m.enabled); if (GlobalConfig.sortActiveFirst) listDirty = true; }
                }
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    /** Ansicht weiterschalten: Karten → Liste → Liste + Einstellungen → Karten. */
    private void toggleView() {
        // This cycles 0 → 1 → 2 → 0, clamping bad stored values first. listView is kept equal to
        // "view is 1 or 2".
        GlobalConfig.menuView = (Math.max(0, Math.min(2, GlobalConfig.menuView)) + 1) % 3;
        GlobalConfig.listView = GlobalConfig.menuView >= 1;
        listDirty = true;
        // The layout depends on the view only in the overview. The settings view keeps its layout,
        // and only the scroll is reset.
        if (selected == null) method_41843();
        scrollTarget = 0f; scroll = 0f;
    }

    private void openSettings(Module m) { selected = m; method_41843(); }

    @Override public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // A drag goes to the settings view's panel first, and to the embedded pane panel only in
        // the overview.
        if (panel != null && panel.drag(click.comp_4798())) return true;
        if (selected == null && focusPanel != null && focusPanel.drag(click.comp_4798())) return true;
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override public boolean method_25406(class_11909 click) {
        if (panel != null && panel.release()) return true;
        if (selected == null && focusPanel != null && focusPanel.release()) return true;
        return super.method_25406(click);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // The wheel over the chips scrolls the strip 24 px per notch when the chips overflow.
        // Otherwise it steps tabs: wheel up goes to the previous tab, clamped to the chip range.
        if (selected == null && inside(mouseX, mouseY, cx + 8, chipsY, chipsRight() - (cx + 8), CHIPS_H)) {
            if (chipsContent() > chipsRight() - (cx + 8)) chipScroll -= (int) (vertical * 24);
            else { tab = Math.max(0, Math.min(chipLabels.length - 1, tab - (int) Math.signum(vertical))); scrollTarget = 0f; scroll = 0f; listDirty = true; }
            return true;
        }
        if (selected == null && split() && focusPanel != null && inside(mouseX, mouseY, paneX, paneTop(), paneW, paneBottom() - paneTop())) { focusPanel.scroll(mouseX, mouseY, vertical); return true; }
        // 28 px per notch is added to the target only; the render pass tweens toward it.
        if (selected == null) { scrollTarget = Math.max(0, Math.min(maxScroll(filtered().size()), scrollTarget - (float) (vertical * 28))); return true; }
        if (panel != null && panel.scroll(mouseX, mouseY, vertical)) return true;
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override public void method_25419() {
        // Esc-Reihenfolge: Tasten-Eingabe abbrechen → sonst zur Modul-Liste → sonst zum vorherigen Bildschirm.
        if (focusPanel != null && selected == null && focusPanel.isListening()) { focusPanel.cancelListening(); return; }
        if (panel != null && panel.isListening()) { panel.cancelListening(); return; }
        if (selected != null) { selected = null; method_41843(); return; }
        field_22787.method_1507(parent);
    }

    public boolean method_25421() { return false; }

    @Override public void method_25432() {
        // Changes made in this screen are persisted here through ConfigManager.save.
        ConfigManager.save();
    }

    // ---- Suche in Einstellungen -------------------------------------------

    /** Trifft die Suche eine Einstellung des Moduls? */
    private boolean settingMatches(Module m) { return settingHit(m) != null; }

    /** Name der ersten passenden Einstellung (für die Trefferzeile), sonst null. */
    private String settingHit(Module m) {
        // With no query there is nothing to match, so the hit line is never shown.
        if (query.isEmpty()) return null;
        for (SubFeature c : m.visibleCards()) {
            // The first match wins: visible cards in order (the card label, then its settings),
            // then module-level settings, including their tips.
            if (c.label != null && c.label.toLowerCase().contains(query)) return c.label;
            for (Setting<?> st : c.settings()) if (st.label != null && st.label.toLowerCase().contains(query)) return c.label + " › " + st.label;
        }
        for (Setting<?> st : m.settings()) {
            if (st.label != null && st.label.toLowerCase().contains(query)) return st.label;
            String tip = st.tip();
            if (tip != null && tip.toLowerCase().contains(query)) return st.label + " (Hinweis)";
        }
        return null;
    }

    // ---- Module-Profile ---------------------------------------------------

    /** Breite des Profil-Panels (für Slots + Klick-Hit-Test). */
    private static final int PROF_W = 290;

    private int[] profBox() {
        // Example with 3 profiles: 30 + 72 + 14 = 116 px tall.
        int h = 30 + ConfigManager.PROFILES.length * 24 + 14;
        // The panel is right-aligned to the profile button's right edge, but never starts left of
        // cx.
        int x = Math.max(cx, profX + 22 - PROF_W);
        return new int[]{x, py + HEADER_H - 4, PROF_W, h};
    }

    /** Profile-Panel: je Profil Laden/Speichern. Speichern nimmt AN/AUS + alle Einstellungen auf. */
    private void drawProfiles(class_332 g, int mouseX, int mouseY) {
        int[] b = profBox();
        VexoUI.shadow(g, b[0], b[1], b[2], b[3], 8, 160);
        VexoUI.rrect(g, b[0], b[1], b[2], b[3], 10, 0xF61A1924);
        VexoUI.rline(g, b[0], b[1], b[2], b[3], 10, 0x24FFFFFF);
        VexoUI.tb(g, field_22793, "Profile", b[0] + 10, b[1] + 9, 0xFFFFFFFF);
        VexoUI.small(g, field_22793, "An/Aus + alle Einstellungen der Module", b[0] + 58, b[1] + 11, 0xFF9A9AB0);
        for (int i = 0; i < ConfigManager.PROFILES.length; i++) {
            String name = ConfigManager.PROFILES[i];
            int ry = b[1] + 28 + i * 24;
            // A time of 0 marks an empty slot. Its Load button is drawn disabled and clicks on it
            // do nothing.
            long at = ConfigManager.profileTime(name);
            VexoUI.t(g, field_22793, name, b[0] + 10, ry + 6, 0xFFFFFFFF);
            VexoUI.small(g, field_22793, at == 0 ? "leer" : VexoUI.ago(at / 1000), b[0] + 72, ry + 7, 0xFF9A9AB0);
            // The buttons are right-aligned: 10 px padding, then Save (68) and a 4 px gap, with
            // Load (50) to their left. Clicks use the same formula.
            int lx = b[0] + b[2] - 10 - 68 - 4 - 50;
            boolean hl = at != 0 && inside(mouseX, mouseY, lx, ry, 50, 20);
            VexoUI.button(g, field_22793, lx, ry, 50, 20, "Laden", null, hl, true, at != 0);
            boolean hs = inside(mouseX, mouseY, lx + 54, ry, 68, 20);
            VexoUI.button(g, field_22793, lx + 54, ry, 68, 20, "Speichern", null, hs, false, true);
            if (hs) hoverNote = "Aktuelle Module + Einstellungen als \"" + name + "\" speichern" + (at != 0 ? " (überschreibt)" : "");
            else if (hl) hoverNote = "Profil \"" + name + "\" laden";
        }
        if (!profileNote.isEmpty()) VexoUI.small(g, field_22793, profileNote, b[0] + 10, b[1] + b[3] - 12, 0xFF3DDC84);
    }

    private boolean clickProfiles(double mx, double my) {
        int[] b = profBox();
        // Returning false lets the caller close the panel.
        if (!inside(mx, my, b[0], b[1], b[2], b[3])) return false; // außerhalb → Panel schließt
        for (int i = 0; i < ConfigManager.PROFILES.length; i++) {
            String name = ConfigManager.PROFILES[i];
            int ry = b[1] + 28 + i * 24;
            int lx = b[0] + b[2] - 10 - 68 - 4 - 50;
            if (inside(mx, my, lx, ry, 50, 20)) {
                if (ConfigManager.profileTime(name) != 0) {
                    // Enabled states go through setEnabled with the client, so enabling and
                    // disabling runs the module's own switch logic.
                    ConfigManager.applyProfile(name, (m, on) -> m.setEnabled(field_22787, on));
                    // Animation states are cleared so every card restarts at its loaded on/off
                    // value.
                    profileNote = "\"" + name + "\" geladen"; listDirty = true; anim.clear();
                }
                // A click on an empty slot's Load is still consumed and keeps the panel open.
                return true;
            }
            if (inside(mx, my, lx + 54, ry, 68, 20)) {
                ConfigManager.saveProfile(name);
                profileNote = "\"" + name + "\" gespeichert"; return true;
            }
        }
        // A click inside the panel that hits no button is consumed so the panel stays open.
        return true;
    }
}
