/*
 * Shows a scrollable waypoint list where received waypoints (Waypoints.RECEIVED) come first and
 * the world's own waypoints (Waypoints.LIST) follow. layout, drawContent and clickContent each
 * walk the same window of rows() starting at scroll, so the name fields, drawn rows and hit-tested
 * buttons line up slot by slot. layout adds one name field per visible own waypoint, and each
 * field writes straight into that waypoint. drawContent paints the top bar, a status line, the
 * rows and, last, the share popup. clickContent checks the popup first, then the top bar, then the
 * row buttons. shareFor is shared between popup drawing, its hit box and the share action.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.social.VexoUsers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_746;

/** Waypoint list: add, paste, toggle, colour, edit, share, delete; received waypoints on top. */
public class WaypointScreen extends VexoFrame {

    /**
     * Row pitch in pixels; rows are painted ROW_H - 2 tall, leaving a 2 px gap between them.
     */
    private static final int ROW_H = 22;
    /**
     * Side length of each square icon button in a row.
     */
    private static final int BTN = 18;
    /**
     * Index into rows() of the first visible row; kept within 0..rows-visibleRows by layout and
     * the scroll handler.
     */
    private int scroll;
    private Waypoints.Wp shareFor;          // waypoint whose share popup is open
    /**
     * Empty means the status line shows the waypoint count; every setStatus call passes a
     * non-empty text, so once set the count does not come back for this screen instance.
     */
    private String status = "";
    private int statusColor = 0xFF8A879E;
    /**
     * Holds the name fields created by the latest layout call; it is cleared and refilled each
     * time.
     */
    private final List<class_342> fields = new ArrayList<>();

    public WaypointScreen(class_437 parent) {
        super(parent, Nav.MODS, "Wegpunkte");
    }

    /**
     * Builds a fresh list on each call, received entries first; a slot on screen is index i minus
     * scroll into this list.
     */
    private List<Waypoints.Wp> rows() {
        List<Waypoints.Wp> out = new ArrayList<>(Waypoints.RECEIVED);
        out.addAll(Waypoints.LIST);
        return out;
    }

    private int listTop() { return top + 26; }
    /**
     * At least 1, so the row loops and the scroll maximum still work when the area is shorter than
     * one row; for example 100 px of list height gives 100/22 = 4 rows.
     */
    private int visibleRows() { return Math.max(1, (bottom - listTop()) / ROW_H); }

    /**
     * A third of the content width, clamped to 70..130: cw 300 gives 100, and cw 600 gives 130.
     */
    private int nameW() { return Math.max(70, Math.min(130, cw / 3)); }
    /**
     * Reserves 4*18 + 4*4 = 88 px for the four icon buttons, plus a 6 px right margin.
     */
    private int buttonsX() { return cx + cw - 6 - (BTN * 4 + 4 * 4); }

