/*
 * Builds a tabbed Vexo+ screen where the player edits a working copy of their nametag style, picks
 * name colours and extra text, and redeems codes. Clicks, drags and field callbacks change `edit`
 * and call changed(), which only schedules a save. The periodic method_25393 sends a snapshot to
 * VexoApi once the delay has passed, and method_25432 sends any still-pending save when the screen
 * closes. syncEdit copies the account's style into `edit` when the API revision moves and no save
 * is pending. layout rebuilds only the active tab's input fields, and drawContent and clickContent
 * share the same geometry helpers so hit areas match what is drawn.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.NametagStyle;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.cosmetics.Catalog;
import de.soltazo.vexoclient.nametag.NametagFx;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * The Vexo+ hub: nametag styles, colors, where the style shows, extra text and
 * the Vexo+ code redemption. Every change saves automatically to the API.
 */
public class VexoPlusScreen extends VexoFrame {

    /**
     * Tab indices used throughout are 0 styles, 1 colours, 2 extra text and 3 code; drawContent
     * sends every index other than 0, 1 and 2 to the code tab.
     */
    private static final String[] TABS = {"STIL", "FARBE", "EXTRA-TEXT", "CODE EINLÖSEN"};
    /**
     * Static, so the chosen tab carries over to the next screen instance; openOn writes it before
     * constructing, so the new screen's layout builds the requested tab.
     */
    private static int tab;

    /**
     * Height of one style row in pixels; rows are drawn 2 px shorter to leave a gap, while hit
     * testing divides by the full height.
     */
    private static final int ROW_H = 18;

    /**
     * Pixel offset into the style list, clamped to 0..maxScroll() when it is drawn or wheeled, and
     * reset to 0 on a tab change.
     */
    private int scroll;
    /**
     * Working copy that every control edits; syncEdit can replace the whole object, so code must
     * read it fresh instead of holding an older reference.
     */
    private NametagStyle edit;
    /** Last API revision we synced from — resync when it changes. */
    private int seenRevision = -1;
    /**
     * Time in ms when the pending save is due, or 0 when nothing is pending; only in the 0 state
     * may syncEdit overwrite `edit` with a newer account revision.
     */
    private long saveAt; // debounce server saves
    private String status = "";
    private int statusColor = 0xFFB8B6C8;
    /**
     * The status text is drawn only until this time; setStatus sets it 5000 ms ahead.
     */
    private long statusUntil;

    // widgets
    private class_342 extraField;
    private class_342 codeField;
    private class_342 hex1Field;
    private class_342 hex2Field;
    /**
     * Set while a redemption request is running, so a second click or key press cannot send the
     * same code again.
     */
    private boolean redeeming;
    /**
     * Stays true from a press on the size track until any mouse release, so dragging keeps
     * updating the size even after the pointer leaves the track.
     */
    private boolean draggingSize;

    public VexoPlusScreen(class_437 parent) {
        super(parent, Nav.PLUS, "Vexo+");
    }

    /**
     * Example: openOn(parent, 3) sets tab to 3, so the screen opens directly on code redemption.
     */
    public static VexoPlusScreen openOn(class_437 parent, int tabIndex) {
        tab = tabIndex;
        return new VexoPlusScreen(parent);
    }

    /**
     * A null account counts as not Vexo+, which locks every paid control.
     */
    private boolean plus() {
        VexoApi.Account a = VexoApi.account;
        return a != null && a.plus;
    }

    private String playerName() {
        return field_22787.method_1548().method_1676();
    }

    @Override
    protected void layout() {
        // Requests an API resync within 1500 ms and forces a load only when no working copy exists
        // yet, so re-layouts on tab switches or resizes keep unsaved edits.
        VexoApi.syncSoon(1500);
        syncEdit(edit == null);

        // All field references are cleared because only the active tab's fields are created below,
        // and the early return leaves them all null; draw and click code null-check them to learn
        // which exist.
        extraField = null;
        codeField = null;
        hex1Field = null;
        hex2Field = null;
        int x = cx + 6;
        int y = belowTabs();
        if (!VexoApi.canLogin()) return;

        if (tab == 1) {
            // Each field sits 31 px below its colour row, right of the "#" label drawn at y + 35
            // and, at 64 px wide from x + 14, ending before the preview swatch at x + 84.
            hex1Field = hexField(x + 14, colorRowY(0) + 31, true);
            hex2Field = hexField(x + 14, colorRowY(1) + 31, false);
        } else if (tab == 2) {
            extraField = new class_342(field_22793, x, y + 36, Math.min(220, cw - 12), 18,
                    class_2561.method_43470("Extra-Text"));
            extraField.method_1880(24);
            extraField.method_47404(class_2561.method_43470("z. B. Clan-Name oder Spruch").method_27692(class_124.field_1063));
            extraField.method_1852(edit.extraText);
            // Each keystroke stores the cleaned text and restarts the save delay, so typing a word
            // leads to one save after the last key.
            extraField.method_1863(t -> {
                edit.extraText = NametagStyle.clean(t);
                changed();
            });
            // Enabled only for Vexo+; drawExtra re-applies this every frame, so a change of
            // account state unlocks the field without a re-layout.
            extraField.field_22763 = plus();
            method_37063(extraField);
        } else if (tab == 3) {
            codeField = new class_342(field_22793, x, y + 62, Math.min(200, cw - 110), 20,
                    class_2561.method_43470("Code"));
            codeField.method_1880(24);
            codeField.method_47404(class_2561.method_43470("VEXO-XXXX-XXXX-XXXX").method_27692(class_124.field_1063));
            method_37063(codeField);
        }
    }

