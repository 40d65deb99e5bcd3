/*
 * Provides the shared frame for the client's inner menu screens: a navigation sidebar, a header
 * title, a footer status line, and a content area that subclasses fill through layout, drawContent
 * and clickContent. Geometry is computed once in method_25426 and stored in protected fields that
 * later draw and click calls read. Each frame draws the backdrop and cards first, then the
 * sidebar, title and subclass content, and the footer last, so the footer sees any hover note set
 * earlier in that frame. The static sidebar and friends helpers recompute the same geometry for
 * drawing and hit-testing, and open maps each Nav entry to the screen it shows.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.social.StreamerMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Gemeinsamer Rahmen aller inneren Vexo-Menüs: linke Icon-Leiste, obere
 * Titelzeile und unten ein Statusstreifen. Unterklassen zeichnen nur noch
 * ihren Inhalt zwischen {@link #top} und {@link #bottom}.
 */
public abstract class VexoFrame extends class_437 {

    /** Navigationsziele der Vexo-Menüs. */
    public enum Nav {
        /**
         * Each entry carries a sidebar label, an icon glyph drawn through VexoUI.icon, and the
         * tooltip text shown in the footer while the tile is hovered.
         */
        MODS("Vexo", "\uf1b3", "Mods: Module an- und ausschalten."),
        HUD("HUD", "\uf0b2", "HUD-Editor: HUD-Elemente per Maus verschieben."),
        PLUS("Vexo+", "\uf521", "Vexo+: Nametag-Effekte, Extra-Text und Codes."),
        COSMETICS("Kosmetik", "\uf553", "Kosmetik: Hüte, Caps, Masken, Umhänge, Auren ..."),
        FRIENDS("Freunde", "\uf500", "Freunde: Anfragen, Online-Status."),
        EMOTES("Emotes", "\uf118", "Emotes: Rad belegen, abspielen, Einstellungen."),
        SCHEMATICS("Baupläne", "\uf1b3", "Baupläne: Vexo Litematica - laden, platzieren, Printer, Materialliste."),
        INVENTORY("Inventar", "\uf01c", "Inventar: Kisten-Finder, Inventar-Profile, Elytra-Tausch."),
        COINS("Shop", "\uf290", "Shop & Coins: einkaufen, Spielzeit-Belohnungen, Creator-Code."),
        CREATOR("Creator", "\uf005", "Creator: Streamer-Modus, dein Code, Dashboard."),
        GALLERY("Bilder", "\uf030", "Screenshots: alle Bilder ansehen, blättern, löschen."),
        SETTINGS("Optionen", "\uf013", "Optionen: Anzeige, Benachrichtigungen, eigener Nametag."),
        /**
         * BACK is never a fixed sidebar entry; sidebar adds it only when the active target is
         * outside the fixed set.
         */
        BACK("Zurück", "\uf060", "Zurück zur Startansicht (Rechts-Shift).");
        public final String label;
        public final String glyph;
        public final String tip;
        /**
         * Only MODS, HUD, PLUS and CREATOR count as fixed entries; every other target is reached
         * through open and gets a BACK tile instead.
         */
        Nav(String label, String glyph, String tip) { this.label = label; this.glyph = glyph; this.tip = tip; }
        /** Einträge, die fest in der Leiste stehen. */
        public boolean inSidebar() { return this == MODS || this == HUD || this == PLUS || this == CREATOR; }
    }

    /** Sidebar-Aufbau: Zurück nur für Ziele außerhalb der Leiste, Creator nur im Creator-Modus. */
    public static List<Nav> sidebar(Nav active) {
        // Builds the tile list fresh on every call, so a change to the creator state shows up on
        // the next frame without rebuilding the screen.
        List<Nav> out = new ArrayList<>();
        // A null active target never gets BACK, so screens without a Nav entry show only the fixed
        // tiles.
        if (active != null && !active.inSidebar()) out.add(Nav.BACK);
        out.add(Nav.MODS);
        out.add(Nav.HUD);
        out.add(Nav.PLUS);
        if (StreamerMode.creator()) out.add(Nav.CREATOR);
        return out;
    }

