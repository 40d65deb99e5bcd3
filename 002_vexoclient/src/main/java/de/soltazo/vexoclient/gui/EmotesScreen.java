/*
 * Draws and handles a four-tab emote hub on top of VexoFrame: an on/off toggle in the header, a
 * slot editor laid out as an eight-field wheel beside a pickable emote list, a grid of all emotes
 * with favorite stars, and a settings panel. The static tab survives between instances, and
 * layout() builds the SettingsPanel only for tab 2, so each input handler first defers to panel
 * whenever it exists. Slot changes are written straight into GlobalConfig.emoteSlots at index page
 * * SLOTS + slot and saved with ConfigManager.save. A pick starts on press in clickEditor, becomes
 * a drag in method_25403 once the mouse moves far enough, and is resolved on release in
 * method_25406 as a drop on a field or a tap on the list.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Emotes;
import de.soltazo.vexoclient.module.ModuleManager;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * Der Emote-Hub mit den Tabs RAD BELEGEN | ALLE EMOTES | EINSTELLUNGEN |
 * + EIGENES EMOTE. "EINSTELLUNGEN" zeigt die Modul-Optionen, "+ EIGENES EMOTE"
 * öffnet den Emote-Editor.
 */
public class EmotesScreen extends VexoFrame {

    /**
     * Tab indices 0 to 3 are compared directly in layout, drawContent and clickContent; index 3 is
     * never stored in tab, it opens EmoteEditorScreen instead.
     */
    private static final String[] TABS =
            {"RAD BELEGEN", "ALLE EMOTES", "EINSTELLUNGEN", "+ EIGENES EMOTE"};

    private static final int CARD_H = 58;
    private static final int GAP = 4;
    private static final int SLOTS = 8; // pro Rad-Seite
    /**
     * Integer division into wheel pages of SLOTS fields; with 16 entries PAGES is 2 and page p
     * covers entries p*8 to p*8+7.
     */
    private static final int PAGES = GlobalConfig.emoteSlots.length / SLOTS;
    /** Merkt sich zwischen den Öffnungen, auf welchem Tab das Menü endete. */
    private static int tab;

    /**
     * Pixel offset of the ALL EMOTES grid; clamped every frame in drawAll and reset to 0 on each
     * tab change.
     */
    private int scroll;
    /**
     * Non-null only after layout() ran while tab 2 was active; the mouse, tick and escape handlers
     * treat it as the sign that the settings tab is showing.
     */
    private SettingsPanel panel;

    // Editor
    private int page;
    /**
     * Field index 0 to 7 on the current page; list taps and FELD LEEREN act on it.
     */
    private int selected = 0; // gewähltes Rad-Feld
    /**
     * Emote value from Emotes.all(), set on press before any movement; -1 while nothing is
     * pending.
     */
    private int dragEmote = -1; // per Drag gegriffenes Emote
    /**
     * When set, a drop on another field swaps the two fields' emotes instead of only overwriting.
     */
    private int dragFrom = -1; // Editor-Feld, auf dem der Drag begann (-1 = Liste)
    /**
     * Press position, used as the origin for the drag threshold.
     */
    private double dragX, dragY;
    /**
     * Becomes true only after the 4-pixel threshold, which separates a tap from a drag.
     */
    private boolean dragging;
    /**
     * An empty string means no message is shown.
     */
    private String status = "";
    private long statusUntil;

    /**
     * Rows are spaced ROW_H + 3 pixels apart vertically.
     */
    private static final int ROW_H = 22;
    /**
     * Pixel offset of the emote list beside the wheel, independent of scroll.
     */
    private int listScroll;

    public EmotesScreen(class_437 parent) {
        super(parent, Nav.EMOTES, "Emotes");
    }

    /**
     * Öffnet direkt auf dem Tab RAD BELEGEN.
     */
    public static EmotesScreen editor(class_437 parent) {
        // Set before the instance is created so the new screen starts on RAD BELEGEN.
        tab = 0;
        return new EmotesScreen(parent);
    }

    @Override
    protected void layout() {
        // Cleared first so that leaving the settings tab drops the panel and the other handlers
        // stop forwarding to it.
        panel = null;
        if (tab == 2) {
            panel = new SettingsPanel(ModuleManager.EMOTES, field_22787);
            // Placed directly under the tab row and 18 pixels narrower than the content width.
            panel.layout(cx + 6, belowTabs(), cw - 18, bottom - belowTabs());
        }
    }