    /** Sync the working effect from the API account (when not being edited). */
    private void syncEdit(boolean force) {
        // With no account, a default style is created once so drawing code always has a non-null
        // `edit`. Otherwise the account style is copied when there is no copy yet, when forced, or
        // when the API revision differs from the last one seen and no save is pending. Working on
        // a copy keeps edits local until a save sends them.
        VexoApi.Account a = VexoApi.account;
        if (a == null) {
            if (edit == null) edit = new NametagStyle();
            return;
        }
        if (edit == null || force
                || saveAt == 0 && seenRevision != VexoApi.revision) {
            edit = a.nametag.copy();
            seenRevision = VexoApi.revision;
        }
    }

    // ---- autosave ----------------------------------------------------------

    private void changed() {
        // Each call pushes the deadline 700 ms past the latest change: changes at 0 ms and 500 ms
        // lead to a single save at 1200 ms.
        saveAt = System.currentTimeMillis() + 700;
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
        statusUntil = System.currentTimeMillis() + 5000;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The deadline is reset before sending, so each change window saves once. The data sent is
        // a copy, so edits made during the request are not part of it. On success seenRevision
        // takes the current revision, so syncEdit does not treat that revision as new and replace
        // `edit`. Errors are shown as red status text.
        if (saveAt != 0 && System.currentTimeMillis() >= saveAt) {
            saveAt = 0;
            NametagStyle snapshot = edit.copy();
            VexoApi.saveNametag(snapshot,
                    res -> {
                        seenRevision = VexoApi.revision;
                        setStatus("Gespeichert", 0xFF3DDC84);
                    },
                    err -> setStatus(err, 0xFFFF5A5A));
        }
        // Runs every tick; with force false it reloads only after a revision change with no save
        // pending.
        syncEdit(false);
    }

    // ---- status chip --------------------------------------------------------

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The status chip is drawn before the login check, so it also appears above the
        // unavailable notice.
        drawStatusChip(ctx);

        if (!VexoApi.canLogin()) {
            drawNotice(ctx, "\uf521", "Vexo+ nicht verfügbar", VexoApi.loginHint(), top + 40);
            return;
        }
        drawTabs(ctx, TABS, tab, mouseX, mouseY);

