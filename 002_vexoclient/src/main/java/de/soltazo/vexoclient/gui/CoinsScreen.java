/*
 * Shows one window with three tabs: a shop for buying offers with coins and trying them on, a coin
 * page with playtime rewards and transaction history, and a creator page for supporting a creator
 * code and managing one's own. layout starts loading the active tab's data through Economy and, on
 * the creator tab, builds the code input. drawContent renders every frame and rebuilds the list of
 * clickable Hit regions, which clickContent checks on the next click. The selected tab and the
 * previewed offer are static, so they carry over to later instances. drawTryOn sets
 * CosmeticsManager.preview and inMenu, and method_25432 clears them again.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.CreatorLogo;
import de.soltazo.vexoclient.api.Economy;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.cosmetics.Catalog;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.social.StreamerMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Shop, coins and creator tabs in one window. Opened from the creator entry
 * it carries the "Creator" title.
 */
public class CoinsScreen extends VexoFrame {

    /**
     * Tab indices match the order of TABS, so TABS[T_CREATOR] is "CREATOR"; clickContent and
     * openOn store these values in tab.
     */
    public static final int T_SHOP = 0, T_COINS = 1, T_CREATOR = 2;
    private static final String[] TABS = {"SHOP", "COINS", "CREATOR"};
    /**
     * Static, so a CoinsScreen built with the public constructor opens on whichever tab was used
     * last.
     */
    private static int tab = T_SHOP;

    /**
     * Index of the first visible row, shared by the shop list and the transaction list; reset to 0
     * on a tab switch and clamped to the list size while drawing.
     */
    private int scroll;
    /**
     * True from the start of layout until the Economy load callback runs; it picks the loading
     * text over the empty-list text.
     */
    private boolean loading;

    public CoinsScreen(class_437 parent) { this(parent, Nav.COINS); }

    private CoinsScreen(class_437 parent, Nav nav) {
        // The title follows the nav: only Nav.CREATOR gets "Creator", every other nav gets "Shop &
        // Coins".
        super(parent, nav, nav == Nav.CREATOR ? "Creator" : "Shop & Coins");
    }

    /** Opens on the given tab. */
    public static CoinsScreen openOn(class_437 parent, int t) {
        // tab is set before the constructor runs so the new screen's layout loads this tab.
        // Nav.CREATOR is used only when StreamerMode.creator() is true; otherwise even the creator
        // tab opens under Nav.COINS.
        tab = t;
        return new CoinsScreen(parent, t == T_CREATOR && StreamerMode.creator() ? Nav.CREATOR : Nav.COINS);
    }

    @Override protected void layout() {
        // Cleared on every layout, so only the creator tab has a field and drawCreator skips the
        // code controls elsewhere.
        codeField = null;
        // Without login nothing is loaded and loading stays false; drawContent then shows the
        // notice.
        if (!VexoApi.canLogin()) return;
        loading = true;
        if (tab == T_SHOP) {
            Economy.loadShop(() -> loading = false);
        } else if (tab == T_COINS) {
            Economy.loadWallet(() -> loading = false);
        } else {
            VexoApi.Account a = VexoApi.account;
            // The dashboard is only fetched for accounts with their own creator code; otherwise
            // loading ends at once so the dashboard area never waits for data.
            if (a != null && !a.creatorCode.isEmpty()) Economy.loadDashboard(() -> loading = false);
            else loading = false;
            if (a != null) {
                // Placed 40 px below the tabs, at most 160 px wide and narrower in small windows:
                // with cw 250 the width is 140.
                codeField = new class_342(field_22793, cx + 6, belowTabs() + 40,
                    Math.min(160, cw - 110), 18, class_2561.method_43470("Code"));
                codeField.method_1880(20);
                codeField.method_47404(class_2561.method_43470("CREATORCODE").method_27692(class_124.field_1063));
                method_37063(codeField);
            }
        }
    }