    private int onX() {
        // The 44-pixel toggle ends 10 pixels inside the frame's right edge; clickContent uses the
        // same box.
        return px + pw - 10 - 44;
    }

    private void setStatus(String s) {
        status = s;
        // The message stays 3.5 seconds; drawContent compares this deadline with the current time
        // on each frame.
        statusUntil = System.currentTimeMillis() + 3500;
    }

    // ------------------------------------------------------------------
    // Header + Inhalt
    // ------------------------------------------------------------------

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        boolean on = ModuleManager.EMOTES.enabled;
        boolean oh = VexoUI.inside(mouseX, mouseY, onX(), py + 9, 44, 18);
        VexoUI.box(ctx, onX(), py + 9, 44, 18,
                on ? (oh ? 0xFF8C70FF : 0xFF7C5CFF) : (oh ? 0x60FFFFFF : 0x40FFFFFF));
        String t = on ? "AN" : "AUS";
        VexoUI.t(ctx, field_22793, t, onX() + 22 - VexoUI.tw(field_22793, t) / 2, py + 14, 0xFFFFFFFF);
        if (oh) hoverNote = "Emote-Modul an/aus (Taste halten öffnet das Emote-Rad).";

        // Drawn right-aligned with a 10-pixel gap to the left of the toggle.
        if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
            int sw = VexoUI.tw(field_22793, status);
            VexoUI.t(ctx, field_22793, status, onX() - 10 - sw, py + 14, 0xFFB9A8FF);
        }

        drawTabs(ctx, TABS, tab, mouseX, mouseY);
        // The default branch covers tab 2, since tab 3 is never stored.
        switch (tab) {
            case 0 -> drawEditor(ctx, mouseX, mouseY);
            case 1 -> drawAll(ctx, mouseX, mouseY);
            default -> {
                if (panel != null) {
                    panel.render(ctx, mouseX, mouseY);
                    String tip = panel.hoverTip();
                    if (!tip.isEmpty()) hoverNote = tip;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // "RAD BELEGEN": Rad auf der Bühne + Liste zum Verteilen
    // ------------------------------------------------------------------

    /** Mittelpunkt und Radius des Rads. */
    private int wheelW() {
        // At least 150 pixels, otherwise 55% of the content width; cw = 400 gives 220.
        return Math.max(150, (int) (cw * 0.55));
    }
    private int wheelCx() {
        return cx + 6 + wheelW() / 2;
    }
    private int wheelCy() {
        // Vertical middle between the tab row and the 24 pixels kept free at the bottom for the
        // buttons.
        return belowTabs() + (bottom - 24 - belowTabs()) / 2;
    }
    private int radius() {
        int h = bottom - 24 - belowTabs();
        // Limited by half the free height and half the wheel width; a free height of 200 and
        // wheelW 220 give min(80, 84) = 80, never below 36.
        return Math.max(36, Math.min(h / 2 - 20, wheelW() / 2 - 26));
    }
    /** Die Felder stehen wie auf einer Uhr: Index 0 auf zwölf Uhr. */
    private int slotW() {
        // Field size follows the radius; radius 80 gives 54, capped to 46, and slotH then gives
        // 38.
        return Math.max(24, Math.min(46, (int) (radius() * 0.68)));
    }
    private int slotH() {
        return Math.max(20, Math.min(38, (int) (slotW() * 0.84)));
    }
    private int slotX(int i) {
        // Each field sits 45 degrees further; sin drives x and cos is subtracted from y, so index
        // 2 lands right of centre and the order runs clockwise.
        double a = i * Math.PI * 2 / SLOTS;
        return wheelCx() + (int) Math.round(Math.sin(a) * radius()) - slotW() / 2;
    }
    private int slotY(int i) {
        double a = i * Math.PI * 2 / SLOTS;
        return wheelCy() - (int) Math.round(Math.cos(a) * radius()) - slotH() / 2;
    }
    private int slotAt(double mx, double my) {
        for (int i = 0; i < SLOTS; i++) {
            // The first field whose box contains the point wins; -1 means no field.
            if (VexoUI.inside(mx, my, slotX(i), slotY(i), slotW(), slotH())) return i;
        }
        return -1;
    }

    /** Emote-Liste rechts der Bühne. */
    private int listX() {
        return cx + 6 + wheelW() + 10;
    }
    private int listW() {
        return px + pw - 10 - listX();
    }
    private int listCols() {
        // Two columns once the list is at least 170 pixels wide.
        return listW() >= 170 ? 2 : 1;
    }
    private int rowX(int k) {
        int cols = listCols();
        int w = (listW() - (cols - 1) * GAP) / cols;
        return listX() + (k % cols) * (w + GAP);
    }
    private int rowW() {
        int cols = listCols();
        return (listW() - (cols - 1) * GAP) / cols;
    }
    private int listTop() {
        return belowTabs() + 14; // unter dem Hinweis-Kopf
    }
    private int rowY(int k) {
        // Row from k / listCols(); k = 5 with two columns is row 2, so y = listTop + 50 -
        // listScroll.
        return listTop() + (k / listCols()) * (ROW_H + 3) - listScroll;
    }
    private int maxListScroll() {
        int rows = (Emotes.all().length + listCols() - 1) / listCols();
        // Total row height minus the trailing 3-pixel gap and the visible height, never negative.
        return Math.max(0, rows * (ROW_H + 3) - 3 - (bottom - listTop()));
    }
    /** Welches Emote liegt unter der Maus (Liste) oder -1. */
    private int emoteRowAt(double mx, double my) {
        // Points above or below the visible band match nothing, even though rows extend there, so
        // clicks never reach hidden rows.
        if (my < listTop() || my >= bottom) return -1;
        for (int k = 0; k < Emotes.all().length; k++) {
            // Returns the emote value stored in Emotes.all(), not the list position k.
            if (VexoUI.inside(mx, my, rowX(k), rowY(k), rowW(), ROW_H)) return Emotes.all()[k];
        }
        return -1;
    }

    private int slotEmote(int slot) {
        // Looks up the key stored for this page's field; any value below zero is treated as an
        // empty field throughout.
        return Emotes.indexOf(GlobalConfig.emoteSlots[page * SLOTS + slot]);
    }

    private void assign(int slot, int emote) {
        // A negative emote clears the field by storing an empty key.
        GlobalConfig.emoteSlots[page * SLOTS + slot] =
                emote < 0 ? "" : Emotes.key(emote);
        GlobalConfig.emoteSort = 4;
        // Every assignment is saved immediately.
        ConfigManager.save();
        setStatus(emote < 0 ? "Feld " + (slot + 1) + " geleert"
                : Emotes.name(emote) + " → Feld " + (slot + 1));
    }

    private void drawEditor(class_332 ctx, int mouseX, int mouseY) {
        int wcx = wheelCx();
        int wcy = wheelCy();
        int r = radius();

        // Radbahn im Hintergrund.
        for (int a = 0; a < 360; a += 3) {
            double rad = Math.toRadians(a);
            int x = wcx + (int) Math.round(Math.sin(rad) * r);
            int y = wcy - (int) Math.round(Math.cos(rad) * r);
            ctx.method_25294(x, y, x + 1, y + 1, 0x40FFFFFF);
        }

        int hoverSlot = slotAt(mouseX, mouseY);
        for (int i = 0; i < SLOTS; i++) {
            int x = slotX(i), y = slotY(i);
            int em = slotEmote(i);
            boolean sel = i == selected;
            boolean hov = i == hoverSlot;
            // While dragging, the field under the mouse gets the strongest fill to mark the drop
            // target.
            boolean drop = dragging && hov; // drauf = hier ablegen
            int fill = drop ? 0x70_7C5CFF
                    : sel ? 0x24_FFFFFF
                    : hov ? 0x1E_FFFFFF : 0x10_FFFFFF;
            VexoUI.box(ctx, x, y, slotW(), slotH(), fill);
            VexoUI.line(ctx, x, y, slotW(), slotH(),
                    sel || drop ? 0x58_FFFFFF : 0x1F_FFFFFF);

            if (em >= 0) {
                Matrix3x2fStack m = ctx.method_51448();
                m.pushMatrix();
                // Fields at least 32 pixels high show a full-size figure with its name; smaller
                // ones draw the figure at 0.75 scale, moved 3 pixels down, without a name.
                boolean big = slotH() >= 32;
                m.translate(x + slotW() / 2f, y + slotH() / 2f + (big ? -2 : 3));
                float sc = big ? 1f : 0.75f;
                m.scale(sc, sc);
                EmoteWheelScreen.drawFigure(ctx, 0, 0, Emotes.icon(em), 0xFFFFFFFF);
                m.popMatrix();
                if (big) {
                    String nm = VexoUI.head(field_22793, Emotes.name(em), (int) ((slotW() - 2)
                            / 0.75f));
                    VexoUI.smallCentered(ctx, field_22793, nm,
                            x + slotW() / 2f, y + slotH() - 8, 0xFFE0E0E6);
                }
                if (Emotes.music(em) != null) {
                    VexoUI.small(ctx, field_22793, "\u266A", x + 3, y + 2, 0xFFB9A8FF);
                }
            } else {
                VexoUI.smallCentered(ctx, field_22793, "leer", x + slotW() / 2f,
                        y + slotH() / 2f - 3, 0xFF8A879E);
            }
            VexoUI.small(ctx, field_22793, String.valueOf(i + 1), x + slotW() - 7, y + 2,
                    0xFF8A879E);
            if (hov && !dragging) {
                hoverNote = "Feld " + (i + 1)
                        + (em >= 0 ? ": " + Emotes.name(em) : ": leer") + "  ·  Rechtsklick = leeren";
            }
        }

        // Seiten-Umschalter
        String pg = "SEITE " + (page + 1) + "/" + PAGES;
        VexoUI.t(ctx, field_22793, pg, wcx - VexoUI.tw(field_22793, pg) / 2, wcy - 4, 0xFFFFFFFF);
        // These hit boxes match the page arrows checked in clickEditor.
        boolean hl = VexoUI.inside(mouseX, mouseY, wcx - 34, wcy + 8, 20, 14);
        boolean hr = VexoUI.inside(mouseX, mouseY, wcx + 14, wcy + 8, 20, 14);
        VexoUI.t(ctx, field_22793, "<", wcx - 27, wcy + 11, hl ? 0xFFFFFFFF : 0xFFB8B6C8);
        VexoUI.t(ctx, field_22793, ">", wcx + 21, wcy + 11, hr ? 0xFFFFFFFF : 0xFFB8B6C8);

        // Buttons unten
        int by = bottom - 20;
        int bx = cx + 6;
        boolean h1 = VexoUI.inside(mouseX, mouseY, bx, by, 86, 16);
        boolean h2 = VexoUI.inside(mouseX, mouseY, bx + 90, by, 86, 16);
        VexoUI.button(ctx, field_22793, bx, by, 86, 16, "FELD LEEREN", null, h1, false,
                slotEmote(selected) >= 0);
        VexoUI.button(ctx, field_22793, bx + 90, by, 86, 16, "STANDARD", null, h2, false, true);
        if (h2) hoverNote = "Alle Felder auf die Standard-Belegung zurücksetzen.";

        // Kopfzeile + scrollbare Emote-Liste (Klick = aufs gewählte Feld legen)
        VexoUI.small(ctx, field_22793,
                VexoUI.head(field_22793, "EMOTE ANKLICKEN ODER AUF EIN FELD ZIEHEN",
                        (int) (listW() / 0.75f)),
                listX(), belowTabs() + 2, 0xFFB8B6C8);
        // No row hover while dragging, so the note keeps describing the drop.
        int hoverRow = dragging ? -1 : emoteRowAt(mouseX, mouseY);
        // Clamped here because the list height or column count may have changed since the last
        // scroll.
        listScroll = Math.max(0, Math.min(listScroll, maxListScroll()));
        ctx.method_44379(listX(), listTop(), listX() + listW(), bottom);
        for (int k = 0; k < Emotes.all().length; k++) {
            int x = rowX(k), y = rowY(k);
            // Rows fully outside the list band are skipped.
            if (y + ROW_H < listTop() || y > bottom) continue;
            boolean hov = Emotes.all()[k] == hoverRow;
            VexoUI.box(ctx, x, y, rowW(), ROW_H, hov ? 0x1E_FFFFFF : 0x10_FFFFFF);
            Matrix3x2fStack m = ctx.method_51448();
            m.pushMatrix();
            m.translate(x + 10, y + 13);
            m.scale(0.7f, 0.7f);
            EmoteWheelScreen.drawFigure(ctx, 0, 0, Emotes.icon(Emotes.all()[k]), 0xFFFFFFFF);
            m.popMatrix();
            String nm = VexoUI.head(field_22793, Emotes.name(Emotes.all()[k]), rowW() - 34);
            VexoUI.t(ctx, field_22793, nm, x + 21, y + 7, 0xFFE0E0E6);
            if (Emotes.music(Emotes.all()[k]) != null) {
                VexoUI.icon(ctx, field_22793, "\uf001", x + rowW() - 12, y + 7, 0xFFB9A8FF);
            }
            if (hov) {
                hoverNote = "Klick: " + Emotes.name(Emotes.all()[k]) + " auf Feld "
                        + (selected + 1) + " legen"
                        + (Emotes.music(Emotes.all()[k]) != null ? "  ·  mit Sound" : "");
            }
        }
        ctx.method_44380();
        if (maxListScroll() > 0) {
            int trackH = bottom - listTop();
            int max = maxListScroll();
            // Bar length shrinks as the overflow grows; trackH 200 and max 100 give 40000 / 300 =
            // 133.
            int barH = Math.max(12, trackH * trackH / (trackH + max));
            // The product is computed in long; listScroll 50 of max 100 with a 133 bar puts it 67
            // * 50 / 100 = 33 pixels down.
            int barY = listTop() + (int) ((long) (trackH - barH) * listScroll / max);
            VexoUI.box(ctx, listX() + listW() + 2, barY, 2, barH, 0xB0_7C5CFF);
        }

        // Gezogenes Emote wird als Figur unter dem Zeiger mitgeführt
        if (dragging && dragEmote >= 0) {
            VexoUI.box(ctx, mouseX - 14, mouseY - 14, 28, 28, 0xC0_7C5CFF);
            EmoteWheelScreen.drawFigure(ctx, mouseX, mouseY + 4, Emotes.icon(dragEmote), 0xFFFFFFFF);
        }
    }

    // ------------------------------------------------------------------
    // "ALLE EMOTES": Raster mit Stern
    // ------------------------------------------------------------------

    private int cols() {
        // At least three columns, otherwise one per 70 pixels; cw = 400 gives 388 / 70 = 5.
        return Math.max(3, (cw - 12) / 70);
    }

    private int cardW() {
        // Five columns in 388 pixels with 4-pixel gaps give (388 - 16) / 5 = 74.
        return (cw - 12 - GAP * (cols() - 1)) / cols();
    }

    private int maxScroll() {
        int rows = (Emotes.all().length + cols() - 1) / cols();
        return Math.max(0, rows * (CARD_H + GAP) - GAP - (bottom - belowTabs()));
    }

    private void drawAll(class_332 ctx, int mouseX, int mouseY) {
        int gx = cx + 6, gy = belowTabs(), c = cols(), w = cardW();
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        // Hover requires the mouse inside the visible grid, so cards scrolled under the edges do
        // not react.
        boolean inGrid = VexoUI.inside(mouseX, mouseY, gx, gy, cw - 12, bottom - gy);
        ctx.method_44379(gx, gy, gx + cw - 10, bottom);

        for (int k = 0; k < Emotes.all().length; k++) {
            int x = gx + (k % c) * (w + GAP);
            int y = gy + (k / c) * (CARD_H + GAP) - scroll;
            if (y + CARD_H < gy || y > bottom) continue;
            boolean hover = inGrid && VexoUI.inside(mouseX, mouseY, x, y, w, CARD_H);
            boolean fav = Emotes.isFavorite(Emotes.all()[k]);

            VexoUI.box(ctx, x, y, w, CARD_H, hover ? 0x1E_FFFFFF : 0x10_FFFFFF);
            VexoUI.line(ctx, x, y, w, CARD_H, hover ? 0x90_7C5CFF : 0x1F_FFFFFF);

            EmoteWheelScreen.drawFigure(ctx, x + w / 2, y + 24, Emotes.icon(Emotes.all()[k]),
                    0xFFFFFFFF);
            String name = VexoUI.head(field_22793, Emotes.name(Emotes.all()[k]), w - 6);
            VexoUI.t(ctx, field_22793, name, x + (w - VexoUI.tw(field_22793, name)) / 2,
                    y + CARD_H - 13, 0xFFE0E0E6);

            // Stern: gelb wenn Favorit, sonst nur beim Drauf-Fahren.
            boolean starHover = hover && VexoUI.inside(mouseX, mouseY, x + w - 14, y + 2, 12, 12);
            if (fav || hover) {
                VexoUI.icon(ctx, field_22793, "\uf005", x + w - 12, y + 4,
                        fav ? 0xFFFFC83D : starHover ? 0xFFE0E0E8 : 0xFF9A9AB0);
            }
            if (Emotes.music(Emotes.all()[k]) != null) {
                // Kleines Musiksymbol: dieses Emote bringt einen Sound mit.
                VexoUI.icon(ctx, field_22793, "\uf001", x + 4, y + 4, 0xFFB9A8FF);
            }
            if (hover) hoverNote = starHover
                    ? (fav ? "Aus den Favoriten entfernen" : "Als Favorit markieren")
                    : Emotes.name(Emotes.all()[k]) + ": Klick zum Abspielen"
                        + (Emotes.music(Emotes.all()[k]) != null ? " (mit Sound)" : "");
        }
        ctx.method_44380();
    }

    // ------------------------------------------------------------------
    // Klicks / Drag / Scroll / Tasten
    // ------------------------------------------------------------------

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Toggles the module and refreshes the panel so its options reflect the new state.
        if (button == 0 && VexoUI.inside(mx, my, onX(), py + 9, 44, 18)) {
            ModuleManager.EMOTES.setEnabled(field_22787, !ModuleManager.EMOTES.enabled);
            if (panel != null) panel.refresh();
            return true;
        }
        // Only left clicks select tabs.
        int t = button == 0 ? clickTabs(TABS, mx, my) : -1;
        // The stored tab stays unchanged; this screen is passed to EmoteEditorScreen as its
        // parent.
        if (t == 3) {
            // Eigener Tab: direkt in den Editor statt nur eine Tab-Seite darunter.
            field_22787.method_1507(new EmoteEditorScreen(this));
            return true;
        }
        if (t >= 0) {
            // Scroll reset and method_41843 run only on a real change, so clicking the current tab
            // does nothing else.
            if (t != tab) {
                tab = t;
                scroll = 0;
                method_41843();
            }
            return true;
        }
        if (tab == 2) return panel != null && panel.click(mx, my, button);
        if (tab == 0) return clickEditor(mx, my, button);

        // "ALLE EMOTES"
        int gx = cx + 6, gy = belowTabs();
        // Clicks outside the visible grid are not consumed.
        if (!VexoUI.inside(mx, my, gx, gy, cw - 12, bottom - gy)) return false;
        int c = cols(), w = cardW();
        for (int k = 0; k < Emotes.all().length; k++) {
            int x = gx + (k % c) * (w + GAP);
            int y = gy + (k / c) * (CARD_H + GAP) - scroll;
            if (!VexoUI.inside(mx, my, x, y, w, CARD_H)) continue;
            // A right click anywhere on the card or a left click on the star toggles the favorite.
            if (button == 1 || VexoUI.inside(mx, my, x + w - 14, y + 2, 12, 12)) {
                // Rechtsklick und Stern schalten den Favoriten um.
                Emotes.toggleFavorite(Emotes.all()[k]);
            } else if (button == 0 && field_22787.field_1724 != null) {
                // The module is enabled before playing, then method_1507(null) runs, then the
                // emote plays.
                if (!ModuleManager.EMOTES.enabled) {
                    ModuleManager.EMOTES.setEnabled(field_22787, true);
                }
                field_22787.method_1507(null);
                Emotes.play(Emotes.all()[k]);
            }
            return true;
        }
        return false;
    }

    private boolean clickEditor(double mx, double my, int button) {
        int slot = slotAt(mx, my);
        // Fields are tested before the page arrows and buttons.
        if (slot >= 0) {
            if (button == 1) {
                assign(slot, -1); // RECHTSKLICK = leeren
            } else {
                // Klick wählt das Feld, der Zug startet einen Drag.
                selected = slot;
                int em = slotEmote(slot);
                // Pressing an empty field only selects it; nothing can be dragged from it.
                if (em >= 0) {
                    dragEmote = em;
                    dragFrom = slot;
                    dragX = mx;
                    dragY = my;
                }
            }
            return true;
        }
        int wcx = wheelCx(), wcy = wheelCy();
        if (button == 0 && VexoUI.inside(mx, my, wcx - 34, wcy + 8, 20, 14)) {
            // floorMod wraps page 0 back to PAGES - 1.
            page = Math.floorMod(page - 1, PAGES);
            return true;
        }
        if (button == 0 && VexoUI.inside(mx, my, wcx + 14, wcy + 8, 20, 14)) {
            page = (page + 1) % PAGES;
            return true;
        }
        int by = bottom - 20, bx = cx + 6;
        if (button == 0 && VexoUI.inside(mx, my, bx, by, 86, 16)) {
            // Only an occupied field is cleared, so an empty one gets no status message.
            if (slotEmote(selected) >= 0) assign(selected, -1);
            return true;
        }
        if (button == 0 && VexoUI.inside(mx, my, bx + 90, by, 86, 16)) {
            String[] def = GlobalConfig.defaultEmoteSlots();
            // Copies def.length entries; any entries beyond that keep their value.
            System.arraycopy(def, 0, GlobalConfig.emoteSlots, 0, def.length);
            GlobalConfig.emoteSort = 4;
            ConfigManager.save();
            setStatus("Standard-Belegung");
            return true;
        }
        int row = emoteRowAt(mx, my);
        // A left press on a row only arms a pick; the release decides between tap and drag.
        if (row >= 0 && button == 0) {
            // Klick (Tap) setzt auf das gewählte Feld, Ziehen aufs Rad verteilt gezielter.
            dragEmote = row;
            // -1 marks the list as the source, so the drop overwrites without swapping.
            dragFrom = -1;
            dragX = mx;
            dragY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // The panel gets the drag first, while it exists.
        if (panel != null && panel.drag(click.comp_4798())) return true;
        if (dragEmote >= 0) {
            // Manhattan distance over 4 starts the drag; moving 3 right and 2 down gives 5.
            if (!dragging && (Math.abs(click.comp_4798() - dragX)
                    + Math.abs(click.comp_4799() - dragY)) > 4) dragging = true;
            // Consumed while a pick is pending, even below the threshold.
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (panel != null && panel.release()) return true;
        if (dragEmote >= 0) {
            int em = dragEmote;
            boolean wasDrag = dragging;
            // Pick state is cleared before resolving, so each release ends the pick.
            dragEmote = -1;
            dragging = false;
            int slot = slotAt(click.comp_4798(), click.comp_4799());
            if (wasDrag && slot >= 0) {
                int from = dragFrom;
                // Read before assign overwrites it, so it can go back to the source field.
                int target = slotEmote(slot); // wandert beim Tauschen mit zurück
                assign(slot, em);
                // A field-to-field drop swaps: A on field 1 dragged onto B on field 4 leaves A on
                // 4 and B on 1; dropping on the same field changes nothing more.
                if (from >= 0 && from != slot) {
                    GlobalConfig.emoteSlots[page * SLOTS + from] =
                            target < 0 ? "" : Emotes.key(target);
                    ConfigManager.save();
                }
                selected = slot;
            } else if (!wasDrag && emoteRowAt(click.comp_4798(), click.comp_4799()) == em) {
                // Ein echter Klick (kein Ziehen) legt das Emote auf das gewählte Feld
                // und springt zum nächsten Feld weiter.
                assign(selected, em);
                // Advances for quick filling and wraps from field 8 back to field 1.
                selected = (selected + 1) % SLOTS;
            }
            // A release anywhere else cancels the pick but still consumes the event.
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (panel != null) panel.tick();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (panel != null) {
            // With the panel present, scrolling goes to the panel first and falls back to super.
            return panel.scroll(mouseX, mouseY, vertical)
                    || super.method_25401(mouseX, mouseY, horizontal, vertical);
        }
        if (tab == 0) {
            // The list area includes 6 extra pixels on the right for the scroll bar.
            if (VexoUI.inside(mouseX, mouseY, listX(), listTop(), listW() + 6, bottom - listTop())) {
                // Each wheel notch moves the list 14 pixels.
                listScroll = Math.max(0, Math.min(maxListScroll(),
                        listScroll - (int) (vertical * 14)));
            } else if (vertical != 0) {
                // Das Rad blättert über die Scrollrolle durch.
                page = Math.floorMod(page + (vertical < 0 ? 1 : -1), PAGES);
            }
            return true;
        }
        // Any other tab scrolls the grid by 14 pixels per notch.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (vertical * 14)));
        return true;
    }

    @Override
    public void method_25419() {
        // Escape first cancels a pending key capture in the panel without leaving the screen.
        if (panel != null && panel.isListening()) {
            panel.cancelListening();
            return;
        }
        if (parent == null && field_22787.field_1687 != null) {
            field_22787.method_1507(null);
            return;
        }
        super.method_25419();
    }
}
