package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.social.StreamerMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The shared app chrome: a rounded panel with a header, a left sidebar with
 * the section icons and a footer strip. Subclasses fill in the content area by
 * implementing {@link #layout()} and
 * {@link #drawContent(GuiGraphicsExtractor, int, int, float)}.
 */
public abstract class VexoFrame extends Screen {

    /* frame geometry */
    public static final int SIDEBAR_W = 64;
    public static final int HEADER_H = 36;
    public static final int FOOTER_H = 22;
    public static final int PANEL_W = 600;
    public static final int PANEL_H = 350;
    public static final int RADIUS = 10;

    /** The navigable sections; only some of them appear in the sidebar. */
    public enum Nav {
        MODS("Vexo", "\uf1b3", "Mods: Module an- und ausschalten."),
        HUD("HUD", "\uf0b2", "HUD-Editor: HUD-Elemente per Maus verschieben."),
        PLUS("Vexo+", "\uf521", "Vexo+: Nametag-Effekte, Extra-Text und Codes."),
        COSMETICS("Kosmetik", "\uf553", "Kosmetik: H\u00fcte, Caps, Masken, Umh\u00e4nge, Auren ..."),
        FRIENDS("Freunde", "\uf500", "Freunde: Anfragen, Online-Status."),
        EMOTES("Emotes", "\uf118", "Emotes: Rad belegen, abspielen, Einstellungen."),
        SCHEMATICS("Baupl\u00e4ne", "\uf1b3", "Baupl\u00e4ne: Vexo Litematica - laden, platzieren, Printer, Materialliste."),
        INVENTORY("Inventar", "\uf01c", "Inventar: Kisten-Finder, Inventar-Profile, Elytra-Tausch."),
        COINS("Shop", "\uf290", "Shop & Coins: einkaufen, Spielzeit-Belohnungen, Creator-Code."),
        CREATOR("Creator", "\uf005", "Creator: Streamer-Modus, dein Code, Dashboard."),
        GALLERY("Bilder", "\uf030", "Screenshots: alle Bilder ansehen, bl\u00e4ttern, l\u00f6schen."),
        SETTINGS("Optionen", "\uf013", "Optionen: Anzeige, Benachrichtigungen, eigener Nametag."),
        BACK("Zur\u00fcck", "\uf060", "Zur\u00fcck zur Startansicht (Rechts-Shift).");

        public final String label;
        public final String glyph;
        public final String tip;

        Nav(String label, String glyph, String tip) {
            this.label = label;
            this.glyph = glyph;
            this.tip = tip;
        }

        /** true for the sections that still live in the sidebar. Everything
         *  else collapses into the single {@link #BACK} entry. */
        public boolean inSidebar() {
            // BACK is not a sidebar section, so sidebar(BACK) puts a back arrow in front as well.
            return this == MODS || this == HUD || this == PLUS || this == CREATOR;
        }
    }

    /** The sidebar slots for {@code active}. MODS, HUD and PLUS always show,
     *  CREATOR only for creators; when the active section is not a sidebar
     *  section, a back arrow is put in front. */
    public static List<Nav> sidebar(Nav active) {
        List<Nav> out = new ArrayList<>();
        // A null active section never gets a back arrow.
        if (active != null && !active.inSidebar()) out.add(Nav.BACK);
        out.add(Nav.MODS);
        out.add(Nav.HUD);
        out.add(Nav.PLUS);
        if (StreamerMode.creator()) out.add(Nav.CREATOR);
        return out;
    }

    protected final Screen parent;
    protected final Nav nav;

    /* panel rect + derived areas */
    protected int px, py, pw, ph;
    protected int cx, cw;          // content area x / width
    protected int top, bottom;     // content area y range

    protected String hoverNote = "";          // sidebar tooltip / footer hint
    protected final long openedNs = System.nanoTime(); // passed on to drawFrame

    private static final int BOTTOM_RESERVED = 32;
    protected static final int TABS_H = 16;

    protected VexoFrame(Screen parent, Nav nav, String title) {
        super(Component.literal(title));
        this.parent = parent;
        this.nav = nav;
    }

    @Override
    protected void init() {
        // Keeps at least 20 px on each side and 15 px above and below; example: width 400 gives pw
        // 360 and px 20.
        pw = Math.min(width - 40, PANEL_W);
        ph = Math.min(height - 30, PANEL_H);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // Two pixels right of the content sheet, which drawFrame places at px + SIDEBAR_W + 4.
        cx = px + SIDEBAR_W + 6;
        cw = pw - SIDEBAR_W - 6;
        top = py + HEADER_H + 4;
        bottom = py + ph - FOOTER_H - 4;
        layout();
    }

    /** Rebuild content widgets. Called from init(). */
    protected abstract void layout();

    @Override
    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        drawFrame(ctx, width, height, px, py, pw, ph, openedNs);
    }

    /**
     * Shared panel look: dark sidebar, content sheet, rounded corners, soft
     * drop shadow and a border. Public so other screens can draw the identical
     * frame and then overlay their content.
     */
    public static void drawFrame(GuiGraphicsExtractor ctx, int width, int height, int px, int py, int pw, int ph, long openedNs) {
        // backdrop behind the panel
        VexoUI.backdrop(ctx, width, height);

        // no vertical offset for the panel
        int lift = 0;
        int mx = px + SIDEBAR_W + 4;          // content sheet x (sidebar edge)
        int mw = pw - SIDEBAR_W - 4;

        // floating-card panel: a soft drop shadow under sidebar and sheet
        VexoUI.shadow(ctx, px, py + lift, pw, ph, 12, 150);
        VexoUI.rrect(ctx, px, py + lift, SIDEBAR_W, ph, RADIUS, 0xF40C0B12);    // sidebar — near-opaque so icons/text read clearly
        VexoUI.rrect(ctx, mx, py + lift, mw, ph, RADIUS, 0xF2100E18);    // content sheet — near-opaque for readable text
        // glassy top sheen over the header band
        VexoUI.rrect(ctx, mx + 1, py + 1, mw - 2, 20, RADIUS - 1, 0x168B6CFF);
        // top highlight (vertical gradient that fades down)
        VexoUI.vgrad(ctx, mx + 1, py + 1 + 20, mw - 2, 90, 0x168B6CFF, 0x008B6CFF);
        // border around sidebar and sheet, plus a 1px highlight line on top
        VexoUI.rline(ctx, px, py + lift, SIDEBAR_W, ph, RADIUS, 0x2AFFFFFF);
        VexoUI.rline(ctx, mx, py + lift, mw, ph, RADIUS, 0x2AFFFFFF);
        // Inset by RADIUS on both ends so the highlight stays on the straight part of the rounded
        // top edge.
        VexoUI.rrect(ctx, mx + RADIUS, py, mw - RADIUS * 2, 1, 0, 0x887C5CFF);
        // header rule (spans the content sheet) + footer rule
        int cx = px + SIDEBAR_W + 6;
        ctx.fill(cx + 4, py + HEADER_H, px + pw - RADIUS, py + HEADER_H + 1, 0x12FFFFFF);
        ctx.fill(cx + 4, py + ph - FOOTER_H, px + pw - RADIUS, py + ph - FOOTER_H + 1, 0x12FFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Cleared every frame so a hint only shows while the cursor is actually over something.
        hoverNote = "";
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        String note = drawSidebar(ctx, font, px, py, ph, nav, mouseX, mouseY);
        if (!note.isEmpty()) hoverNote = note;

        // Order matters: drawFooter reads hoverNote, so it runs after the sidebar and the content
        // have had their chance to set it.
        drawHeaderTitle(ctx);
        drawContent(ctx, mouseX, mouseY, delta);
        drawFooter(ctx, mouseX, mouseY);
    }

    /** Header title; subclasses may override. */
    protected void drawHeaderTitle(GuiGraphicsExtractor ctx) {
        String t = getTitle().getString();
        VexoUI.ts(ctx, font, t, cx + 8, py + 12, 1.35f, -1, true);
    }

    /** x just right of the title drawn by {@link #drawHeaderTitle}, plus a gap. */
    protected int headerTitleRight() {
        // Uses the same 1.35 scale and x offset as drawHeaderTitle; change both together.
        return cx + 8 + Math.round(VexoUI.twb(font, getTitle().getString()) * 1.35f) + 10;
    }

    protected abstract void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta);

    /** Footer: the hover hint (or the credit line) on the left, friends-online
     *  on the right. */
    protected void drawFooter(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        int y = py + ph - FOOTER_H + 7;
        int right = drawFriendsOnline(ctx, font, px + pw - 10, y, mouseX, mouseY);
        String left = hoverNote.isEmpty() ? "VexoClient by Mika" : hoverNote;
        // The hint is cut to end 12 px before the friends text, so it never runs into it.
        VexoUI.t(ctx, font, VexoUI.fit(font, left, right - 12 - (cx + 8)), cx + 8, y, hoverNote.isEmpty() ? 0xFF8A879E : 0xFFD0D0DC);
    }

    /** "N Freunde online" (clickable) with a status dot, right-aligned at
     *  {@code xRight}; returns the x where the next footer widget may start.
     *  Shared by every frame screen so the footer looks identical everywhere. */
    public static int drawFriendsOnline(GuiGraphicsExtractor ctx, Font tr, int xRight, int y, int mouseX, int mouseY) {
        int n = VexoApi.onlineFriends();
        String text = VexoApi.canLogin() ? n + (n == 1 ? " Freund online" : " Freunde online") : "Offline";
        int tw = VexoUI.tw(tr, text);
        int x = xRight - tw;
        boolean hover = VexoUI.inside(mouseX, mouseY, x - 12, y - 3, tw + 14, 14);
        VexoUI.t(ctx, tr, text, x, y, hover ? -1 : 0xFFB8B6C8);
        int dot = VexoApi.canLogin() && n > 0 ? 0xFF3DDC84 : 0xFF8A879E;
        VexoUI.rrect(ctx, x - 9, y + 1, 5, 5, 2, dot);
        // Left edge of the hover box; the dot sits between x - 9 and x - 4.
        return x - 12;
    }

    /** click test matching {@link #drawFriendsOnline} for the same footer row. */
    public static boolean friendsOnlineHit(Font tr, int xRight, int y, double mx, double my) {
        int n = VexoApi.onlineFriends();
        // Must build exactly the same text as drawFriendsOnline, or the hit box would differ in
        // width from what was drawn.
        String text = VexoApi.canLogin() ? n + (n == 1 ? " Freund online" : " Freunde online") : "Offline";
        int tw = VexoUI.tw(tr, text);
        // Same box as the hover test in drawFriendsOnline: from 12 px left of the text (covering
        // the dot) to 2 px past its right edge.
        return VexoUI.inside(mx, my, xRight - tw - 12, y - 3, tw + 14, 14);
    }

    /* ---- shared sidebar ---- */

    /**
     * Nav button height, fitted to the panel height and the number of
     * sidebar items, clamped to 18..44.
     */
    public static int navH(int ph) {
        int n = StreamerMode.creator() ? 5 : 4;   // 5 items when the creator section is shown
        // Example: ph = 350 with four items gives (350 - 8 - 32 - 12) / 4 = 74, clamped to 44; ph
        // = 150 with five items gives 94 / 5 = 18, the floor. BOTTOM_RESERVED keeps 32 px free
        // below the last button.
        return Math.max(18, Math.min(44, (ph - 8 - BOTTOM_RESERVED - (n - 1) * 4) / n));
    }

    /** y of nav button {@code i} — public so other frames can align with the sidebar. */
    public static int navY(int py, int ph, int i) {
        // Buttons are stacked with a 4 px gap after an 8 px top margin; example: h = 44 puts
        // button 2 at py + 104.
        return py + 8 + i * (navH(ph) + 4);
    }

    /**
     * Draw the sidebar buttons. Returns the tooltip note of the item under the
     * cursor (or empty). Uniform buttons — icon + label (Vexo+ in gold),
     * purple only when active; short frames drop the labels.
     */
    public static String drawSidebar(GuiGraphicsExtractor ctx, Font tr, int px, int py, int ph,
                                     Nav active, int mouseX, int mouseY) {
        String note = "";
        int ix = px + 6;
        int tw = SIDEBAR_W - 12;
        int h = navH(ph);
        // Below 30 px there is no room for icon plus label, so only icons are drawn.
        boolean labels = h >= 30;
        java.util.List<Nav> all = sidebar(active);
        for (int i = 0; i < all.size(); i++) {
            Nav n = all.get(i);
            int y = navY(py, ph, i);
            boolean act = n == active;
            boolean hover = VexoUI.inside(mouseX, mouseY, ix, y, tw, h);

            if (act) {
                // selected entry: a translucent rounded card + soft shadow and
                // a bright accent stripe so the active section is unmistakable
                // without being a solid purple block.
                VexoUI.shadow(ctx, ix, y, tw, h, 4, 0x3C);
                VexoUI.rrect(ctx, ix, y, tw, h, 9, 0x3A7C5CFF);   // translucent active card
                VexoUI.vgrad(ctx, ix + 3, y + 1, tw - 6, h / 2, 0x0AFFFFFF, 0x00FFFFFF); // glassy top sheen
                VexoUI.rline(ctx, ix, y, tw, h, 9, 0x8C7C5CFF);
                // Drawn at the panel's left edge, outside the button, inset 6 px from its top and
                // bottom.
                VexoUI.rrect(ctx, px + 1, y + 6, 3, h - 12, 1, 0xFF7C5CFF);  // left accent stripe
            } else if (hover) {
                VexoUI.rrect(ctx, ix, y, tw, h, 9, 0x18FFFFFF);
                VexoUI.rline(ctx, ix, y, tw, h, 9, 0x14FFFFFF);
            }
            if (hover) note = n.tip;

            // icon, centered above the label (or in the button without labels)
            int icon = 16;
            // With h = 44 the icon starts at y + 8, leaving the label's 10 px strip at the bottom
            // free; the offset never drops below 2.
            int iy = labels ? y + Math.max(2, (h - 11 - icon) / 2) : y + (h - icon) / 2;
            int iconX = ix + (tw - icon) / 2;
            int col = act ? 0xFFB9A8FF : hover ? 0xFFFFFFFF : 0xFFB4B2C8;
            if (n == Nav.MODS) {
                // the mods slot shows the brand logo image instead of a glyph
                int isz = 24;
                // MODS shows the logo image, so its glyph is not drawn here.
                PauseMenuBranding.drawLogoImage(ctx, ix + (tw - isz) / 2, iy + 2, isz);
            } else {
                int ic = (n == Nav.PLUS) ? (act || hover ? 0xFFFFC83D : 0xFFE8C860) : col;
                VexoUI.icon(ctx, tr, n.glyph, iconX + icon / 2f, iy + icon / 2f, 1.8f, ic);
            }
            if (labels) {
                int lc = (n == Nav.PLUS && !act) ? (hover ? 0xFFFFC83D : 0xFFE8C860) : col;
                VexoUI.smallCentered(ctx, tr, n.label, ix + tw / 2f, y + h - 10, lc);
            }
            // friend-request badge
            if (n == Nav.FRIENDS && !VexoApi.incoming.isEmpty()) {
                VexoUI.rrect(ctx, ix + tw - 9, y + 3, 6, 6, 3, 0xFFFF5A5A);
            }
        }
        return note;
    }

    /** Click test for the sidebar; navigates. Returns true if consumed.
     *  The back arrow ({@link Nav#BACK}) opens the home screen on top of
     *  {@code parent}, or returns to {@code parent} when that already is the
     *  home screen or null. */
    public static boolean clickSidebar(Minecraft client, Screen current, Screen parent, int px, int py, int ph,
                                       Nav active, double mx, double my) {
        int ix = px + 6;
        int tw = SIDEBAR_W - 12;
        int h = navH(ph);
        // Rebuilt with the same active section as drawSidebar so slot indices line up with what
        // was drawn.
        java.util.List<Nav> all = sidebar(active);
        for (int i = 0; i < all.size(); i++) {
            if (VexoUI.inside(mx, my, ix, navY(py, ph, i), tw, h)) {
                Nav n = all.get(i);
                if (n == Nav.BACK) {
                    client.gui.setScreen(
                            parent instanceof VexoHomeScreen || parent == null
                                    ? parent
                                    : new VexoHomeScreen(parent));
                } else if (n != active) open(client, current, parent, n);
                // A click on the already active slot is still consumed, but nothing is reopened.
                return true;
            }
        }
        return false;
    }

    /** Open a section, keeping {@code parent} as the eventual return point. */
    public static void open(Minecraft client, Screen current, Screen parent, Nav n) {
        switch (n) {
            case MODS -> client.gui.setScreen(new MenuScreen(parent));
            // The HUD editor gets the current screen rather than parent, so leaving it comes back
            // here instead of skipping this frame.
            case HUD -> client.gui.setScreen(new HudEditorScreen(current));
            case PLUS -> client.gui.setScreen(new VexoPlusScreen(parent));
            case COSMETICS -> client.gui.setScreen(new CosmeticsScreen(parent));
            case FRIENDS -> client.gui.setScreen(new FriendsScreen(parent));
            case EMOTES -> client.gui.setScreen(new EmotesScreen(parent));
            case SCHEMATICS -> client.gui.setScreen(new SchematicScreen(parent));
            case INVENTORY -> client.gui.setScreen(new InventoryToolsScreen(parent));
            case COINS -> client.gui.setScreen(CoinsScreen.openOn(parent, 0));
            // Opens the same screen as COINS; only the second argument to openOn differs.
            case CREATOR -> client.gui.setScreen(CoinsScreen.openOn(parent, 2));
            case GALLERY -> client.gui.setScreen(new GalleryScreen(parent));
            case SETTINGS -> client.gui.setScreen(new ClientSettingsScreen(parent));
            case BACK -> client.gui.setScreen(parent);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        final double mx = click.x(), my = click.y();
        if (click.button() == 0) {
            // Sidebar and footer only react to the left button; other buttons go straight to the
            // content and widgets.
            if (clickSidebar(minecraft, this, parent, px, py, ph, nav, mx, my)) return true;
            // footer "N Freunde online" → jump to Freunde unless we're there
            if (friendsOnlineHit(font, px + pw - 10, py + ph - FOOTER_H + 7, mx, my)
                    && nav != Nav.FRIENDS) {
                open(minecraft, this, parent, Nav.FRIENDS);
                return true;
            }
        }
        if (clickContent(mx, my, click.button())) return true;
        boolean handled = super.mouseClicked(click, doubled);
        // An unhandled click clears focus, so a previously focused widget does not keep receiving
        // input.
        if (!handled) setFocused(null);
        return handled;
    }

    /** Content-area click; the default handles nothing. */
    protected boolean clickContent(double mx, double my, int button) { return false; }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in singleplayer while this screen is open.
        return false;
    }

    @Override
    public void removed() {
        // Runs whenever this screen is replaced, including when switching between sections, so
        // config is saved on every switch.
        ConfigManager.save();
    }

    /* ---- shared tab strip ---- */

    /** y of the tab strip — reserves {@link #TABS_H} + gap so subclasses can
     *  position their own first row below it. */
    protected int tabsY() { return py + HEADER_H + 4; }

    /** y where content may start below the tab strip. */
    protected int belowTabs() { return tabsY() + TABS_H + 6; }

    /** Tabs shrink their horizontal padding when many labels must share the
     *  strip — no overflow, everything stays clickable. */
    private int tabPad = 14;

    private int tabW(String label) { return VexoUI.tw(font, label) + tabPad; }

    private void fitTabs(String[] labels) {
        int text = 0;
        for (String l : labels) text += VexoUI.tw(font, l) + 2;
        int room = cw - 12;
        // Spare width split evenly across tabs and clamped to 4..14. Example: room 518, text 300
        // over 3 tabs gives 72, so 14; text 500 over 5 tabs gives 3, so 4. Math.max(1, ...) avoids
        // dividing by zero for an empty label array.
        tabPad = Math.max(4, Math.min(14, (room - text) / Math.max(1, labels.length)));
    }

    /** A left-aligned strip of small flat tabs; the active one is a
     *  translucent card, inactive ones plain text. */
    protected void drawTabs(GuiGraphicsExtractor ctx, String[] labels, int active, int mouseX, int mouseY) {
        // Recomputed on every draw because tabPad is shared state; clickTabs does the same so draw
        // and hit-test widths always agree.
        fitTabs(labels);
        int x = cx + 6;
        int y = tabsY();
        for (int i = 0; i < labels.length; i++) {
            int w = tabW(labels[i]);
            boolean act = i == active;
            boolean hover = VexoUI.inside(mouseX, mouseY, x, y, w, TABS_H);
            if (act) {
                VexoUI.rrect(ctx, x, y, w, TABS_H, 8, 0x387C5CFF);   // translucent card
            } else if (hover) {
                VexoUI.rrect(ctx, x, y, w, TABS_H, 8, 0x14FFFFFF);
            }
            int col = act ? -1 : hover ? 0xFFD0D0E0 : 0xFF8E8EA6;
            VexoUI.t(ctx, font, labels[i], x + tabPad / 2, y + 4, col);
            // The 2 px step matches the +2 per label counted in fitTabs.
            x += w + 2;
        }
    }

    /** index of the tab strip item under the cursor, or -1. */
    protected int clickTabs(String[] labels, double mx, double my) {
        fitTabs(labels);
        int x = cx + 6;
        int y = tabsY();
        for (int i = 0; i < labels.length; i++) {
            int w = tabW(labels[i]);
            if (VexoUI.inside(mx, my, x, y, w, TABS_H)) return i;
            x += w + 2;
        }
        return -1;
    }

    /** A toggle row drawn on (clickable) surfaces: fixed-radius subtle hover +
     *  an unambiguous on/off pill. Returns whether the cursor is over it (so
     *  callers can show a tooltip). */
    protected boolean toggleRow(GuiGraphicsExtractor ctx, int x, int y, int w, String label, boolean on,
                                int mouseX, int mouseY) {
        boolean hover = VexoUI.inside(mouseX, mouseY, x, y, w, 16);
        if (hover) VexoUI.rrect(ctx, x - 4, y - 1, w + 8, 16, 5, 0x0EFFFFFF);
        // The label is cut 30 px short of w to leave room for the toggle drawn at x + w - 24.
        VexoUI.t(ctx, font, VexoUI.fit(font, label, w - 30), x, y + 3, hover ? -1 : 0xFFE0E0E6);
        VexoUI.toggle(ctx, x + w - 24, y + 1, on, hover);
        return hover;
    }

    /** Centered "nothing here" notice for fresh tabs (no data yet). */
    protected void drawNotice(GuiGraphicsExtractor ctx, String glyph, String title, String text, int y) {
        int mid = cx + cw / 2;
        VexoUI.icon(ctx, font, glyph, mid, y, 2f, 0xFF8A879E);
        VexoUI.tbc(ctx, font, title, mid, y + 16, 0xFFD0D0E4);
        int ly = y + 30;
        for (String l : VexoUI.wrap(font, text, cw - 40, 3)) {
            VexoUI.tc(ctx, font, l, mid, ly, 0xFFB8B6C8);
            // Wrapped lines are 11 px apart, starting 30 px below the icon's y.
            ly += 11;
        }
    }
}