    private class_342 codeField;

    // Status line of the active tab: text, color, expiry
    private String status = "";
    private int statusColor = 0xFFB8B6C8;
    /**
     * Millisecond deadline; the status line is drawn only while the current time is below it.
     */
    private long statusUntil;

    /** Small "click again to confirm" for buying with coins. */
    private String armed = "";
    /**
     * armed holds the id of the offer waiting for a second click, and armedUntil is the time at
     * which that wait ends.
     */
    private long armedUntil;

    /**
     * Every status stays visible for 6 seconds and replaces the previous one.
     */
    private void setStatus(String s, int c) {
        status = s; statusColor = c; statusUntil = System.currentTimeMillis() + 6000;
    }

    /**
     * Draws the button and registers its action only when enabled, so disabled buttons are visible
     * but not clickable, and they never show hover.
     */
    private void btn(class_332 ctx, int x, int y, int w, int h, String label, String glyph,
                     boolean primary, boolean enabled, int mx, int my, Runnable a) {
        final boolean hover = enabled && VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, glyph, hover, primary, enabled);
        if (enabled) hits.add(new Hit(x, y, w, h, a));
    }

    private record Hit(int x, int y, int w, int h, Runnable action) {}
    /**
     * Rebuilt on every frame, so a click is matched against the regions of the last frame drawn.
     */
    private final List<Hit> hits = new ArrayList<>();

    @Override protected void drawContent(class_332 ctx, int mx, int my, float delta) {
        // Clearing first keeps regions of a previous tab or of scrolled-away rows from reacting to
        // clicks.
        hits.clear();
        drawTabs(ctx, TABS, tab, mx, my);

        VexoApi.Account a = VexoApi.account;
        // Balance always visible, also while the data of a tab loads.
        if (a != null) {
            // The balance badge is right-aligned: its width is the text width plus 18, and it ends
            // 8 px before the right content edge.
            final String c = a.coins + " Coins";
            final int w = VexoUI.tw(field_22793, c) + 18;
            final int x = cx + cw - 8 - w;
            VexoUI.box(ctx, x, py + 9, w, 18, 0x30FFC83D);
            VexoUI.icon(ctx, field_22793, "\uF3A5", x + 4, py + 14, 0xFFFFC83D);
            VexoUI.t(ctx, field_22793, c, x + 15, py + 14, 0xFFFFC83D);
        }

        // Returning here means no tab content regions are registered, only the tab strip stays
        // usable.
        if (!VexoApi.canLogin() || a == null) {
            drawNotice(ctx, "\uF3A5", "Nicht verbunden",
                "Starte das Spiel über den VexoClient-Launcher, dann gibt es Coins und Shop.", top + 50);
            return;
        }
        // Try-on only while the shop tab is in use.
        if (tab != T_SHOP) CosmeticsManager.preview = null;
        switch (tab) {
            case T_COINS   -> drawCoins(ctx, a, mx, my);
            case T_CREATOR -> drawCreator(ctx, a, mx, my);
            default        -> drawShop(ctx, a, mx, my);
        }
        // Status message of the active tab (buy/creator-code result).
        if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
            // The status text is cut to the content width minus 20 and drawn 10 px above the
            // bottom edge.
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, status, cw - 20), cx + 8, bottom - 10, statusColor);
        }
    }

    private void drawShop(class_332 ctx, VexoApi.Account a, int mx, int my) {
        int x = cx + 6, y = belowTabs();
        List<Economy.Offer> list = Economy.offers;
        // An empty list shows the loading text while loading is true, and the no-offers text after
        // loading ends.
        if (list.isEmpty()) {
            VexoUI.t(ctx, field_22793, loading ? "Lade Shop ..." : "Gerade gibt es keine Angebote.",
                x, y + 4, 0xFFB8B6C8);
            return;
        }
        if (!a.refName.isEmpty()) {
            // Creator icon next to the link note
            int tx = CreatorLogo.draw(ctx, a.refLogo, x, y - 1, 9) ? x + 12 : x;
            VexoUI.small(ctx, field_22793, "Du unterstützt " + a.refName
                + " (Code " + a.refCode + ")", tx, y, 0xFFB9A8FF);
            y += 10;
        }
        int rowH = 34;
        // Rows are 34 px tall: with 140 px of free height, 4 rows fit; at least one row is always
        // shown.
        int rows = Math.max(1, (bottom - 14 - y) / rowH);
        // Clamped so the last page is full: 10 offers and 4 rows allow scroll 0 to 6, and fewer
        // offers than rows force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, list.size() - rows)));
        // Wide window: the try-on uses the space right of the offers.
        final int pvW = cw >= 420 ? Math.min(150, cw / 4) : 0;
        final int right = cx + cw - 6 - (pvW > 0 ? pvW + 8 : 0);
        Economy.Offer hoverOffer = null;
        for (int i = scroll; i < list.size() && i < scroll + rows; i++) {
            Economy.Offer o = list.get(i);
            int ry = y + (i - scroll) * rowH;
            // The hover test leaves out the 3 px gap at the bottom of each row, so the gap between
            // rows hovers nothing.
            if (mx >= x && mx < right && my >= ry && my < ry + rowH - 3) hoverOffer = o;
            VexoUI.box(ctx, x, ry, right - x, rowH - 3, 0x10FFFFFF);
            // 120 px are kept free on the right for the price button.
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, o.name(), right - x - 120), x + 6, ry + 4, 0xFFFFFFFF);
            final String sub = o.desc().isEmpty() ? String.join(", ", o.contents())
                : o.desc() + "  ·  " + String.join(", ", o.contents());
            // The width limit is divided by 0.75 to widen it for the small text line.
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, sub,
                (int)((right - x - 120) / 0.75f)), x + 6, ry + 15, 0xFFB8B6C8);
            if (o.creatorPct() > 0) {
                VexoUI.small(ctx, field_22793, o.creatorName() + " bekommt "
                    + trimPct(o.creatorPct()) + " %", x + 6, ry + 23, 0xFFB9A8FF);
            }
            // A coin price wins when above zero; otherwise cents become euros, 499 giving "4.99 €"
            // formatted in the default locale.
            final String price = o.priceCoins() > 0 ? o.priceCoins() + " Coins"
                : String.format("%.2f €", o.priceEurCents() / 100.0);
            final int bw = 96;
            // Owned offers get a disabled button drawn directly, so no hit is registered for them.
            if (o.owned()) {
                VexoUI.button(ctx, field_22793, right - bw - 6, ry + 7, bw, 16,
                    "Gekauft", "\uF00C", false, false, false);
            } else if (o.priceCoins() <= 0) {
                // Real-money offers are bought in the launcher
                VexoUI.button(ctx, field_22793, right - bw - 6, ry + 7, bw, 16,
                    price, null, false, false, false);
                VexoUI.small(ctx, field_22793, "Kaufen im Launcher",
                    right - bw - 6, ry + 25, 0xFF8A879E);
            } else {
                // The confirm label shows only for the armed offer and only until armedUntil
                // passes.
                final boolean confirm = armed.equals(o.id()) && System.currentTimeMillis() < armedUntil;
                // Too few coins disables the button through btn, so the click action is never
                // registered.
                final boolean enough = a.coins >= o.priceCoins();
                btn(ctx, right - bw - 6, ry + 7, bw, 16,
                    confirm ? "Wirklich kaufen?" : price, "\uF3A5", confirm, enough, mx, my, () -> {
                        // The armed state is checked again at click time because it can expire
                        // between frames. Two clicks within 4 seconds buy; a later click just arms
                        // again, and arming another offer replaces this one.
                        if (armed.equals(o.id()) && System.currentTimeMillis() < armedUntil) {
                            armed = "";
                            // The pending status is set first; the success or error callback then
                            // replaces it.
                            setStatus("Kaufe ...", 0xFFB8B6C8);
                            Economy.buy(o,
                                name -> setStatus("Gekauft: " + name, 0xFF3DDC84),
                                msg -> setStatus(msg, 0xFFFF5A5A));
                        } else {
                            armed = o.id();
                            armedUntil = System.currentTimeMillis() + 4000;
                        }
                    });
                // Shows the shortfall: price 500 with 320 coins gives "Es fehlen 180".
                if (!enough) VexoUI.small(ctx, field_22793, "Es fehlen " + (o.priceCoins() - a.coins),
                    right - bw - 6, ry + 25, 0xFFFF5A5A);
            }
        }
        if (pvW > 0) {
            // Keep the last shown items on screen while hovering over the
            // background instead of letting empty rows reset the preview.
            if (hoverOffer != null && !hoverOffer.itemIds().isEmpty()) previewOffer = hoverOffer;
            // The panel spans from below the tabs to 10 px above the bottom, right of the offer
            // rows.
            drawTryOn(ctx, right + 8, belowTabs(), pvW, bottom - 10 - belowTabs(), mx, my);
        }
    }

    /** Offer currently shown in the try-on (stays while hovering over the background). */
    private static Economy.Offer previewOffer;

    /** Live try-on: draws the hovered offer's items onto the player. */
    private void drawTryOn(class_332 ctx, int x, int y, int w, int h, int mx, int my) {
        VexoUI.box(ctx, x, y, w, h, 0xA0101018);
        VexoUI.line(ctx, x, y, w, h, 0x1FFFFFFF);
        ctx.method_25296(x + 1, y + h - 40, x + w - 1, y + h - 1, 0x00000000, 0x407C5CFF);

        Map<String, String> pv = null;
        if (previewOffer != null) {
            pv = new HashMap<>();
            // Builds a slot-to-id map; ids missing from Catalog are skipped, and a later item in
            // the same slot overwrites an earlier one.
            for (String id : previewOffer.itemIds()) {
                Catalog.Item it = Catalog.get(id);
                if (it != null) pv.put(it.slot(), it.id());
            }
        }
        // An empty map becomes null so the manager gets no empty preview.
        CosmeticsManager.preview = pv == null || pv.isEmpty() ? null : pv;
        CosmeticsManager.inMenu = true;

        VexoUI.small(ctx, field_22793, "ANPROBE", x + 6, y + 5, 0xFFB9A8FF);
        if (previewOffer != null) {
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, previewOffer.name(),
                (int)((w - 12) / 0.75f)), x + 6, y + 15, 0xFFFFFFFF);
        } else {
            VexoUI.small(ctx, field_22793, "Fahr über ein Angebot", x + 6, y + 15, 0xFFB8B6C8);
        }

        // Without a player the header texts are drawn but no doll.
        if (field_22787.field_1724 == null) return;
        // The doll size is clamped to 26..60: h 200 gives 73 and is capped to 60, while h 100
        // gives 23 and is raised to 26.
        int size = Math.max(26, Math.min(60, (h - 50) / 2 - 2));
        int cxp = x + w / 2;
        int baseY = y + h - 16;
        // Follow the cursor and sway slowly, so the doll isn't stiff.
        float lookX = cxp + (cxp - mx) * 0.15f + (float) Math.sin(System.currentTimeMillis() / 1600.0) * 30f;
        float lookY = baseY - size * 1.6f;
        ctx.method_44379(x + 1, y + 26, x + w - 1, y + h - 1);
        class_490.method_2486(ctx, x + 1, y + 26, x + w - 1, baseY + 4,
            size, 0.0625f, lookX, lookY, field_22787.field_1724);
        ctx.method_44380();
    }

    /**
     * Resets the static try-on state that drawTryOn writes, so it does not outlive this screen.
     */
    @Override public void method_25432() {
        super.method_25432();
        CosmeticsManager.preview = null;
        CosmeticsManager.inMenu = false;
    }

    private static String trimPct(double p) {
        // Whole percentages drop the fraction: 15.0 gives "15", while 12.5 stays "12.5".
        return p == Math.floor(p) ? String.valueOf((long) p) : String.valueOf(p);
    }

    private void drawCoins(class_332 ctx, VexoApi.Account a, int mx, int my) {
        int x = cx + 6, y = belowTabs();
        // Two equal columns share the content width after 18 px of margins and gap.
        int colW = (cw - 18) / 2;

        // ---- Playtime rewards ----
        VexoUI.section(ctx, field_22793, x, y, "\uF017", "Spielzeit heute: " + (a.playTodayS / 60) + " Min.");
        y += 14;
        for (VexoApi.PlayTier t : a.playTiers) {
            // Tiers stop once fewer than 30 px are left above the bottom, since the remaining ones
            // would not fit.
            if (y > bottom - 30) break;
            // Progress is seconds over the tier's minutes: 900 s of a 30-minute tier gives 0.5;
            // zero or negative minutes count as full.
            float p = t.minutes() <= 0 ? 1f : Math.min(1f, t.progressS() / (t.minutes() * 60f));
            String l = t.name() + "  +" + t.coins() + (t.done() ? "  ✔" : "");
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, l, colW), x, y, t.done() ? 0xFF3DDC84 : 0xFFE0E0E6);
            y += 10;
            ctx.method_25294(x, y, x + colW, y + 4, 0x40FFFFFF);
            ctx.method_25294(x, y, x + Math.round(colW * p), y + 4, t.done() ? 0xFF3DDC84 : 0xFFFFC83D);
            y += 8;
            // "weekly" and "once" get their own labels; any other period is shown as today.
            VexoUI.small(ctx, field_22793, (t.done() ? "erhalten"
                : (t.progressS() / 60) + " / " + t.minutes() + " Min.") + " · "
                    + ("weekly".equals(t.period()) ? "diese Woche" : "once".equals(t.period()) ? "einmalig" : "heute"),
                x, y, 0xFF8A879E);
            y += 11;
        }
        VexoUI.small(ctx, field_22793, "Gezählt wird nur aktive Spielzeit, die der Server misst.",
            x, bottom - 22, 0xFF8A879E);

        // ---- Transactions ----
        int rx = x + colW + 12, ry = belowTabs();
        VexoUI.section(ctx, field_22793, rx, ry, "\uF3A5", "Buchungen");
        ry += 14;
        List<Economy.Tx> tx = Economy.wallet;
        if (tx.isEmpty()) {
            VexoUI.t(ctx, field_22793, loading ? "Lade ..." : "Noch keine Buchungen.", rx, ry, 0xFFB8B6C8);
            return;
        }
        // Transaction rows are 20 px tall, at least one row is shown.
        int rows = Math.max(1, (bottom - 14 - ry) / 20);
        // Uses the same scroll value as the shop, clamped against the transaction count.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, tx.size() - rows)));
        for (int i = scroll; i < tx.size() && i < scroll + rows; i++) {
            Economy.Tx t = tx.get(i);
            int yy = ry + (i - scroll) * 20;
            // Positive amounts get a "+"; negatives carry their own sign, and zero is shown
            // plainly in green.
            String amt = (t.amount() > 0 ? "+" : "") + t.amount();
            VexoUI.t(ctx, field_22793, amt, rx, yy, t.amount() >= 0 ? 0xFF3DDC84 : 0xFFFF5A5A);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, t.kindName(), colW - 50), rx + 40, yy, 0xFFE0E0E6);
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793,
                VexoUI.date(t.t()) + "  " + t.reason(), (int)(colW / 0.75f)), rx + 40, yy + 9, 0xFF8A879E);
        }
    }

    private void drawCreator(class_332 ctx, VexoApi.Account a, int mx, int my) {
        int x = cx + 6, y = belowTabs();
        int colW = (cw - 18) / 2;
        VexoUI.section(ctx, field_22793, x, y, "\uF004", "Creator unterstützen");
        y += 14;

        if (a.refCode.isEmpty()) {
            for (String l : VexoUI.wrap(field_22793,
                "Gib den Code deines Lieblings-Creators ein - sofort aktiv und jederzeit änderbar. "
                    + "Bei Käufen mit Coins bekommt er einen Anteil, dich kostet das nichts extra.", colW, 2)) {
                VexoUI.small(ctx, field_22793, l, x, y, 0xFFB8B6C8); y += 9;
            }
        } else {
            // No suffix when the status is "active"; "paused" gets its own text, and any other
            // status is shown as not active.
            String st = "active".equals(a.refStatus) ? "" : " (gerade "
                + ("paused".equals(a.refStatus) ? "pausiert" : "nicht aktiv") + ")";
            int lx = x;
            if (CreatorLogo.draw(ctx, a.refLogo, x, y - 2, 20)) lx = x + 24;
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, "Du unterstützt " + a.refName + st,
                colW - (lx - x)), lx, y, 0xFFFFFFFF);
            y += 11;
            VexoUI.small(ctx, field_22793, "Code: " + a.refCode + "  ·  jederzeit änderbar", lx, y, 0xFF8A879E);
        }

        // Assign, change or remove the supported creator's code.
        if (codeField != null) {
            // Decides the button label and whether the remove button is offered.
            boolean has = !a.refCode.isEmpty();
            btn(ctx, codeField.method_46426() + codeField.method_25368() + 4, codeField.method_46427(), 70, 18,
                has ? "Ändern" : "Einlösen", "\uF00C", true, true, mx, my, () -> {
                // The field is read at click time; an empty or blank entry does nothing.
                String code = codeField.method_1882().trim();
                if (code.isEmpty()) return;
                setStatus("Prüfe Code ...", 0xFFB8B6C8);
                // On success method_41843 is called, the same call a tab switch makes.
                Economy.assignCreator(code,
                    n -> { setStatus("Du unterstützt jetzt " + n, 0xFF3DDC84); method_41843(); },
                    msg -> setStatus(msg, 0xFFFF5A5A));
                });
            if (has) {
                btn(ctx, codeField.method_46426(), codeField.method_46427() + 22, 70, 14, "Entfernen", null, false, true, mx, my, () -> {
                    setStatus("Entferne Creator-Code ...", 0xFFB8B6C8);
                    Economy.unassignCreator(
                        () -> { setStatus("Creator-Code entfernt", 0xFF3DDC84); method_41843(); },
                        msg -> setStatus(msg, 0xFFFF5A5A));
                });
            }
            // The next block starts below the buttons: 42 px with the remove button, 26 px
            // without.
            y = codeField.method_46427() + (has ? 42 : 26);
            // Creator icon appearance
            VexoUI.small(ctx, field_22793, "Icon vor deinem Namen", x, y, 0xFFB8B6C8); y += 10;
            // The preview pill is the name width plus 34, capped at the column width.
            int pw = Math.min(colW, VexoUI.tw(field_22793, a.name) + 34);
            VexoUI.rrect(ctx, x, y, pw, 20, 5, 0xE00D0C14);
            int nx = x + 6;
            // Without a logo a "V" stands in front of the name and the name starts closer.
            if (CreatorLogo.draw(ctx, a.iconLogo(), x + 4, y + 2, 16)) nx = x + 24;
            else { VexoUI.t(ctx, field_22793, "V", x + 6, y + 6, 0xFF9C84FF); nx = x + 16; }
            VexoUI.t(ctx, field_22793, a.name, nx, y + 6, 0xFFFFFFFF);
            y += 24;
            // At least 1, so an empty option list cannot divide by zero.
            int n = Math.max(1, a.iconOptions.size());
            // Tiles share the column, clamped to 50..96: colW 200 and 3 options give (200 - 8) / 3
            // = 64.
            int tw = Math.max(50, Math.min(96, (colW - (n - 1) * 4) / n));
            for (int k = 0; k < a.iconOptions.size(); k++) {
                String[] o = a.iconOptions.get(k);
                // o[0] is the option key compared with iconChoice, and o[2] is the logo drawn on
                // the tile.
                boolean on = o[0].equals(a.iconChoice);
                int tx = x + k * (tw + 4);
                String label = "vexo".equals(o[0]) ? "VexoClient" : ("own".equals(o[0]) ? "Mein Logo" : "Creator");
                // The selected tile is drawn primary but disabled, so it cannot be clicked again;
                // the leading spaces leave room for the logo at tx + 3.
                btn(ctx, tx, y, tw, 20, "     " + label, null, on, !on, mx, my, () -> {
                    setStatus("Icon wird umgestellt ...", 0xFFB8B6C8);
                    Economy.setIcon(o[0],
                        () -> setStatus("Icon geändert", 0xFF3DDC84),
                        msg -> setStatus(msg, 0xFFFF5A5A));
                });
                if (!CreatorLogo.draw(ctx, o[2], tx + 3, y + 2, 16))
                    VexoUI.t(ctx, field_22793, "V", tx + 6, y + 6, 0xFF9C84FF);
            }
        }

        // Accounts without their own creator code see only the left column.
        if (a.creatorCode.isEmpty()) return;

        // Own Creator-Code mini-dashboard
        int rx = x + colW + 12, ry = belowTabs();
        VexoUI.section(ctx, field_22793, rx, ry, "\uF005", "Dein Creator-Code");
        ry += 14;
        // An inactive code is drawn grey and gets a status line below it.
        boolean active = a.isCreator();
        int cx0 = rx;
        if (CreatorLogo.draw(ctx, a.creatorLogo, rx, ry - 4, 16)) cx0 = rx + 20;
        VexoUI.t(ctx, field_22793, a.creatorCode, cx0, ry, active ? 0xFFFFC83D : 0xFF8A879E);
        btn(ctx, rx + colW - 60, ry - 3, 60, 14, "Kopieren", null, false, true, mx, my, () -> {
            field_22787.field_1774.method_1455(a.creatorCode);
            setStatus("Code kopiert", 0xFF3DDC84);
        });
        ry += 12;
        if (!active) {
            // "paused" and "expired" have their own texts; any other inactive status is shown as
            // revoked.
            VexoUI.small(ctx, field_22793, "Status: " + ("paused".equals(a.creatorStatus) ? "pausiert - keine Provision"
                : "expired".equals(a.creatorStatus) ? "abgelaufen" : "widerrufen"), rx, ry, 0xFFFF5A5A);
            ry += 10;
        }
        // Supporters may wear the creator logo
        if (toggleRow(ctx, rx, ry + 2, colW, "Unterstützer dürfen mein Logo tragen", a.creatorFanLogo, mx, my)) hoverNote =
            "Aus: Spieler mit deinem Code tragen das VexoClient-Logo vor dem Namen statt deines Logos.";
        // Captured at draw time, so a click sends the opposite of the value shown.
        final boolean fanNow = a.creatorFanLogo;
        // Registered directly rather than through btn, so the whole 16 px row reacts to clicks.
        hits.add(new Hit(rx, ry + 2, colW, 16, () -> {
            setStatus("Wird gespeichert ...", 0xFFB8B6C8);
            Economy.setFanLogo(!fanNow,
                () -> setStatus(!fanNow ? "Dein Logo ist für Unterstützer wählbar"
                    : "Unterstützer sehen jetzt das VexoClient-Logo", 0xFF3DDC84),
                msg -> setStatus(msg, 0xFFFF5A5A));
        }));
        ry += 20;

        // ---- Streamer mode ----
        ry += 4;
        VexoUI.small(ctx, field_22793, "STREAMER-MODUS", rx, ry, 0xFFB9A8FF); ry += 10;
        if (toggleRow(ctx, rx, ry, colW, "Namen anderer ausblenden", StreamerMode.hideNames, mx, my))
            hoverNote = "Nametags, Tab-Liste und Freunde zeigen \"Spieler-1234\" statt Namen (Chat/Server-Anzeigen nicht).";
        // A local toggle, saved right away through StreamerMode.save with no server call.
        hits.add(new Hit(rx, ry, colW, 16, () -> { StreamerMode.hideNames = !StreamerMode.hideNames; StreamerMode.save(); }));
        ry += 18;
        if (toggleRow(ctx, rx, ry, colW, "CC: CODE unter deiner Beschreibung", StreamerMode.showCode, mx, my))
            hoverNote = "Zeigt \"CC: " + a.creatorCode + "\" unter den Beschreibungen im Mod-Menü (nur für dich sichtbar).";
        hits.add(new Hit(rx, ry, colW, 16, () -> { StreamerMode.showCode = !StreamerMode.showCode; StreamerMode.save(); }));
        ry += 18;
        // Live preview of the exact output format
        VexoUI.box(ctx, rx, ry, colW, 26, 0x10FFFFFF);
        VexoUI.small(ctx, field_22793, "Vorschau: Fullbright - macht alles hell ...", rx + 4, ry + 4, 0xFFB8B6C8);
        // A null line means the feature is off and is shown as "(aus)".
        final String line = StreamerMode.codeLine();
        VexoUI.small(ctx, field_22793, line == null ? "(aus)" : line, rx + 4, ry + 14,
            line == null ? 0xFF8A879E : 0xFFFFC83D);
        ry += 30;

        // Small dashboard of the own creator code
        JsonObject d = Economy.dashboard;
        // Stats appear only once the dashboard has "sums"; until then the loading text shows while
        // loading, and nothing afterwards.
        if (d != null && d.has("sums")) {
            JsonObject sums = d.getAsJsonObject("sums");
            String s = "Einlösungen: " + d.get("redemptions").getAsInt()
                + "  ·  Käufe: " + d.getAsJsonArray("purchases").size();
            VexoUI.small(ctx, field_22793, s, rx, ry, 0xFFE0E0E6); ry += 9;
            VexoUI.small(ctx, field_22793, "Provision: vorgemerkt " + sums.get("pending").getAsLong()
                + " · verfügbar " + sums.get("available").getAsLong()
                + " · storniert " + sums.get("cancelled").getAsLong(), rx, ry, 0xFFE0E0E6); ry += 9;
            JsonElement hint = d.get("status_hint");
            // The hint line is drawn only when present and not empty.
            if (hint != null && !hint.getAsString().isEmpty())
                VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, hint.getAsString(),
                    (int)(colW / 0.75f)), rx, ry, 0xFFFF9F43);
        } else if (loading) {
            VexoUI.small(ctx, field_22793, "Lade Dashboard ...", rx, ry, 0xFF8A879E);
        }
    }

    @Override protected boolean clickContent(double mx, double my, int button) {
        // Only the left button can switch tabs; other buttons get -1.
        int t = button == 0 ? clickTabs(TABS, mx, my) : -1;
        // A tab switch resets scroll and calls method_41843 so the new tab starts at the top.
        if (t >= 0) { tab = t; scroll = 0; method_41843(); return true; }
        if (button == 0) {
            // Checked from last to first, so where regions overlap the one registered last wins.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (VexoUI.inside(mx, my, h.x, h.y, h.w, h.h)) { h.action.run(); return true; }
            }
        }
        return false;
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel event moves one row regardless of its size, upward for positive values; only
        // the lower bound is applied here, and the next draw clamps the upper one.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical));
        return true;
    }
}
