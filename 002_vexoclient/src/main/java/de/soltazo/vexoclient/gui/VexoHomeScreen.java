/*
 * Builds a home menu screen: a centered panel, a header with greeting, live stats and two buttons,
 * and a four-column grid of eight navigation tiles, then routes clicks and keys to the matching
 * destination. The layout method method_25426 must run before rendering or input, because every
 * draw position and hit test reads the geometry fields it derives from the screen size. Each frame
 * paints panel, header, tiles, footer hints and self tag in that order, pulling live counts from
 * VexoApi, ModuleManager and the screenshots folder. Tiles fade and slide in, timed from when the
 * instance was created, and the configuration is saved when the screen goes away.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;

import java.io.File;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * The Vexo home screen: a centered glass panel (rounded, drop-shadowed) with
 * a gradient header (greeting, Vexo+ pill, options and Mod-Menü buttons) and
 * a grid of navigation tiles. Each tile opens the matching section of the
 * Vexo frame.
 */
public class VexoHomeScreen extends class_437 {

    // ------------------------------------------------------ tile content

    private static final VexoFrame.Nav[] TILES = {
            VexoFrame.Nav.FRIENDS, VexoFrame.Nav.COINS, VexoFrame.Nav.COSMETICS, VexoFrame.Nav.EMOTES,
            VexoFrame.Nav.HUD, VexoFrame.Nav.GALLERY, VexoFrame.Nav.INVENTORY, VexoFrame.Nav.SCHEMATICS,
    };
    /**
     * Parallel to TILES: entry i labels tile i, and the same index gives the corner number i+1 and
     * the number key that opens it, so both arrays must keep the same length and order.
     */
    private static final String[] LABELS = {
            "Freunde", "Shop", "Kosmetik", "Emotes", "HUD", "Bilder", "Inventar", "Baupläne",
    };

    // ------------------------------------------------------------ layout

    private static final int COLS = 4;
    /**
     * Horizontal gap between tile columns and between the options and Mod-Menü buttons; the row
     * spacing in tileY uses its own literal 6.
     */
    private static final int GAP = 6;
    private static final int TILE_H = 50;
    private static final int BANNER_H = 46;
    private static final int BTN_H = 22;
    private static final int LOGO_W = 30;

    private final class_437 parent;
    /**
     * Creation time in nanoseconds; appear measures elapsed time from here, so the entrance
     * animation plays once per new instance, not on every reopen of the same one.
     */
    private final long openedNs = System.nanoTime();

    // Geometry, computed in {@link #method_25426()} from the screen size.
    private int x0, w, logoY, bannerY, gridY;
    private int tileW, modsX, modsW, optX;

    // Screenshot count, cached so the folder isn't listed every frame.
    private int shots = -1;
    private long shotsAt;

    public VexoHomeScreen() {
        this(null);
    }

    public VexoHomeScreen(class_437 parent) {
        super(class_2561.method_43470("VexoClient"));
        this.parent = parent;
    }

    // ------------------------------------------------------ layout/math

    private int panelX, panelY, panelW, panelH;
    /**
     * Inset between the panel edge and its content, used for the content origin, the button row
     * and the footer separator.
     */
    private static final int PAD = 12;
    private static final int PROFILE_H = 34;
    /**
     * Vertical offset from the panel top to the first tile row, leaving room for the greeting,
     * stats line and buttons.
     */
    private static final int HEAD_H = 50;

    @Override
    protected void method_25426() {
        // Example for a 400×240 screen: panelW = min(360, 376) = 360, panelX = 20, panelY = max(6,
        // 27 - 10) = 17, w = 336, x0 = 32, tileW = (336 - 18) / 4 = 79 after integer division,
        // gridY = 67.
        panelW = Math.min(360, this.field_22789 - 24);
        panelH = 186;
        panelX = (this.field_22789 - panelW) / 2;
        panelY = Math.max(6, (this.field_22790 - panelH) / 2 - 10);
        w = panelW - 2 * PAD;
        x0 = panelX + PAD;
        tileW = (w - GAP * (COLS - 1)) / COLS;
        logoY = panelY;
        bannerY = panelY;
        gridY = panelY + HEAD_H;
        modsW = 86;
        // Buttons are right-aligned inside the padding: with the example above modsX = 20 + 360 -
        // 12 - 86 = 282 and the round options button sits one GAP to its left at optX = 254.
        modsX = panelX + panelW - PAD - modsW;
        optX = modsX - GAP - BTN_H;
        VexoApi.syncSoon(2000);
    }