        switch (tab) {
            case 0 -> drawStyles(ctx, mouseX, mouseY);
            case 1 -> drawColors(ctx, mouseX, mouseY);
            case 2 -> drawExtra(ctx, mouseX, mouseY);
            default -> drawCode(ctx, mouseX, mouseY);
        }
        // The status line is right-aligned beside the tabs and is hidden once its 5-second window
        // ends; the text itself is not cleared.
        if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
            int sw = VexoUI.tw(field_22793, status);
            VexoUI.t(ctx, field_22793, status, px + pw - 10 - sw, tabsY() + 4, statusColor);
        }
    }

    private void drawStatusChip(class_332 ctx) {
        VexoApi.Account a = VexoApi.account;
        String text;
        int fill;
        int color;
        if (a != null && a.plus) {
            // Lifetime takes priority over an end date, and a plusUntil of 0 or less leaves out
            // the "BIS" date.
            text = a.plusLifetime ? "LIFETIME"
                    : "AKTIV" + (a.plusUntil > 0 ? " BIS " + VexoUI.date(a.plusUntil) : "");
            fill = 0x40FFC83D;
            color = 0xFFFFC83D;
        } else {
            text = "NICHT AKTIV";
            fill = 0x20FFFFFF;
            color = 0xFFB8B6C8;
        }
        // The extra 22 px make room for the icon at x + 5 and the text at x + 17, plus right
        // padding; the chip is right-aligned 10 px inside the panel.
        int w = VexoUI.tw(field_22793, text) + 22;
        int x = px + pw - 10 - w;
        VexoUI.box(ctx, x, py + 10, w, 16, fill);
        VexoUI.icon(ctx, field_22793, "\uf521", x + 5, py + 14, color);
        VexoUI.t(ctx, field_22793, text, x + 17, py + 14, color);
    }

    // ---- styles -------------------------------------------------------------

    private int listX() { return cx + 6; }

    /**
     * Example: cw 300 gives min(190, 141) = 141 px, and the preview column starts 10 px to the
     * right of the list.
     */
    private int listW() {
        // Leave room on the right for the preview column.
        return Math.min(190, (cw - 18) / 2);
    }

    private int listTop() { return belowTabs(); }

    /**
     * Example: 20 styles make 360 px of content; if the visible list from listTop() to bottom is
     * 200 px, up to 160 px can be scrolled. A list that fits gives 0.
     */
    private int maxScroll() {
        int content = NametagStyle.STYLES.length * ROW_H;
        return Math.max(0, content - (bottom - listTop()));
    }

    private void drawStyles(class_332 ctx, int mouseX, int mouseY) {
        int lx = listX();
        int lw = listW();
        int ly = listTop();
        // Clamping on each draw handles a resize that shrank maxScroll() since the last wheel
        // event.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        float t = NametagFx.time();
        String name = playerName();
        boolean plus = plus();

        // scrollable style list
        ctx.method_44379(lx, ly, lx + lw, bottom);
        for (int i = 0; i < NametagStyle.STYLES.length; i++) {
            int y = ly + i * ROW_H - scroll;
            // Rows lying entirely above or below the visible list are skipped.
            if (y + ROW_H < ly || y > bottom) continue;
            String st = NametagStyle.STYLES[i];
            boolean sel = st.equals(edit.style);
            // Without Vexo+ only the first style, index 0, can be selected.
            boolean locked = !plus && i > 0;
            // The extra mouseY bounds keep rows scrolled out of the visible list from reacting to
            // hover.
            boolean hover = VexoUI.inside(mouseX, mouseY, lx, y, lw, ROW_H - 2)
                    && mouseY >= ly && mouseY < bottom;

            VexoUI.box(ctx, lx, y, lw, ROW_H - 2,
                    sel ? 0x24FFFFFF : hover ? 0x1EFFFFFF : 0x10FFFFFF);
            VexoUI.line(ctx, lx, y, lw, ROW_H - 2, sel ? 0x58FFFFFF : 0x1FFFFFFF);

            // name of the entry
            VexoUI.t(ctx, field_22793, NametagStyle.LABELS[i], lx + 6, y + 4,
                    locked ? 0xFF8A879E : 0xFFE0E0E6);

            // live mini preview on the entry, right-aligned
            int previewX = lx + lw - 8 - Math.min(VexoUI.tw(field_22793, name), 70) / 2 - 18;
            // The first style gets no mini preview.
            if (i > 0) {
                String fx = edit.fx();
                int at = fx.indexOf('@');
                // The row preview pairs the row's style name with everything from '@' onward in
                // the current fx string: row "x" with fx "y@z" gives "x@z". Names longer than 12
                // characters are cut to 12 for the 0.75-scale preview.
                String styleOnly = st + (at >= 0 ? fx.substring(at) : "");
                NametagFx.draw2d(ctx, field_22793, name.length() > 12
                                ? name.substring(0, 12) : name, styleOnly,
                        previewX, y + 8, 0.75f, 0xFFFFFFFF, t, false);
            }
            if (locked) {
                VexoUI.icon(ctx, field_22793, "\uf023", lx + lw - 12, y + 4, 0xFF8A879E);
            } else if (sel) {
                VexoUI.icon(ctx, field_22793, "\uf00c", lx + lw - 13, y + 4, 0xFFB9A8FF);
            }
            // Each hovered row sets hoverNote, and locked rows say the style needs Vexo+.
            if (hover) hoverNote = locked ? NametagStyle.LABELS[i] + ": nur mit Vexo+."
                    : NametagStyle.LABELS[i] + " auswählen";
        }
        ctx.method_44380();

        // scroll track
        int max = maxScroll();
        // The scrollbar is drawn only when the list overflows.
        if (max > 0) {
            int trackH = bottom - ly;
            // Example: trackH 200 and max 160 give barH = 40000 / 360 = 111, never below 14. barY
            // then moves over the remaining 89 px in proportion to scroll / max, with the product
            // computed as a long.
            int barH = Math.max(14, trackH * trackH / (trackH + max));
            int barY = ly + (int) ((long) (trackH - barH) * scroll / max);
            VexoUI.box(ctx, lx + lw + 2, ly, 2, trackH, 0x14FFFFFF);
            VexoUI.box(ctx, lx + lw + 2, barY, 2, barH, 0xB07C5CFF);
        }

        // ---- preview + settings column ----
        int rx = lx + lw + 10;
        int rw = px + pw - 10 - rx;
        int ry = ly;

        // The preview is 44 px tall and the next block starts 52 px lower; clickContent repeats
        // these 52, 14 and 17 px offsets, so they must change together.
        drawPreview(ctx, rx, ry, rw, 44, t);
        ry += 52;

        // Without Vexo+ the locked card replaces the display toggles, and nothing else is drawn in
        // this column.
        if (!plus) {
            drawLockedCard(ctx, rx, ry, rw, mouseX, mouseY);
            return;
        }

        VexoUI.section(ctx, field_22793, rx, ry, "\uf06e", "Anzeigen in");
        ry += 14;
        String[] labels = {"Nametag", "Tab-Liste", "Chat", "Scoreboard"};
        boolean[] vals = {edit.inNametag, edit.inTab, edit.inChat, edit.inScoreboard};
        // Rows stop once the next 16 px row would cross bottom, so a short panel draws fewer than
        // four toggles.
        for (int i = 0; i < 4 && ry + 16 <= bottom; i++, ry += 17) {
            if (toggleRow(ctx, rx, ry, rw, labels[i], vals[i], mouseX, mouseY)) {
                // Indices 2 and 3, Chat and Scoreboard, note that only the colours are shown
                // there.
                hoverNote = "Stil auch hier zeigen: " + labels[i]
                        + (i >= 2 ? " (Farben)" : "");
            }
        }
    }

    /**
     * The name is centred horizontally, drawn 3 px below mid-height at scale 1.25, and the extra
     * text shifts it.
     */
    private void drawPreview(class_332 ctx, int x, int y, int w, int h, float t) {
        VexoUI.box(ctx, x, y, w, h, 0x50000000);
        VexoUI.line(ctx, x, y, w, h, 0x1FFFFFFF);
        VexoUI.small(ctx, field_22793, "VORSCHAU", x + 5, y + 4, 0xFF8A879E);

        String name = playerName();
        String extra = edit.showExtra ? edit.extraText : "";
        float nameY = y + h / 2f + 3;
        float scale = 1.25f;

        // extra text below the name; the name moves up to make room
        if (!extra.isEmpty()) {
            // extraSize is clamped to 0.5..1.5 and multiplied by 0.8, so 1.0 draws at 0.8. The
            // extra line sits 8 px below the original name position, and the name then moves up 4
            // px. The extra text uses the style only while edit.active() is true; otherwise it
            // uses "none".
            float es = Math.max(0.5f, Math.min(1.5f, edit.extraSize)) * 0.8f;
            float ey = nameY + 8;
            nameY -= 4;
            NametagFx.draw2d(ctx, field_22793, extra,
                    edit.active() ? edit.fx() : "none",
                    x + w / 2f, ey, es, 0xFFD6D0EA, t, true);
        }
        // dark pill behind the name for readability
        int nw = Math.round(VexoUI.tw(field_22793, name) * scale);
        // The backing rectangle spans the scaled name width plus 3 px on each side, from 6 * scale
        // above nameY to 5 * scale below it.
        ctx.method_25294(x + w / 2 - nw / 2 - 3, Math.round(nameY - 6 * scale),
                x + w / 2 + nw / 2 + 3, Math.round(nameY + 5 * scale), 0x40000000);
        NametagFx.draw2d(ctx, field_22793, name, edit.fx(), x + w / 2f, nameY, scale,
                0xFFFFFFFF, t, true);
    }

    private void drawLockedCard(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        // The card is at most 118 px tall and shrinks to the space left; clickContent recomputes
        // this same height to locate the button.
        int h = Math.min(bottom - y, 118);
        VexoUI.box(ctx, x, y, w, h, 0x26FFC83D);
        VexoUI.line(ctx, x, y, w, h, 0x60FFC83D);
        VexoUI.icon(ctx, field_22793, "\uf023", x + 8, y + 8, 0xFFFFC83D);
        VexoUI.t(ctx, field_22793, "MIT VEXOPLUS FREISCHALTEN", x + 22, y + 8, 0xFFFFC83D);

        String[] perks = {
                "16 animierte Nametag-Stile",
                "Stil in Tab-Liste, Chat, Scoreboard",
                "Eigene Namensfarben",
                "Extra-Text unter dem Namen",
                "Exklusiv: Krone, Heiligenschein, Visor, Vexo-Aura, Goldstiefel"
        };
        int ly = y + 24;
        for (String p : perks) {
            // A perk line is drawn only if it ends above the 24 px kept for the button at y + h -
            // 22, and VexoUI.head cuts long lines to w - 30.
            if (ly + 10 > y + h - 24) break;
            VexoUI.icon(ctx, field_22793, "\uf00c", x + 8, ly, 0xFFB9A8FF);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, p, w - 30), x + 22, ly, 0xFFE0E0E6);
            ly += 12;
        }
        int bw = Math.min(w - 16, 150);
        boolean hover = VexoUI.inside(mouseX, mouseY, x + 8, y + h - 22, bw, 16);
        VexoUI.button(ctx, field_22793, x + 8, y + h - 22, bw, 16, "CODE EINLÖSEN", "\uf145", hover, true, true);
    }

    // ---- colors -------------------------------------------------------------

    private int colorRowY(int k) {
        // Each colour block is 54 px tall; index 2 is where the preview goes below the two colour
        // rows.
        return belowTabs() + k * 54;
    }

    private int colorW() {
        return Math.min(300, cw - 12);
    }

    /**
     * Swatches fill the width after the 52 px Standard box and a 4 px gap, at 16 px each. colorW
     * 300 gives (300 - 56) / 16 = 15, then capped at the palette length and raised to at least 4.
     */
    private int swatches() {
        return Math.max(4, Math.min(NametagStyle.PALETTE.length, (colorW() - 52 - 4) / 16));
    }

    private class_342 hexField(int x, int y, boolean main) {
        class_342 b = new class_342(field_22793, x, y, 64, 16,
                class_2561.method_43470(main ? "Hauptfarbe" : "Zweitfarbe"));
        b.method_1880(7);
        b.method_47404(class_2561.method_43470("z. B. ff5555").method_27692(class_124.field_1063));
        b.method_1852(NametagStyle.hex(main ? edit.color : edit.color2));
        // Text that fails to parse is ignored until it becomes valid. Blank text is also accepted
        // and stores parseHex's result for it; drawColors treats any negative colour as Standard.
        b.method_1863(t -> {
            int c = NametagStyle.parseHex(t);
            if (c >= 0 || t.isBlank()) {
                if (main) edit.color = c; else edit.color2 = c;
                changed();
            }
        });
        // Set from plus() when the field is created; drawColors refreshes it every frame.
        b.field_22763 = plus();
        method_37063(b);
        return b;
    }

    private void drawColors(class_332 ctx, int mouseX, int mouseY) {
        int x = cx + 6;
        int w = colorW();
        boolean plus = plus();
        String[] titles = {"Hauptfarbe", "Zweitfarbe"};
        String[] notes = {"Farbe deines Namens. Wirkt mit jedem Stil (auch ohne Effekt).",
                "Für Verlauf, Feuer, Schimmer, Umrandung, Leuchten und Lauflicht."};

        for (int k = 0; k < 2; k++) {
            int y = colorRowY(k);
            // A negative colour means no custom colour: the Standard box is highlighted and no
            // preview swatch is drawn.
            int cur = k == 0 ? edit.color : edit.color2;

            VexoUI.section(ctx, field_22793, x, y, "\uf06e", titles[k]);
            // "Standard" + palette row
            int sy = y + 13;
            boolean hs = VexoUI.inside(mouseX, mouseY, x, sy, 52, 14);
            VexoUI.box(ctx, x, sy, 52, 14, cur < 0 ? 0x24FFFFFF : hs ? 0x1EFFFFFF : 0x10FFFFFF);
            VexoUI.line(ctx, x, sy, 52, 14, cur < 0 ? 0x58FFFFFF : 0x1FFFFFFF);
            VexoUI.small(ctx, field_22793, "STANDARD", x + 6, sy + 4, plus ? 0xFFE0E0E6 : 0xFF8A879E);

            for (int i = 0; i < swatches(); i++) {
                int c = NametagStyle.PALETTE[i];
                int bx = x + 52 + 4 + i * 16;
                boolean sel = cur == c;
                boolean h = VexoUI.inside(mouseX, mouseY, bx, sy, 14, 14);
                ctx.method_25294(bx - 1, sy - 1, bx + 14 + 1, sy + 14 + 1,
                        sel ? 0xFFFFFFFF : h ? 0xFFB9A8FF : 0x60000000);
                // Palette entries are ORed with 0xFF000000 so the swatch is always drawn fully
                // opaque.
                ctx.method_25294(bx, sy, bx + 14, sy + 14, 0xFF000000 | c);
                if (h) hoverNote = titles[k] + ": #" + NametagStyle.hex(c);
            }

            // hex field
            VexoUI.t(ctx, field_22793, "#", x + 4, y + 35, 0xFFB8B6C8);
            // color preview swatch
            if (cur >= 0) ctx.method_25294(x + 84, y + 32, x + 98, y + 46, 0xFF000000 | cur);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, notes[k], w - 106),
                    x + 104, y + 35, 0xFF8A879E);
        }

        // enable hex fields only when plus
        class_342[] fs = {hex1Field, hex2Field};
        // Re-applied every frame so the hex fields follow the current Vexo+ state without a
        // re-layout.
        for (class_342 f : fs) if (f != null) f.field_22763 = plus;

        // preview underneath
        int py2 = colorRowY(2);
        // The preview is drawn only if at least 40 px remain, with its height capped at 48.
        if (py2 + 40 <= bottom) {
            drawPreview(ctx, x, py2, w, Math.min(48, bottom - py2), NametagFx.time());
        }

        // The locked card goes to the right of the colour column only if more than 80 px of panel
        // remain there; clickContent checks the same condition.
        if (!plus) {
            int wx = x + w + 10;
            if (wx + 80 < px + pw) drawLockedCard(ctx, wx, belowTabs(),
                    px + pw - 10 - wx, mouseX, mouseY);
        }
    }

    /**
     * Uses drawColors' layout. A hit on Standard picks -1, a swatch picks its palette value, and
     * -2 means this row was not hit. For non-Vexo+ users any hit is consumed with a hint. A pick
     * also writes the matching hex field's text and schedules a save.
     */
    private boolean clickColors(double mx, double my) {
        int x = cx + 6;
        for (int k = 0; k < 2; k++) {
            int sy = colorRowY(k) + 13;
            int pick = -2;
            if (VexoUI.inside(mx, my, x, sy, 52, 14)) pick = -1; // default
            else for (int i = 0; i < swatches(); i++) {
                if (VexoUI.inside(mx, my, x + 52 + 4 + i * 16, sy, 14, 14)) {
                    pick = NametagStyle.PALETTE[i];
                }
            }
            if (pick == -2) continue;
            if (!plus()) {
                setStatus("Eigene Namensfarben gibt es nur mit Vexo+.", 0xFFFFC83D);
                return true;
            }
            if (k == 0) edit.color = pick; else edit.color2 = pick;
            class_342 f = k == 0 ? hex1Field : hex2Field;
            if (f != null) f.method_1852(NametagStyle.hex(pick));
            changed();
            return true;
        }
        return false;
    }

    // ---- extra text ----------------------------------------------------------

    /** x offset of the size-slider track start / width (absolute coords). */
    private int sizeX() { return cx + 6 + 64; }
    /**
     * The track is at most 140 px wide and narrows with the content width.
     */
    private int sizeW() { return Math.min(140, cw - 90); }

    private void drawExtra(class_332 ctx, int mouseX, int mouseY) {
        int x = cx + 6;
        int y = belowTabs();
        int w = Math.min(260, cw - 12);
        boolean plus = plus();

        if (toggleRow(ctx, x, y, w, "Extra-Text anzeigen", edit.showExtra, mouseX, mouseY)) {
            hoverNote = "Zusätzlicher Text unter deinem Namen (nur Vexo+).";
        }

        VexoUI.t(ctx, field_22793, "Text (max. 24 Zeichen)", x, y + 24, 0xFFB8B6C8);
        if (extraField != null) extraField.field_22763 = plus;

        // position label, then the size slider
        int ry = y + 62;
        VexoUI.t(ctx, field_22793, "Position", x, ry + 4, 0xFFB8B6C8);
        VexoUI.t(ctx, field_22793, "unter Name und Beschreibung", sizeX(), ry + 4, 0xFFE0E0E6);

        ry += 24;
        VexoUI.t(ctx, field_22793, "Größe", x, ry + 3, 0xFFB8B6C8);
        int sx = sizeX();
        int sw = sizeW();
        // Maps the clamped 0.5..1.5 size to 0..1 along the track, so 1.0 fills half of it; the 6
        // px knob is centred on the end of the fill.
        float f = (Math.max(0.5f, Math.min(1.5f, edit.extraSize)) - 0.5f);
        VexoUI.box(ctx, sx, ry + 5, sw, 3, 0x30FFFFFF);
        VexoUI.box(ctx, sx, ry + 5, Math.round(sw * f), 3,
                plus ? 0xFF7C5CFF : 0xFF8A879E);
        int kx = sx + Math.round(sw * f) - 3;
        VexoUI.box(ctx, kx, ry + 2, 6, 9, plus ? 0xFFFFFFFF : 0xFF8A879E);
        // The percentage shows the raw extraSize, for example 0.85 as 85%.
        VexoUI.t(ctx, field_22793, Math.round(edit.extraSize * 100) + "%", sx + sw + 8, ry + 2, 0xFFE0E0E6);

        ry += 22;
        // The preview is drawn only when at least 44 px fit below the slider.
        if (ry + 44 <= bottom) {
            drawPreview(ctx, x, ry, Math.min(260, cw - 12), Math.min(48, bottom - ry),
                    NametagFx.time());
        }

        if (!plus) {
            int wx = x + Math.min(260, cw - 12) + 10;
            if (wx + 80 < px + pw) drawLockedCard(ctx, wx, belowTabs(),
                    px + pw - 10 - wx, mouseX, mouseY);
        }
    }

    // ---- code redemption ------------------------------------------------------

    private int redeemX() {
        // The redeem button sits 6 px right of the code field, or at the content's left edge when
        // the field does not exist.
        return codeField == null ? cx + 6 : codeField.method_46426() + codeField.method_25368() + 6;
    }

    private void drawCode(class_332 ctx, int mouseX, int mouseY) {
        int x = cx + 6;
        int y = belowTabs();
        VexoUI.section(ctx, field_22793, x, y, "\uf145", "Code einlösen");
        int ly = y + 14;
        // The explanation wraps to at most 3 lines, 11 px apart.
        for (String l : VexoUI.wrap(field_22793, "Codes schalten Vexo+ (für eine bestimmte Zeit) oder einzelne Kosmetik-Items frei. Du bekommst sie vom Server-Team.", cw - 16, 3)) {
            VexoUI.t(ctx, field_22793, l, x, ly, 0xFFB8B6C8);
            ly += 11;
        }

        if (codeField != null) {
            int bx = redeemX();
            boolean hover = VexoUI.inside(mouseX, mouseY, bx, codeField.method_46427(), 90, 20);
            // The button looks enabled only with no request running and non-blank text; redeem()
            // checks both again.
            boolean ok = !redeeming && !codeField.method_1882().isBlank();
            VexoUI.button(ctx, field_22793, bx, codeField.method_46427(), 90, 20,
                    redeeming ? "..." : "EINLÖSEN", "\uf06b", hover, true, ok);
        }

        // The status block sits 96 px below the tabs and is skipped without an account or with
        // less than 30 px left.
        int iy = y + 96;
        VexoApi.Account a = VexoApi.account;
        if (a == null || iy + 30 > bottom) return;
        VexoUI.section(ctx, field_22793, x, iy, "\uf521", "Dein Status");
        iy += 14;
        // Lifetime shows no date; a date is appended only for timed Vexo+ with a positive
        // plusUntil.
        String s = a.plus
                ? (a.plusLifetime ? "Vexo+ Lifetime" : "Vexo+ aktiv"
                + (a.plusUntil > 0 ? " bis " + VexoUI.date(a.plusUntil) : ""))
                : "Kein Vexo+";
        VexoUI.t(ctx, field_22793, s, x, iy, a.plus ? 0xFFFFC83D : 0xFFE0E0E6);
        iy += 12;
        int owned = 0;
        // Counts catalog items whose id is in the account's items, so owned ids missing from the
        // catalog are not counted.
        for (Catalog.Item it : Catalog.ITEMS.values()) if (a.items.contains(it.id())) owned++;
        VexoUI.t(ctx, field_22793, owned + " von " + Catalog.ITEMS.size() + " Kosmetik-Items freigeschaltet",
                x, iy, 0xFFB8B6C8);
    }

    // ---- input ----------------------------------------------------------------

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only button 0 is handled, and nothing reacts while login is unavailable.
        if (!VexoApi.canLogin() || button != 0) return false;

        // Tabs are tested first; clicking the tab that is already open is consumed without a
        // re-layout.
        int t = clickTabs(TABS, mx, my);
        if (t >= 0) {
            if (t != tab) {
                tab = t;
                scroll = 0;
                method_41843(); // re-layout for the new tab
            }
            return true;
        }

        boolean plus = plus();

        if (tab == 0) {
            int lx = listX();
            int lw = listW();
            int ly = listTop();
            if (VexoUI.inside(mx, my, lx, ly, lw, bottom - ly)) {
                // Row index from the pointer, including scroll: my = ly + 40 with scroll 18 gives
                // (40 + 18) / 18 = 3. Re-selecting the current style schedules no save.
                int i = (int) ((my - ly + scroll) / ROW_H);
                if (i >= 0 && i < NametagStyle.STYLES.length) {
                    if (!plus && i > 0) {
                        setStatus("Nur mit Vexo+, löse unter \"Code einlösen\" einen Code ein.", 0xFFFFC83D);
                    } else if (!NametagStyle.STYLES[i].equals(edit.style)) {
                        edit.style = NametagStyle.STYLES[i];
                        changed();
                    }
                }
                return true;
            }
            // locked redeem card / display row clicks
            int rx = lx + lw + 10;
            // This geometry mirrors drawStyles and drawLockedCard; changing one without the other
            // moves hit areas away from what is drawn.
            int rw = px + pw - 10 - rx;
            int ry = listTop() + 52;
            if (!plus) {
                int h = Math.min(bottom - ry, 118);
                // Same button rectangle as drawLockedCard; a hit switches to the code tab and
                // rebuilds its fields.
                if (VexoUI.inside(mx, my, rx + 8, ry + h - 22, Math.min(rw - 16, 150), 16)) {
                    tab = 3;
                    method_41843();
                    return true;
                }
                return false;
            }
            ry += 14;
            // Rows flip the flags in the same order as the labels drawn in drawStyles, and each
            // flip schedules a save.
            for (int i = 0; i < 4; i++, ry += 17) {
                if (VexoUI.inside(mx, my, rx, ry, rw, 16)) {
                    switch (i) {
                        case 0 -> edit.inNametag = !edit.inNametag;
                        case 1 -> edit.inTab = !edit.inTab;
                        case 2 -> edit.inChat = !edit.inChat;
                        default -> edit.inScoreboard = !edit.inScoreboard;
                    }
                    changed();
                    return true;
                }
            }
        } else if (tab == 1) {
            if (clickColors(mx, my)) return true;
            // Mirrors drawColors' card placement, including the check for more than 80 px of room.
            int wx = cx + 6 + colorW() + 10;
            int h = Math.min(bottom - belowTabs(), 118);
            if (!plus && wx + 80 < px + pw
                    && VexoUI.inside(mx, my, wx + 8, belowTabs() + h - 22, Math.min(px + pw - 10 - wx - 16, 150), 16)) {
                tab = 3;
                method_41843();
                return true;
            }
        } else if (tab == 2) {
            int x = cx + 6;
            int y = belowTabs();
            int w = Math.min(260, cw - 12);
            if (!plus) {
                int wx = x + w + 10;
                int ww = px + pw - 10 - wx;
                int h = Math.min(bottom - belowTabs(), 118);
                if (wx + 80 < px + pw && VexoUI.inside(mx, my, wx + 8, belowTabs() + h - 22,
                        Math.min(ww - 16, 150), 16)) {
                    tab = 3;
                    method_41843();
                    return true;
                }
                // Without Vexo+, clicks in the top 120 px of the controls show a hint and change
                // nothing.
                if (VexoUI.inside(mx, my, x, y, w, 120)) {
                    setStatus("Extra-Text gibt es nur mit Vexo+.", 0xFFFFC83D);
                    return true;
                }
                return false;
            }
            if (VexoUI.inside(mx, my, x, y, w, 16)) { // show toggle
                edit.showExtra = !edit.showExtra;
                changed();
                return true;
            }
            // The hit area is 4 px wider on each side and 14 px tall for easier grabbing; the
            // press both starts the drag and sets the value.
            int ry = y + 62 + 24; // size track row
            if (VexoUI.inside(mx, my, sizeX() - 4, ry, sizeW() + 8, 14)) {
                draggingSize = true;
                dragSize(mx);
                return true;
            }
        } else {
            // code
            if (codeField != null && VexoUI.inside(mx, my, redeemX(), codeField.method_46427(), 90, 20)) {
                redeem();
                return true;
            }
        }
        return false;
    }

    private void dragSize(double mx) {
        // The pointer position along the track maps to 0..1, then to 0.5..1.5 rounded to 0.05
        // steps: 37% of the width gives round(0.87 * 20) = 17, so 0.85.
        float f = (float) ((mx - sizeX()) / sizeW());
        f = Math.max(0, Math.min(1, f));
        edit.extraSize = Math.round((0.5f + f) * 20) / 20f;
        changed();
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // While dragging, motion goes to the size slider instead of the base class.
        if (draggingSize) {
            dragSize(click.comp_4798());
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends a drag, even one outside the track.
        draggingSize = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (tab == 0) {
            // A vertical amount of 1.0 moves the list 14 px toward its start; the other tabs pass
            // the wheel on to the base class.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (vertical * 14)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Either of the two key codes starts redemption only while codeField.method_25370() is
        // true; other input goes to the base class.
        if (codeField != null && codeField.method_25370()
                && (input.comp_4795() == 257 || input.comp_4795() == 335)) {
            redeem();
            return true;
        }
        return super.method_25404(input);
    }

    private void redeem() {
        // Ignored while a request is running or when the trimmed code is empty.
        if (codeField == null || redeeming) return;
        String code = codeField.method_1882().trim();
        if (code.isEmpty()) return;
        redeeming = true;
        VexoApi.redeem(code, res -> {
            redeeming = false;
            // A "plus" result reports lifetime or the day count; any other type is reported as an
            // item unlock using its "name", or "Item" if none is given. The field is then cleared
            // and syncEdit(true) replaces `edit` with the account's copy.
            JsonObject r = res.getAsJsonObject("result");
            String type = r == null ? "" : r.has("type") ? r.get("type").getAsString() : "";
            if ("plus".equals(type)) {
                boolean life = r.has("lifetime") && r.get("lifetime").getAsBoolean();
                setStatus(life ? "Vexo+ Lifetime freigeschaltet!"
                        : "Vexo+ für " + r.get("days").getAsInt() + " Tage freigeschaltet!", 0xFF3DDC84);
                VexoApi.toast("Vexo+ freigeschaltet", "Viel Spaß mit deinen neuen Effekten!");
            } else {
                String name = r != null && r.has("name") ? r.get("name").getAsString() : "Item";
                setStatus(name + " freigeschaltet!", 0xFF3DDC84);
            }
            if (codeField != null) codeField.method_1852("");
            syncEdit(true);
        }, err -> {
            // Clearing the flag on error lets the user retry the same code.
            redeeming = false;
            setStatus(err, 0xFFFF5A5A);
        });
    }

    @Override
    public void method_25432() {
        // closing the screen: make sure a pending change is saved
        super.method_25432();
        // A pending change is sent immediately with no callbacks, since the closed screen no
        // longer shows status.
        if (saveAt != 0) {
            saveAt = 0;
            VexoApi.saveNametag(edit.copy(), null, null);
        }
    }
}