    @Override
    protected void layout() {
        if (field_22787 != null) {
            // Waypoints.ensureLoaded runs before rows() is read; it is skipped while field_22787
            // is null.
            Waypoints.ensureLoaded(field_22787);
        }
        fields.clear();
        List<Waypoints.Wp> rows = rows();
        // Clamps scroll to the last full page: with 10 rows and 4 visible it becomes at most 6,
        // and with 3 rows it becomes 0; this also turns the Integer.MAX_VALUE set after HIER
        // SETZEN into 6.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visibleRows())));
        int y = listTop();
        for (int i = scroll; i < rows.size() && i < scroll + visibleRows(); i++) {
            Waypoints.Wp w = rows.get(i);
            // Received rows get no editable field; drawRow prints their name as plain text in the
            // same column.
            if (!Waypoints.RECEIVED.contains(w)) {
                class_342 f = new class_342(field_22793, cx + 26, y + 2,
                        nameW(), 16, class_2561.method_43470("Name"));
                f.method_1880(32);
                f.method_1852(w.name);
                // Edits go straight into w.name, and a blank entry is stored as "Wegpunkt" so the
                // name is never blank; typing does not call save itself.
                f.method_1863(s -> w.name = s.isBlank() ? "Wegpunkt" : s);
                method_37063(f);
                fields.add(f);
            }
            y += ROW_H;
        }
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // top bar buttons
        int x = cx + 6, ty = top + 2;
        boolean hNew = VexoUI.inside(mouseX, mouseY, x, ty, 70, 18);
        // NEU and HIER SETZEN are only enabled while field_1724 is present; the hit rectangles
        // here must match those in clickContent.
        VexoUI.button(ctx, field_22793, x, ty, 70, 18, "NEU", "+", hNew, true, field_22787.field_1724 != null);
        if (hNew) hoverNote = "Neuen Wegpunkt anlegen: Name, Koordinaten, Dimension und Farbe frei wählen.";
        boolean hAdd = VexoUI.inside(mouseX, mouseY, x + 76, ty, 96, 18);
        VexoUI.button(ctx, field_22793, x + 76, ty, 96, 18, "HIER SETZEN", null, hAdd, false, field_22787.field_1724 != null);
        if (hAdd) hoverNote = "Sofort einen Wegpunkt an deiner Position setzen.";
        boolean hPaste = VexoUI.inside(mouseX, mouseY, x + 178, ty, 80, 18);
        VexoUI.button(ctx, field_22793, x + 178, ty, 80, 18, "EINFÜGEN", null, hPaste, false, true);
        if (hPaste) hoverNote = "Fügt einen geteilten Wegpunkt aus der Zwischenablage ein (auch Codes anderer Karten-Mods).";
        // status line
        String info = status.isEmpty() ? Waypoints.LIST.size() + " Wegpunkte in dieser Welt" : status;
        int iw = VexoUI.tw(field_22793, info);
        // Free width between the end of EINFÜGEN plus an 8 px gap (x + 266) and the right margin;
        // the text is only drawn when more than 30 px remain.
        int room = cx + cw - 8 - (x + 266);
        if (room > 30) {
            String s = VexoUI.head(field_22793, info, room);
            // Right-aligned: the text starts at the right edge minus the smaller of its width and
            // the room.
            VexoUI.t(ctx, field_22793, s, cx + cw - 8 - Math.min(iw, room), ty + 5,
                    status.isEmpty() ? 0xFF8A879E : statusColor);
        }

        List<Waypoints.Wp> rows = rows();
        if (rows.isEmpty()) {
            drawNotice(ctx, "\uf024", "Noch keine Wegpunkte",
                    "Mit der Taste aus den Modul-Einstellungen (Standard O) oder \"Hier setzen\" legst du einen an. "
                            + "Beim Tod wird automatisch ein Todespunkt gesetzt.", listTop() + 20);
            return;
        }
        int y = listTop();
        // Uses the same row window as layout and clickContent, so slot positions agree.
        for (int i = scroll; i < rows.size() && i < scroll + visibleRows(); i++) {
            drawRow(ctx, rows.get(i), y, mouseX, mouseY);
            y += ROW_H;
        }
        if (rows.size() > visibleRows()) {
            // The range is 1-based; with scroll 6, 4 visible and 10 rows it reads "7-10 von 10".
            String more = (scroll + 1) + "-" + Math.min(rows.size(), scroll + visibleRows())
                    + " von " + rows.size() + " (Mausrad)";
            VexoUI.small(ctx, field_22793, more,
                    cx + cw - 8 - Math.round(VexoUI.tw(field_22793, more) * 0.75f), bottom - 6, 0xFF8A879E);
        }
        // popups drawn last (on top)
        if (shareFor != null) drawSharePopup(ctx, mouseX, mouseY);
    }