    /**
     * Sidebar width in pixels; the content area starts 6 px to its right.
     */
    public static final int SIDEBAR_W = 64;
    public static final int HEADER_H = 36;
    public static final int FOOTER_H = 22;
    /**
     * Vertical space that navH keeps free below the tiles.
     */
    private static final int BOTTOM_RESERVED = 32;
    /**
     * Preferred panel size; method_25426 shrinks it to fit small windows but never grows it.
     */
    public static final int PANEL_W = 600;
    public static final int PANEL_H = 350;
    public static final int RADIUS = 10;

    protected final class_437 parent;
    protected final Nav nav;

    // Rahmen-Geometrie, in init() für Unterklassen verfügbar
    protected int px, py, pw, ph;            // Panel
    /**
     * Content bounds: cx and cw give the horizontal span right of the sidebar, and top and bottom
     * are the vertical limits between header and footer.
     */
    protected int cx, cw, top, bottom;       // Inhaltsbereich
    /** Hinweistext für den Footer, leer = Standardzeile. Wird jeden Frame zurückgesetzt. */
    protected String hoverNote = "";
    /** Zeitpunkt des Öffnens, wird an drawFrame weitergereicht. */
    protected final long openedNs = System.nanoTime();

    /**
     * The title string becomes the screen title, which drawHeaderTitle and headerTitleRight read
     * back.
     */
    protected VexoFrame(class_437 parent, Nav nav, String title) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.nav = nav;
    }

    @Override
    protected void method_25426() {
        // Keeps a margin of 20 px per side horizontally and 15 px vertically before capping at the
        // panel size; for an 800 by 480 window this gives pw 600, ph 350, px 100, py 65, cx 170,
        // cw 530, top 105 and bottom 389.
        pw = Math.min(this.field_22789 - 40, PANEL_W);
        ph = Math.min(this.field_22790 - 30, PANEL_H);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        cx = px + SIDEBAR_W + 6;
        cw = pw - SIDEBAR_W - 6;
        top = py + HEADER_H + 4;
        bottom = py + ph - FOOTER_H - 4;
        // layout runs only after every geometry field is set, so subclasses can place widgets
        // relative to cx, cw, top and bottom.
        layout();
    }

    /** Widgets der Unterklasse anlegen. Koordinaten relativ zu
     *  {@link #cx}/{@link #top}/{@link #cw}/{@link #bottom}. */
    protected abstract void layout();

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float partialTick) {
        // Uses the static drawFrame so screens outside this class can draw the identical frame
        // from their own geometry.
        drawFrame(ctx, this.field_22789, this.field_22790, px, py, pw, ph, openedNs);
    }

    /** Zeichnet Hintergrund, Sidebar- und Inhaltskarte und die Trennlinien. */
    public static void drawFrame(class_332 ctx, int width, int height, int px, int py, int pw, int ph, long openedNs) {
        // Draws in back-to-front order: full-screen backdrop, a shadow spanning both cards, the
        // two card fills, the header glow, the outlines and the separator lines.
        VexoUI.backdrop(ctx, width, height);
        int lift = 0;
        // Sidebar und Inhalt schweben als zwei eigene Karten - die Lücke
        // zwischen ihnen ist der Hintergrund
        int mx = px + SIDEBAR_W + 4, mw = pw - SIDEBAR_W - 4;
        // The shadow covers the whole panel, while the sidebar card ends at px+64 and the content
        // card starts at px+68, so the 4 px gap shows the backdrop.
        VexoUI.shadow(ctx, px, py + lift, pw, ph, 12, 150);
        VexoUI.rrect(ctx, px, py + lift, SIDEBAR_W, ph, RADIUS, 0xF40C0B12);      // Sidebar
        VexoUI.rrect(ctx, mx, py + lift, mw, ph, RADIUS, 0xF2100E18);             // Inhalt
        // Panel-Kopf im Inhaltsbereich: heller Streifen, darunter ein auslaufender Verlauf
        VexoUI.rrect(ctx, mx + 1, py + 1, mw - 2, 20, RADIUS - 1, 0x168B6CFF);
        VexoUI.vgrad(ctx, mx + 1, py + 1 + 20, mw - 2, 90, 0x168B6CFF, 0x008B6CFF);
        VexoUI.rline(ctx, px, py + lift, SIDEBAR_W, ph, RADIUS, 0x2AFFFFFF);     // Sidebar
        VexoUI.rline(ctx, mx, py + lift, mw, ph, RADIUS, 0x2AFFFFFF);            // Inhalt
        // A one-pixel accent line along the top edge of the content card, inset 10 px on each
        // side.
        VexoUI.rrect(ctx, mx + 10, py, mw - 20, 1, 0, 0x887C5CFF);
        // Trennlinien unter dem Kopf und über dem Footer
        int cx = px + SIDEBAR_W + 6;
        // Separators start at cx+4 and end 10 px before the panel edge, at the header bottom and
        // the footer top.
        ctx.method_25294(cx + 4, py + HEADER_H, px + pw - 10, py + HEADER_H + 1, 0x12FFFFFF);
        ctx.method_25294(cx + 4, py + ph - FOOTER_H, px + pw - 10, py + ph - FOOTER_H + 1, 0x12FFFFFF);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float partialTick) {
        // Cleared first so a note from the previous frame disappears once the mouse leaves its
        // element.
        hoverNote = "";
        super.method_25394(ctx, mouseX, mouseY, partialTick);
        // A sidebar tooltip sets the note only when a tile is hovered; drawContent runs afterwards
        // and can still replace it.
        String note = drawSidebar(ctx, this.field_22793, px, py, ph, nav, mouseX, mouseY);
        if (!note.isEmpty()) hoverNote = note;
        drawHeaderTitle(ctx);
        drawContent(ctx, mouseX, mouseY, partialTick);
        // The footer is drawn last so it shows whichever hover note the sidebar or content set in
        // this frame.
        drawFooter(ctx, mouseX, mouseY);
    }

    /** Titel oben links in der Kopfzeile. */
    protected void drawHeaderTitle(class_332 ctx) {
        String t = this.method_25440().getString();
        // Drawn at scale 1.35; headerTitleRight must use the same factor to return the matching
        // right edge.
        VexoUI.ts(ctx, this.field_22793, t, cx + 8, py + 12, 1.35f, 0xFFFFFFFF, true);
    }

    /** Rechte Kante der Titelzeile, damit Kachel/Overlays nicht in den Titel laufen. */
    protected int headerTitleRight() {
        // Example: a title 100 px wide at normal scale ends at cx+8+135, so this returns cx+153
        // including a 10 px gap.
        return cx + 8 + Math.round(VexoUI.twb(this.field_22793, this.method_25440().getString()) * 1.35f) + 10;
    }

    /** Der eigentliche Inhalt der Unterklasse. */
    protected abstract void drawContent(class_332 ctx, int mouseX, int mouseY, float partialTick);

    /** Statuszeile unten: Hover-Hinweis links, Freundesstatus rechts. */
    protected void drawFooter(class_332 ctx, int mouseX, int mouseY) {
        // The footer text baseline sits 7 px below the footer separator.
        int y = py + ph - FOOTER_H + 7;
        // Rechts: Freundesstatus live, klickbar aufs Freunde-Menü
        int right = drawFriendsOnline(ctx, this.field_22793, px + pw - 10, y, mouseX, mouseY);
        // The default line appears in a dimmer color; a hover note is brighter and is shortened to
        // the space left of the friends block.
        String left = hoverNote.isEmpty() ? "VexoClient by Max" : hoverNote;
        VexoUI.t(ctx, this.field_22793, VexoUI.fit(this.field_22793, left, right - 12 - (cx + 8)), cx + 8, y,
                hoverNote.isEmpty() ? 0xFF8A879E : 0xFFD0D0DC);
    }

    /** Online-Freunde rechts in einem Footer. Gibt die linke Kante des Blocks zurück. */
    public static int drawFriendsOnline(class_332 ctx, class_327 tr, int xRight, int y, int mouseX, int mouseY) {
        // Shows the online count only while VexoApi.canLogin is true; otherwise the text reads
        // Offline and the dot stays grey. Example: n is 1, giving the singular wording.
        int n = VexoApi.onlineFriends();
        String text = VexoApi.canLogin()
                ? n + (n == 1 ? " Freund online" : " Freunde online") : "Offline";
        int tw = VexoUI.tw(tr, text);
        int x = xRight - tw;
        // The hover box extends 12 px left of the text to include the status dot, and
        // friendsOnlineHit must test the same box.
        boolean hover = VexoUI.inside(mouseX, mouseY, x - 12, y - 3, tw + 14, 14);
        VexoUI.t(ctx, tr, text, x, y, hover ? 0xFFFFFFFF : 0xFFB8B6C8);
        int dot = VexoApi.canLogin() && n > 0 ? 0xFF3DDC84 : 0xFF8A879E;
        VexoUI.rrect(ctx, x - 9, y + 1, 5, 5, 2, dot);
        // Returned edge includes the dot, so callers can limit left-side text to end before it.
        return x - 12;
    }

    /** Klicktreffer zur Freunde-Anzeige. */
    public static boolean friendsOnlineHit(class_327 tr, int xRight, int y, double mx, double my) {
        // Rebuilds the same text as drawFriendsOnline because the hit box depends on its width;
        // the two text rules must stay identical.
        int n = VexoApi.onlineFriends();
        String text = VexoApi.canLogin()
                ? n + (n == 1 ? " Freund online" : " Freunde online") : "Offline";
        int tw = VexoUI.tw(tr, text);
        return VexoUI.inside(mx, my, xRight - tw - 12, y - 3, tw + 14, 14);
    }

    /** Höhe einer Sidebar-Kachel, passt sich der Panelhöhe an (18 bis 44). */
    public static int navH(int ph) {
        // Counts four tiles, five in creator mode; BACK is not included in this count.
        int n = StreamerMode.creator() ? 5 : 4;      // +Creator
        // Splits the free height across tiles with 4 px gaps and clamps to 18..44. Example: ph 350
        // with four tiles gives 298/4 = 74, capped at 44; ph 210 gives 158/4 = 39.
        return Math.max(18, Math.min(44, (ph - 8 - BOTTOM_RESERVED - (n - 1) * 4) / n));
    }

    public static int navY(int py, int ph, int i) {
        // Tiles start 8 px below the panel top and are spaced by tile height plus 4 px.
        return py + 8 + i * (navH(ph) + 4);
    }

    /** Linke Icon-Leiste: Icon + Beschriftung, aktiver Eintrag hervorgehoben.
     *  Gibt den Tooltip des überfahrenen Eintrags zurück, sonst "". */
    public static String drawSidebar(class_332 ctx, class_327 tr, int px, int py, int ph, Nav active, int mouseX, int mouseY) {
        String note = "";
        int ix = px + 6;
        int tw = SIDEBAR_W - 12;
        int h = navH(ph);
        // Tiles under 30 px show only the icon, centered vertically; taller tiles leave about 11
        // px below the icon for the label.
        boolean labels = h >= 30;                                              // Beschriftung nur bei Platz
        List<Nav> all = sidebar(active);
        for (int i = 0; i < all.size(); i++) {
            Nav n = all.get(i);
            int y = navY(py, ph, i);
            // The active tile gets a shadow, fill, gradient, outline and a 3 px accent bar on the
            // panel edge; a hovered inactive tile gets only a faint fill and outline.
            boolean act = n == active;
            boolean hover = VexoUI.inside(mouseX, mouseY, ix, y, tw, h);
            if (act) {
                VexoUI.shadow(ctx, ix, y, tw, h, 4, 60);
                VexoUI.rrect(ctx, ix, y, tw, h, 9, 0x3A7C5CFF);
                VexoUI.vgrad(ctx, ix + 3, y + 1, tw - 6, h / 2, 0x0AFFFFFF, 0x00FFFFFF);
                VexoUI.rline(ctx, ix, y, tw, h, 9, 0x8C7C5CFF);
                VexoUI.rrect(ctx, px + 1, y + 6, 3, h - 12, 1, 0xFF7C5CFF);
            } else if (hover) {
                VexoUI.rrect(ctx, ix, y, tw, h, 9, 0x18FFFFFF);
                VexoUI.rline(ctx, ix, y, tw, h, 9, 0x14FFFFFF);
            }
            if (hover) note = n.tip;
            int icon = 16;
            // With labels, the icon top is at least 2 px into the tile; for h 44 it sits
            // (44-11-16)/2 = 8 px down.
            int iy = labels ? y + Math.max(2, (h - 11 - icon) / 2) : y + (h - icon) / 2;
            // Icon horizontal mittig in der Kachel
            int iconX = ix + (tw - icon) / 2;
            int col = act ? 0xFFB9A8FF : hover ? 0xFFFFFFFF : 0xFFB4B2C8;
            if (n == Nav.MODS) {
                // Vexo-Eintrag zeigt das Logo statt eines Glyphs
                PauseMenuBranding.drawLogoImage(ctx, ix + (tw - 24) / 2, iy + 2, 24);
            } else {
                // Vexo+ leuchtet golden
                int ic = n == Nav.PLUS ? (!act && !hover ? 0xFFE8C860 : 0xFFFFC83D) : col;
                VexoUI.icon(ctx, tr, n.glyph, iconX + icon / 2.0f, iy + icon / 2.0f, 1.8f, ic);
            }
            // Beschriftung unter dem Icon
            if (labels) {
                int lc = n == Nav.PLUS && !act ? (hover ? 0xFFFFC83D : 0xFFE8C860) : col;
                VexoUI.smallCentered(ctx, tr, n.label, ix + tw / 2.0f, y + h - 10, lc);
            }
            // A red dot marks pending incoming friend requests, but only on a FRIENDS tile.
            if (n == Nav.FRIENDS && !VexoApi.incoming.isEmpty()) {
                VexoUI.rrect(ctx, ix + tw - 9, y + 3, 6, 6, 3, 0xFFFF5A5A);
            }
        }
        return note;
    }

    /**
     * Uses the same tile geometry as drawSidebar, so drawn tiles and clickable areas line up; it
     * returns true for any tile hit, including the active one, so the click is consumed.
     */
    public static boolean clickSidebar(class_310 client, class_437 current, class_437 parent, int px, int py, int ph, Nav active, double mx, double my) {
        int ix = px + 6;
        int tw = SIDEBAR_W - 12;
        int h = navH(ph);
        List<Nav> all = sidebar(active);
        for (int i = 0; i < all.size(); i++) {
            if (!VexoUI.inside(mx, my, ix, navY(py, ph, i), tw, h)) continue;
            Nav n = all.get(i);
            // BACK goes straight to the parent when it is already the home screen or null; any
            // other parent is wrapped in a new VexoHomeScreen.
            if (n == Nav.BACK) client.method_1507(parent instanceof VexoHomeScreen || parent == null
                    ? parent : new VexoHomeScreen(parent));
            else if (n != active) open(client, current, parent, n);
            return true;
        }
        return false;
    }

    /** Öffnet das Ziel n. Zurück-Ziel ist parent, beim HUD-Editor current. */
    public static void open(class_310 client, class_437 current, class_437 parent, Nav n) {
        // Most targets get parent as their return screen; HUD gets current so leaving the editor
        // returns to this menu. COINS and CREATOR open the same screen with different start
        // values.
        switch (n) {
            case MODS -> client.method_1507(new MenuScreen(parent));
            case HUD -> client.method_1507(new HudEditorScreen(current));
            case PLUS -> client.method_1507(new VexoPlusScreen(parent));
            case COSMETICS -> client.method_1507(new CosmeticsScreen(parent));
            case FRIENDS -> client.method_1507(new FriendsScreen(parent));
            case EMOTES -> client.method_1507(new EmotesScreen(parent));
            case SCHEMATICS -> client.method_1507(new SchematicScreen(parent));
            case INVENTORY -> client.method_1507(new InventoryToolsScreen(parent));
            case COINS -> client.method_1507(CoinsScreen.openOn(parent, 0));
            case CREATOR -> client.method_1507(CoinsScreen.openOn(parent, 2));
            case GALLERY -> client.method_1507(new GalleryScreen(parent));
            case SETTINGS -> client.method_1507(new ClientSettingsScreen(parent));
            case BACK -> client.method_1507(parent);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 reaches the sidebar and footer; every button then goes to clickContent
        // and, failing that, to the superclass handler.
        double mx = click.comp_4798(), my = click.comp_4799();
        if (click.method_74245() == 0) {
            if (clickSidebar(this.field_22787, this, parent, px, py, ph, nav, mx, my)) return true;
            // Freunde-Anzeige im Footer öffnet das Freunde-Menü
            if (friendsOnlineHit(this.field_22793, px + pw - 10, py + ph - FOOTER_H + 7, mx, my)
                    && nav != Nav.FRIENDS) {
                open(this.field_22787, this, parent, Nav.FRIENDS);
                return true;
            }
        }
        if (clickContent(mx, my, click.method_74245())) return true;
        boolean handled = super.method_25402(click, doubled);
        // When nothing handled the click, method_25395 is called with null.
        if (!handled) method_25395(null);
        return handled;
    }

    /** Klicks im Inhaltsbereich. true = Klick verarbeitet. */
    protected boolean clickContent(double mx, double my, int button) { return false; }

    /**
     * Closing returns to the parent screen rather than closing the menu entirely.
     */
    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }

    /**
     * Always returns false for every subclass.
     */
    @Override
    public boolean method_25421() { return false; }

    /** Beim Schließen die Konfiguration speichern. */
    @Override
    public void method_25432() { ConfigManager.save(); }

    // Tab-Helfer für Unterklassen
    protected static final int TABS_H = 16;

    /** Oberkante der Tab-Leiste. */
    protected int tabsY() { return py + HEADER_H + 4; }
    /**
     * Tabs begin at the same y as top, so a subclass using tabs places its content from belowTabs,
     * 22 px lower.
     */
    protected int belowTabs() { return tabsY() + TABS_H + 6; }
    /** Innenabstand links und rechts vom Tab-Text. Wird in fitTabs dem
     *  verfuegbaren Platz angepasst, damit breite Beschriftungen nicht in
     *  den Nachbartab laufen. */
    private int tabPad = 14;

    /**
     * Tab width is text width plus the padding that fitTabs last set, so fitTabs must run before
     * any width is taken.
     */
    private int tabW(String label) { return VexoUI.tw(this.field_22793, label) + tabPad; }

    /** Verkleinert den Innenabstand (4 bis 14), damit alle Tabs in die
     *  Breite des Inhaltsbereichs passen. */
    private void fitTabs(String[] labels) {
        int text = 0;
        // Sums each label width plus the 2 px gap that drawTabs and clickTabs advance after each
        // tab.
        for (String l : labels) text += VexoUI.tw(this.field_22793, l) + 2;    // 2 = Abstand
        int room = cw - 12;
        // Spreads the remaining room evenly as padding, clamped to 4..14. Example: cw 530 gives
        // room 518; labels totalling 488 with four tabs give 30/4 = 7 px padding.
        tabPad = Math.max(4, Math.min(14, (room - text) / Math.max(1, labels.length)));
    }

    protected void drawTabs(class_332 ctx, String[] labels, int active, int mouseX, int mouseY) {
        // Drawing and clickTabs both refit before laying out, so the hit boxes match the tabs
        // drawn with the same labels.
        fitTabs(labels);
        int x = cx + 6, y = tabsY();
        for (int i = 0; i < labels.length; i++) {
            int w = tabW(labels[i]);
            boolean act = i == active;
            boolean hover = VexoUI.inside(mouseX, mouseY, x, y, w, TABS_H);
            if (act) VexoUI.rrect(ctx, x, y, w, TABS_H, 8, 0x387C5CFF);
            else if (hover) VexoUI.rrect(ctx, x, y, w, TABS_H, 8, 0x14FFFFFF);
            int col = act ? 0xFFFFFFFF : hover ? 0xFFD0D0E0 : 0xFF8E8EA6;
            // Text starts half the padding into the tab, centering it within the padded width.
            VexoUI.t(ctx, this.field_22793, labels[i], x + tabPad / 2, y + 4, col);
            x += w + 2;
        }
    }

    /** Klicktreffer fuer die Tabs. Gibt den geklickten Index zurueck, sonst -1. */
    protected int clickTabs(String[] labels, double mx, double my) {
        // Walks the tabs with the same x steps as drawTabs; a click in a 2 px gap or beside the
        // row returns -1.
        fitTabs(labels);
        int x = cx + 6, y = tabsY();
        for (int i = 0; i < labels.length; i++) {
            int w = tabW(labels[i]);
            if (VexoUI.inside(mx, my, x, y, w, TABS_H)) return i;
            x += w + 2;
        }
        return -1;
    }

    /** Eine Schalter-Zeile für kleine Optionen. Gibt true zurück, wenn die Maus darüber ist. */
    protected boolean toggleRow(class_332 ctx, int x, int y, int w, String label, boolean on, int mouseX, int mouseY) {
        // The row is 16 px high; the label is cut to leave 30 px at the right for the toggle,
        // which starts 24 px from the right edge.
        boolean hover = VexoUI.inside(mouseX, mouseY, x, y, w, 16);
        if (hover) VexoUI.rrect(ctx, x - 4, y - 1, w + 8, 16, 5, 0x0EFFFFFF);
        VexoUI.t(ctx, this.field_22793, VexoUI.fit(this.field_22793, label, w - 30), x, y + 3, hover ? 0xFFFFFFFF : 0xFFE0E0E6);
        VexoUI.toggle(ctx, x + w - 24, y + 1, on, hover);
        return hover;
    }

    /** Zentrierte Info-/Fehlermeldung im Inhaltsbereich. */
    protected void drawNotice(class_332 ctx, String glyph, String title, String text, int y) {
        // Everything is centered on the content midpoint: icon, title 16 px below, then wrapped
        // text from 30 px below, 11 px per line.
        int mid = cx + cw / 2;
        VexoUI.icon(ctx, this.field_22793, glyph, mid, y, 2.0f, 0xFF8A879E);
        VexoUI.tbc(ctx, this.field_22793, title, mid, y + 16, 0xFFD0D0E4);
        int ly = y + 30;
        // Wraps to 40 px less than the content width and passes 3 as the last argument.
        for (String l : VexoUI.wrap(this.field_22793, text, cw - 40, 3)) {
            VexoUI.tc(ctx, this.field_22793, l, mid, ly, 0xFFB8B6C8);
            ly += 11;
        }
    }
}