    private int tileX(int i) {
        // Index to column: i % 4 picks the column, so index 5 lands in column 1 of the second row
        // given by tileY.
        return x0 + (i % COLS) * (tileW + GAP);
    }

    private int tileY(int i) {
        // Eight tiles give two rows; the second row ends at HEAD_H + 56 + 50 = 156 below the panel
        // top, above the footer line drawn at panelH - 22 = 164.
        return gridY + (i / COLS) * (TILE_H + 6);
    }

    private int btnY() {
        return panelY + PAD;
    }

    private static long friendsOnline() {
        return VexoApi.friends.stream().filter(f -> f.online).count();
    }

    /** Screenshot count, refreshed at most every 5 seconds. */
    private int screenshots() {
        long now = System.currentTimeMillis();
        // Lists the folder at most once per 5000 ms; between refreshes the cached count is
        // returned, so a new screenshot can take up to five seconds to show.
        if (shots < 0 || now - shotsAt > 5000) {
            shotsAt = now;
            File[] files = new File(this.field_22787.field_1697, "screenshots")
                    .listFiles((dir, name) -> name.endsWith(".png"));
            // listFiles returns null when the folder is missing or cannot be read, which is
            // counted as zero screenshots.
            shots = files == null ? 0 : files.length;
        }
        return shots;
    }

    /** Enabled, non-planned HUD modules. */
    private static int hudOn() {
        int count = 0;
        for (Module m : ModuleManager.MODULES) {
            if (m.enabled && m.hud() && !m.planned) count++;
        }
        return count;
    }

    private String sub(VexoFrame.Nav nav) {
        VexoApi.Account account = VexoApi.account;
        // Builds the small status line under each tile label; sections with live data fall back to
        // a fixed hint while no account is loaded, and SETTINGS or any other value not in the grid
        // yields an empty string.
        switch (nav) {
            case FRIENDS -> {
                long on = friendsOnline();
                return VexoApi.friends.isEmpty() ? "Freunde finden" : on + " online";
            }
            case COINS -> {
                return account == null
                        ? "Coins & Angebote"
                        : String.format("%,d Coins", account.coins).replace(',', '.');
            }
            case COSMETICS -> {
                return account == null
                        ? "Hüte, Umhänge …"
                        : account.items.size() + " Items · " + account.equipped.size() + " an";
            }
            case EMOTES -> {
                return "Rad belegen";
            }
            case HUD -> {
                return hudOn() + " Elemente an";
            }
            case GALLERY -> {
                int s = screenshots();
                return s == 0 ? "Noch keine" : s + " Screenshots";
            }
            case INVENTORY -> {
                return "Profile, Finder";
            }
            case SCHEMATICS -> {
                return "Laden, Printer";
            }
            default -> {
                return "";
            }
        }
    }

    private static String badge(VexoFrame.Nav n) {
        // Only the friends tile gets a badge, "+N" for N incoming requests; an empty string tells
        // drawTile to skip it.
        return n == VexoFrame.Nav.FRIENDS && !VexoApi.incoming.isEmpty()
                ? "+" + VexoApi.incoming.size()
                : "";
    }