    private void drawRow(class_332 ctx, Waypoints.Wp w, int y, int mouseX, int mouseY) {
        boolean received = Waypoints.RECEIVED.contains(w);
        int x = cx + 6;
        boolean hover = VexoUI.inside(mouseX, mouseY, x, y, cw - 12, ROW_H - 2);
        // Received rows keep a fixed tint, while own rows brighten on hover.
        VexoUI.box(ctx, x, y, cw - 12, ROW_H - 2, received ? 0x30557CFF
                : hover ? 0x22FFFFFF : 0x14FFFFFF);

        // colour swatch (click cycles)
        boolean hc = VexoUI.inside(mouseX, mouseY, x + 3, y + 3, 14, 14);
        // Only the RGB part of w.color is used, with alpha forced to opaque, so any stored alpha
        // does not affect the swatch.
        VexoUI.box(ctx, x + 3, y + 3, 14, 14, 0xFF000000 | (w.color & 0xFFFFFF));
        if (hc) {
            VexoUI.line(ctx, x + 3, y + 3, 14, 14, 0xFFFFFFFF);
            hoverNote = "Farbe ändern";
        }

        // The info column starts 8 px past the name field, for received and own rows alike.
        int textX = cx + 26 + nameW() + 8;
        if (received) {
            String n = VexoUI.head(field_22793, w.name, nameW());
            VexoUI.t(ctx, field_22793, n, cx + 28, y + 6, 0xFFFFFFFF);
        }
        // coords + dim info line
        double d = field_22787.field_1724 == null ? -1 : Waypoints.distance(field_22787, w);
        String coords = w.x + " " + w.y + " " + w.z + " · " + Waypoints.dimName(w.dim)
                + (d >= 0 && w.dim.equals(Waypoints.dim(field_22787)) ? " · " + Waypoints.distText(d) : "");
        if (received && !w.from.isEmpty()) coords = "von " + w.from + " · " + coords;
        int bx = buttonsX();
        // The coordinates text is cut to the space left before the buttons; death waypoints use a
        // different colour.
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, coords, bx - 6 - textX),
                textX, y + 6, w.death ? 0xFFFF9A9A : 0xFFB8B6C8);

        if (received) {
            // The ÜBERNEHMEN and discard rectangles match those tested in clickContent; the early
            // return skips the four own-row icons.
            boolean ha = VexoUI.inside(mouseX, mouseY, bx - 36, y + 1, 76, BTN);
            VexoUI.button(ctx, field_22793, bx - 36, y + 1, 76, BTN, "ÜBERNEHMEN", null, ha, true, true);
            boolean hx = VexoUI.inside(mouseX, mouseY, bx + 66, y + 1, BTN, BTN);
            VexoUI.button(ctx, field_22793, bx + 66, y + 1, BTN, BTN, "", "\uf00d", hx, false, true);
            if (hx) hoverNote = "Verwerfen";
            return;
        }
        // Icon order is edit, visibility, share, delete at bx + k*(BTN+4), and it must match the
        // order of hit tests in clickContent; the share icon stays highlighted while its popup is
        // open.
        String[] glyphs = {"\uf304", w.visible ? "\uf06e" : "\uf070", "\uf1d8", "\uf1f8"};
        String[] tips = {"Bearbeiten: Koordinaten, Dimension, Farbe",
                w.visible ? "In der Welt anzeigen: AN" : "In der Welt anzeigen: AUS",
                "Teilen: Chat, Zwischenablage, Freunde",
                "Löschen"};
        for (int k = 0; k < 4; k++) {
            int ix = bx + k * (BTN + 4);
            boolean h = VexoUI.inside(mouseX, mouseY, ix, y + 1, BTN, BTN);
            VexoUI.button(ctx, field_22793, ix, y + 1, BTN, BTN,
                    "", glyphs[k], h, k == 2 && shareFor == w, true);
            if (h) hoverNote = tips[k];
        }
    }

    /** {key, label} share targets: chat, clipboard, party, clan, then friends (online ones first). */
    private List<String[]> shareOptions() {
        // Keys are read by share(): "chat", "copy", "party", "clan" or "f:" plus a friend uuid.
        // The list is rebuilt on every call, and drawing and clicking both index into it.
        List<String[]> out = new ArrayList<>();
        out.add(new String[]{"chat", "IM CHAT SENDEN"});
        out.add(new String[]{"copy", "KOPIEREN"});
        if (VexoApi.party != null) out.add(new String[]{"party", "AN DIE PARTY"});
        class_746 me = class_310.method_1551().field_1724;
        // The clan option only appears when VexoUsers.clan returns a non-empty name for the
        // player.
        if (me != null && !VexoUsers.clan(me.method_5667()).isEmpty())
            out.add(new String[]{"clan", "AN DEN CLAN [" + VexoUsers.clan(me.method_5667()) + "]"});
        int n = 0;
        for (VexoApi.Friend f : VexoApi.friends) {
            // Up to 4 online friends in list order; for friends A (online), B and C (online) it
            // adds A and C.
            if (f.online && n < 4) { out.add(new String[]{"f:" + f.uuid, "AN " + f.name.toUpperCase()}); n++; }
        }
        // Only when no friend is online: the first 3 friends in list order, regardless of status.
        if (n == 0) for (VexoApi.Friend f : VexoApi.friends) // none online: fall back to a few friends
            if (n < 3) { out.add(new String[]{"f:" + f.uuid, "AN " + f.name.toUpperCase()}); n++; }
        return out;
    }

    /** x, y, w, h of the open share popup (anchored at the share button). */
    private int[] popupBox() {
        List<String[]> opts = shareOptions();
        // Each option takes a 20 px slot plus 6 px of padding; 5 options give h = 106.
        int w = 150, h = 6 + opts.size() * 20;
        // idx is the on-screen slot of shareFor.
        int idx = rows().indexOf(shareFor) - scroll;
        int y = listTop() + (idx + 1) * ROW_H;
        // Opens below the row unless it would pass bottom, in which case it is placed above the
        // row, but not above top. Example with top 100, listTop 126, bottom 300 and h 106: idx 2
        // gives y 192 (ends at 298, fits); idx 3 gives 214 + 106 > 300, so y = max(100, 126 + 66 -
        // 106 - 2 = 84) = 100.
        if (y + h > bottom) y = Math.max(top, listTop() + idx * ROW_H - h - 2);
        // Right edge lines up with the right edge of the share button.
        int x = buttonsX() + (BTN + 4) * 2 + BTN - w;
        return new int[]{x, y, w, h};
    }

    /**
     * Option buttons are 18 px tall in 20 px slots, inset 3 px, with labels cut to the width minus
     * 14; clickContent tests the same rectangles.
     */
    private void drawSharePopup(class_332 ctx, int mouseX, int mouseY) {
        int[] b = popupBox();
        VexoUI.box(ctx, b[0], b[1], b[2], b[3], 0xF0202028);
        VexoUI.line(ctx, b[0], b[1], b[2], b[3], 0x58FFFFFF);
        List<String[]> opts = shareOptions();
        for (int i = 0; i < opts.size(); i++) {
            int oy = b[1] + 3 + i * 20;
            boolean h = VexoUI.inside(mouseX, mouseY, b[0] + 3, oy, b[2] - 6, 18);
            VexoUI.button(ctx, field_22793, b[0] + 3, oy, b[2] - 6, 18,
                    VexoUI.head(field_22793, opts.get(i)[1], b[2] - 14), null, h, false, true);
        }
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only the left button is handled; other buttons return false.
        if (button != 0) return false;
        if (shareFor != null) {
            // The box is computed before shareFor is cleared, because popupBox depends on it.
            int[] b = popupBox();
            List<String[]> opts = shareOptions();
            Waypoints.Wp w = shareFor;
            // Any left click closes the popup. An option click shares, a click elsewhere inside
            // the box is consumed, and a click outside falls through, so another row's share
            // button reopens the popup there.
            shareFor = null;
            for (int i = 0; i < opts.size(); i++) {
                if (VexoUI.inside(mx, my, b[0] + 3, b[1] + 3 + i * 20, b[2] - 6, 18)) {
                    share(w, opts.get(i)[0]);
                    return true;
                }
            }
            if (VexoUI.inside(mx, my, b[0], b[1], b[2], b[3])) return true; // swallow popup clicks
        }
        int x = cx + 6, ty = top + 2;
        if (VexoUI.inside(mx, my, x, ty, 70, 18)) { // NEU - full editor screen
            if (field_22787.field_1724 != null) field_22787.method_1507(WaypointEditScreen.here(this));
            return true;
        }
        if (VexoUI.inside(mx, my, x + 76, ty, 96, 18)) {
            // addHere may return null; the click is then consumed with no change.
            Waypoints.Wp w = Waypoints.addHere(field_22787);
            if (w != null) {
                setStatus("Gesetzt: " + w.name, 0xFF3DDC84);
                scroll = Integer.MAX_VALUE; // layout() clamps it to the last page
                method_41843();
            }
            return true;
        }
        if (VexoUI.inside(mx, my, x + 178, ty, 80, 18)) {
            String clip = field_22787.field_1774.method_1460();
            // Tries the native share format first, then parseForeign; a pasted waypoint gets
            // COLORS[3] before Waypoints.accept.
            Waypoints.Wp w = Waypoints.parse(clip);
            if (w == null) w = Waypoints.parseForeign(clip); // codes from other map mods
            if (w == null) setStatus("Kein Wegpunkt in der Zwischenablage", 0xFFFF5A5A);
            else {
                w.color = Waypoints.COLORS[3];
                Waypoints.accept(w);
                setStatus("Eingefügt: " + w.name, 0xFF3DDC84);
                method_41843();
            }
            return true;
        }
        // row buttons
        List<Waypoints.Wp> rows = rows();
        int y = listTop();
        int bx = buttonsX();
        // y advances in the loop header, so continue still moves to the next slot.
        for (int i = scroll; i < rows.size() && i < scroll + visibleRows(); i++, y += ROW_H) {
            // Only the row under the cursor is examined; a click in it that hits no button returns
            // false.
            if (!VexoUI.inside(mx, my, cx + 6, y, cw - 12, ROW_H - 2)) continue;
            Waypoints.Wp w = rows.get(i);
            // cx + 9 is drawRow's swatch at x + 3; this also works on received rows and saves at
            // once.
            if (VexoUI.inside(mx, my, cx + 9, y + 3, 14, 14)) { // colour swatch cycles
                w.color = nextColor(w.color);
                Waypoints.save();
                return true;
            }
            if (Waypoints.RECEIVED.contains(w)) {
                if (VexoUI.inside(mx, my, bx - 36, y + 1, 76, BTN)) {
                    Waypoints.accept(w);
                    setStatus("Übernommen: " + w.name, 0xFF3DDC84);
                    method_41843();
                    return true;
                }
                if (VexoUI.inside(mx, my, bx + 66, y + 1, BTN, BTN)) {
                    // Discarding only removes the entry from RECEIVED; no save call follows.
                    Waypoints.RECEIVED.remove(w);
                    method_41843();
                    return true;
                }
                return false;
            }
            if (VexoUI.inside(mx, my, bx, y + 1, BTN, BTN)) { // edit: full editor screen
                field_22787.method_1507(new WaypointEditScreen(this, w));
                return true;
            }
            if (VexoUI.inside(mx, my, bx + BTN + 4, y + 1, BTN, BTN)) {
                w.visible = !w.visible;
                Waypoints.save();
                return true;
            }
            if (VexoUI.inside(mx, my, bx + (BTN + 4) * 2, y + 1, BTN, BTN)) {
                shareFor = w;
                return true;
            }
            if (VexoUI.inside(mx, my, bx + (BTN + 4) * 3, y + 1, BTN, BTN)) {
                // Deletes without confirmation and saves immediately.
                Waypoints.LIST.remove(w);
                Waypoints.save();
                setStatus("Gelöscht: " + w.name, 0xFFB8B6C8);
                method_41843();
                return true;
            }
            return false;
        }
        return false;
    }

    private static int nextColor(int c) {
        int[] cs = Waypoints.COLORS;
        // Matches by RGB only, so alpha differences are ignored; the last colour wraps to
        // COLORS[0], and an unknown colour also gives COLORS[0].
        for (int i = 0; i < cs.length; i++) if ((cs[i] & 0xFFFFFF) == (c & 0xFFFFFF)) return cs[(i + 1) % cs.length];
        return cs[0];
    }

    private void share(Waypoints.Wp w, String how) {
        // The same text is used for chat, the clipboard and the direct-message fallback.
        String text = Waypoints.shareText(w);
        if ("chat".equals(how)) {
            // Without a player or a method_1562 result nothing is sent and the status stays
            // unchanged.
            if (field_22787.field_1724 != null && field_22787.method_1562() != null) {
                field_22787.method_1562().method_45729(text);
                setStatus("Im Chat geteilt", 0xFF3DDC84);
            }
        } else if ("copy".equals(how)) {
            field_22787.field_1774.method_1455(text);
            setStatus("In die Zwischenablage kopiert", 0xFF3DDC84);
        } else if (how.startsWith("f:") || how.equals("party") || how.equals("clan")) {
            // social waypoint post: the backend delivers it to the friend, party or whole clan
            JsonObject wp = new JsonObject();
            wp.addProperty("name", w.name); wp.addProperty("x", w.x);
            wp.addProperty("y", w.y); wp.addProperty("z", w.z);
            wp.addProperty("dim", w.dim); wp.addProperty("color", w.color);
            String world = Waypoints.worldKey(class_310.method_1551());
            wp.addProperty("world", world == null ? "" : world);
            JsonObject o = new JsonObject();
            // "party" and "clan" are sent as they are, while a friend target sends only the uuid
            // after "f:".
            o.addProperty("to", how.equals("party") || how.equals("clan") ? how : how.substring(2));
            o.add("wp", wp);
            setStatus("Sende ...", 0xFF8A879E);
            // On success only the party reply reads the "sent" count from res.
            de.soltazo.vexoclient.api.VexoApi.call("social/waypoint/share", o, res ->
                    setStatus(how.equals("clan") ? "Im Clan gespeichert - alle sehen ihn"
                            : how.equals("party") ? "An die Party gesendet (" + res.get("sent").getAsInt() + ")"
                            : "An Freund gesendet - erscheint auf seiner Karte", 0xFF3DDC84), err -> {
                // endpoint not found: fall back to a direct message to the friend
                if (how.startsWith("f:") && err != null
                        && (err.toLowerCase().contains("not found") || err.contains("gefunden") || err.contains("404"))) {
                    JsonObject m = new JsonObject();
                    m.addProperty("to", how.substring(2));
                    m.addProperty("text", text);
                    de.soltazo.vexoclient.api.VexoApi.call("social/message", m,
                            r2 -> setStatus("An Freund gesendet", 0xFF3DDC84),
                            e2 -> setStatus("Senden fehlgeschlagen: " + e2, 0xFFFF5A5A));
                } else setStatus("Senden fehlgeschlagen: " + err, 0xFFFF5A5A);
            });
        }
    }

    private void setStatus(String s, int color) { this.status = s; this.statusColor = color; }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        int max = Math.max(0, rows().size() - visibleRows());
        // Moves one row per wheel event in the direction of the sign of vertical, clamped to
        // 0..max; for example vertical 1.0 at scroll 3 gives 2.
        int ns = Math.max(0, Math.min(max, scroll - (int) Math.signum(vertical)));
        if (ns != scroll) {
            scroll = ns;
            // Closes the popup because its anchor row has moved.
            shareFor = null;
            method_41843();
        }
        return true;
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Also persists name edits, because the field listener does not save them.
        Waypoints.save();
    }
}