    // ------------------------------------------------------------ render

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        VexoUI.backdrop(ctx, this.field_22789, this.field_22790);
    }

    /**
     * Elements fade + slide in, staggered by index, with an ease-out curve.
     */
    private float appear(int index) {
        // Each element starts 35 ms after the previous one and takes 220 ms; p is clamped to 0..1
        // and eased as 1 - (1 - p)². Tile index 1 at 0.145 s: t = 0.11, p = 0.5, result 0.75.
        float t = (float) ((System.nanoTime() - openedNs) / 1e9f - index * 0.035f);
        float p = Math.max(0f, Math.min(1f, t / 0.22f));
        return 1f - (1f - p) * (1f - p);
    }

    /** Scales a color's alpha by an appear factor. */
    private static int fade(int color, float alpha) {
        // Only the top alpha byte is scaled and the RGB bits kept: 0x1A8B6CFF at 0.5 gives alpha
        // round(26 × 0.5) = 13, i.e. 0x0D8B6CFF.
        return Math.round(((color >>> 24) & 0xFF) * alpha) << 24 | (color & 0xFFFFFF);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The superclass render runs first so everything drawn after it appears on top; tiles use
        // appear(i + 1), so the first tile already waits one 35 ms step.
        super.method_25394(ctx, mouseX, mouseY, delta);
        drawPanel(ctx);
        drawHeader(ctx, mouseX, mouseY);
        for (int i = 0; i < TILES.length; i++) {
            drawTile(ctx, i, mouseX, mouseY, appear(i + 1));
        }
        int fy = panelY + panelH - 22;
        VexoUI.ts(ctx, this.field_22793,
                "M  Mod-Menü    1–8  Bereich    O  Optionen    Esc  zurück",
                x0, fy + 7, 0.7f, 0xFF8A879E, false);
        // The tag is placed 10 px below the panel bottom; drawSelfTag decides whether there is
        // room for it.
        drawSelfTag(ctx, panelY + panelH + 10);
    }

    /** The glass panel: drop shadow, rounded fill, accent and header glow. */
    private void drawPanel(class_332 ctx) {
        // Order matters: shadow under the fill, the header tint over the fill, and the outline
        // last so the fill does not cover it.
        VexoUI.shadow(ctx, panelX, panelY, panelW, panelH, 14, 160);
        VexoUI.rrect(ctx, panelX, panelY, panelW, panelH, 14, 0xEE100E18);
        // Header gradient band.
        VexoUI.rrect(ctx, panelX + 1, panelY + 1, panelW - 2, 28, 13, 0x148B6CFF);
        VexoUI.vgrad(ctx, panelX + 1, panelY + 29, panelW - 2, 40, 0x148B6CFF, 0x008B6CFF);
        VexoUI.rline(ctx, panelX, panelY, panelW, panelH, 14, 0x30FFFFFF);
        // Separator above the key hints.
        int fy = panelY + panelH - 22;
        ctx.method_25294(panelX + PAD, fy, panelX + panelW - PAD, fy + 1, 0x12FFFFFF);
    }

    /**
     * Profile block: greeting hero, Vexo+ pill, live stats line, the round
     * options button, and the Mod-Menü button next to it.
     */
    private void drawHeader(class_332 ctx, int mouseX, int mouseY) {
        VexoApi.Account acc = VexoApi.account;
        // Uses the account name when one is loaded and non-empty, otherwise the name from
        // field_22787.method_1548().method_1676().
        String name = acc != null && !acc.name.isEmpty()
                ? acc.name
                : this.field_22787.method_1548().method_1676();
        int maxW = optX - 8 - x0;
        // The greeting may run up to 8 px short of the options button; the width passed to fit is
        // divided by 1.6 because the text is drawn at 1.6 scale, keeping the scaled result inside
        // maxW.
        String hey = VexoUI.fit(this.field_22793, "Hey " + name, Math.round(maxW / 1.6f));
        VexoUI.ts(ctx, this.field_22793, hey, x0, panelY + 11, 1.6f, 0xFFFFFFFF, true);

        if (acc != null && acc.plus) {
            float hx = x0 + VexoUI.twb(this.field_22793, hey) * 1.6f + 6;
            // The Vexo+ pill is 30 px wide plus margin, so it is dropped rather than overlapping
            // the options button when a long greeting pushes it too far right.
            if (hx + 32 < optX) {
                VexoUI.rrect(ctx, Math.round(hx), panelY + 14, 30, 10, 5, 0x30FFC83D);
                VexoUI.ts(ctx, this.field_22793, "Vexo+", hx + 3, panelY + 15.5f, 0.7f, 0xFFFFC83D, true);
            }
        }

        int mods = 0;
        for (Module m : ModuleManager.MODULES) {
            // Counts modules that are enabled, not planned and shown, unlike hudOn, which counts
            // enabled non-planned HUD modules for the HUD tile.
            if (m.enabled && !m.planned && m.shown()) mods++;
        }
        // Without an account the line shows a loading or offline state depending on
        // VexoApi.canLogin; the module count is appended in every case.
        String info = (acc == null
                ? (VexoApi.canLogin() ? "Wird geladen …" : "Offline")
                : String.format("%,d Coins", acc.coins).replace(',', '.') + " · " + friendsOnline() + " Freunde online")
                + " · " + mods + " Mods an";
        VexoUI.ts(ctx, this.field_22793, VexoUI.fit(this.field_22793, info, Math.round(maxW / 0.75f)),
                x0, panelY + 31, 0.75f, 0xFFB8B6C8, false);

        // Options circle.
        int by = btnY();
        boolean oh = VexoUI.inside(mouseX, mouseY, optX, by, BTN_H, BTN_H);
        VexoUI.rrect(ctx, optX, by, BTN_H, BTN_H, BTN_H / 2, oh ? 0x30FFFFFF : 0x16FFFFFF);
        VexoUI.icon(ctx, this.field_22793, "\uf013", optX + BTN_H / 2f, by + BTN_H / 2f, 0.75f,
                oh ? 0xFFFFFFFF : 0xFFB4B2C8);

        // Mod-Menü pill.
        boolean mh = VexoUI.inside(mouseX, mouseY, modsX, by, modsW, BTN_H);
        // The outer rounded rect is 2 px larger on each side and acts as a glow ring; both layers
        // switch to brighter colors on hover.
        VexoUI.rrect(ctx, modsX - 2, by - 2, modsW + 4, BTN_H + 4, (BTN_H + 4) / 2, mh ? 0x388B6CFF : 0x208B6CFF);
        VexoUI.rrect(ctx, modsX, by, modsW, BTN_H, BTN_H / 2, mh ? 0xFF8C70FF : 0xFF7C5CFF);
        VexoUI.vgrad(ctx, modsX + BTN_H / 2, by + 1, modsW - BTN_H, BTN_H / 2, 0x38FFFFFF, 0x00FFFFFF);
        VexoUI.icon(ctx, this.field_22793, "\uf1b3", modsX + BTN_H / 2f + 1, by + BTN_H / 2f, 0.75f, 0xFFFFFFFF);
        VexoUI.tb(ctx, this.field_22793, "Mod-Menü", modsX + BTN_H, by + 7, 0xFFFFFFFF);
    }

    private void drawTile(class_332 ctx, int i, int mouseX, int mouseY, float a) {
        VexoFrame.Nav n = TILES[i];
        // The tile slides up from 8 px below its resting place as a goes from 0 to 1, e.g.
        // round(0.25 × 8) = 2 px at a = 0.75.
        int x = tileX(i), y = tileY(i) + Math.round((1 - a) * 8);
        // Hover is tested against the resting position tileY(i), the same rectangle the click
        // handler uses, not the animated y.
        boolean hover = VexoUI.inside(mouseX, mouseY, x, tileY(i), tileW, TILE_H);
        if (hover) {
            VexoUI.rrect(ctx, x - 3, y - 3, tileW + 6, TILE_H + 6, 13, fade(0x1A8B6CFF, a));
            VexoUI.rrect(ctx, x - 1, y - 1, tileW + 2, TILE_H + 2, 11, fade(0x288B6CFF, a));
        }
        VexoUI.rrect(ctx, x, y, tileW, TILE_H, 10, fade(hover ? 0x2CFFFFFF : 0x12FFFFFF, a));
        VexoUI.rline(ctx, x, y, tileW, TILE_H, 10, fade(hover ? 0x60B8A8FF : 0x1EFFFFFF, a));
        // Glyph, and the hotkey number in the corner.
        VexoUI.icon(ctx, this.field_22793, n.glyph, x + 13f, y + 13f, 0.95f,
                fade(hover ? 0xFFE6E0FF : 0xFFD2D0E0, a));
        VexoUI.ts(ctx, this.field_22793, String.valueOf(i + 1),
                x + tileW - 9, y + 5, 0.6f, fade(0x55FFFFFF, a), false);
        // Label + live sub-line.
        VexoUI.tb(ctx, this.field_22793, VexoUI.fit(this.field_22793, LABELS[i], tileW - 12), x + 7, y + 25, fade(0xFFFFFFFF, a));
        String s = sub(n);
        // Sub-line color: gold for the coins tile once an account is loaded, green for the friends
        // tile when anyone is online, grey otherwise.
        int sc = n == VexoFrame.Nav.COINS && VexoApi.account != null ? 0xFFFFC83D
                : n == VexoFrame.Nav.FRIENDS && friendsOnline() > 0 ? 0xFF3DDC84 : 0xFF8A879E;
        VexoUI.ts(ctx, this.field_22793, VexoUI.fit(this.field_22793, s, Math.round((tileW - 12) / 0.7f)),
                x + 7, y + 37, 0.7f, fade(sc, a), false);
        // Notification badge (e.g. pending friend requests).
        String b = badge(n);
        if (!b.isEmpty()) {
            // The badge width follows the text width at 0.7 scale plus 6 px padding, and it is
            // anchored to the tile's top-right corner, overhanging it by 4 px.
            int bw = Math.round(VexoUI.tw(this.field_22793, b) * 0.7f) + 6;
            VexoUI.rrect(ctx, x + tileW - bw - 4, y - 4, bw, 10, 5, fade(0xFFFF5A5A, a));
            VexoUI.ts(ctx, this.field_22793, b, x + tileW - bw - 1, y - 1.5f, 0.7f, fade(0xFFFFFFFF, a), false);
        }
    }

    /** Self preview, only with a player and when the tag fits onto the screen. */
    private void drawSelfTag(class_332 ctx, int y) {
        // Skipped when field_22787.field_1724 is null or when the tag would start within 30 px of
        // the bottom edge.
        if (this.field_22787.field_1724 == null || y > this.field_22790 - 30) return;
        SelfTag.draw(ctx, this.field_22793, this.field_22789 / 2, y, Math.min(260, this.field_22789 - 20));
    }

    // ------------------------------------------------------------- input

    /** Opens the Vexo frame on the given tile's section. */
    private void openTile(int i) {
        VexoFrame.open(this.field_22787, this, this, TILES[i]);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        // Only button 0 is handled here, checked in order Mod-Menü, options, then tiles; any other
        // button or a miss falls through to the superclass.
        if (click.method_74245() == 0) {
            if (VexoUI.inside(mx, my, modsX, btnY(), modsW, BTN_H)) {
                this.field_22787.method_1507(new MenuScreen(this));
                return true;
            }
            if (VexoUI.inside(mx, my, optX, btnY(), BTN_H, BTN_H)) {
                VexoFrame.open(this.field_22787, this, this, VexoFrame.Nav.SETTINGS);
                return true;
            }
            for (int i = 0; i < TILES.length; i++) {
                if (VexoUI.inside(mx, my, tileX(i), tileY(i), tileW, TILE_H)) {
                    openTile(i);
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    boolean hotkey(int key) {
        if (key == GLFW.GLFW_KEY_M) {
            this.field_22787.method_1507(new MenuScreen(this));
            return true;
        }
        if (key == GLFW.GLFW_KEY_O) {
            VexoFrame.open(this.field_22787, this, this, VexoFrame.Nav.SETTINGS);
            return true;
        }
        // Relies on GLFW number keys being consecutive, so keys 1..8 map to tile indices 0..7,
        // matching the eight TILES entries.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_8) {
            openTile(key - GLFW.GLFW_KEY_1);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Hotkeys take priority; only keys hotkey rejects reach the superclass handling.
        if (hotkey(input.comp_4795())) return true;
        return super.method_25404(input);
    }

    // ------------------------------------------------------- lifecycle

    @Override
    public void method_25419() {
        // Returns to the screen given at construction; the no-argument constructor passes null as
        // parent.
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Saves the configuration whenever this screen is removed, covering changes made through
        // the sections it opens.
        ConfigManager.save();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
