/*
 * Shows the friends and friend-request lists, which come from VexoApi's shared static lists and
 * are filtered by the search text, and lets the user add, remove, accept, decline or withdraw
 * entries. Drawing and click handling each work out the same row and button positions from the
 * panel fields, so both sides must change together. Server actions go through VexoApi.call; the
 * busy flag and a short-lived status message report their outcome. Removing a friend takes two
 * clicks, tracked in confirmRemove, and the screen asks for a sync on layout and every 15 seconds
 * afterwards.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.social.JoinServer;
import de.soltazo.vexoclient.social.StreamerMode;
import de.soltazo.vexoclient.social.WorldShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11885;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_9296;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/** Friends: add by name (or accept a request), remove, and see latest status. */
public class FriendsScreen extends VexoFrame {
    /**
     * Row pitch in pixels: rows are drawn 22 px high, leaving a 2 px gap, and clickContent divides
     * by this value to find the clicked row.
     */
    private static final int ROW_H = 24;
    private static int tab; // 0 = Friends, 1 = Requests; static so the tab is remembered

    /**
     * Pixel offset of the list, kept within 0..maxScroll() by drawList and the mouse wheel
     * handler.
     */
    private int scroll;
    private class_342 addField;
    private class_342 searchField;
    private String query = "";
    private String status = "";
    private int statusColor = 0xFFB8B6C8;
    /**
     * Time in milliseconds until which the status text is drawn; setStatus puts it 5 seconds
     * ahead.
     */
    private long statusUntil;
    /**
     * UUID of the friend whose remove button is armed. Tab switches, clicks elsewhere in a friend
     * row and clicks outside the list clear it.
     */
    private String confirmRemove;
    private long lastRefresh;
    /**
     * Set while a request started by action or addFriend is running, and cleared in both the
     * success and the error callback; it blocks addFriend and greys out the add button.
     */
    private boolean busy;

    /**
     * Head text per UUID string. The fallback icon is cached too, so a bad UUID is parsed only
     * once, and no entries are removed while the screen exists.
     */
    private final Map<String, class_2561> heads = new HashMap<>();

    public FriendsScreen(class_437 parent) {
        super(parent, VexoFrame.Nav.FRIENDS, "Freunde");
    }

    /**
     * The requests label counts only incoming requests, although that tab also lists outgoing
     * ones: 2 incoming gives "ANFRAGEN 2", while 0 gives plain "ANFRAGEN".
     */
    private String[] tabs() {
        int inc = VexoApi.incoming.size();
        return new String[] {"FREUNDE " + VexoApi.friends.size(),
                "ANFRAGEN" + (inc > 0 ? " " + inc : "")};
    }

    @Override
    protected void layout() {
        // Asks for a sync and resets the 15 s tick timer. If login is not possible, both fields
        // stay null, and every later use of addField checks for that.
        VexoApi.syncSoon(0);
        lastRefresh = System.currentTimeMillis();
        if (!VexoApi.canLogin()) return;

        // Search width is min(110, cw / 3), so cw = 300 gives 100; shareX uses the same formula to
        // sit left of this field.
        int sw = Math.min(110, cw / 3);
        searchField = new class_342(field_22793, px + pw - 10 - sw, py + 9, sw, 18, class_2561.method_43470("Suche"));
        searchField.method_47404(class_2561.method_43470("Suchen ...").method_27692(class_124.field_1063));
        // Puts the previous query back, so the filter survives a re-layout.
        searchField.method_1852(query);
        searchField.method_1863(s -> {
            query = s.trim().toLowerCase();
            scroll = 0;
        });
        method_37063(searchField);

        addField = new class_342(field_22793, cx + 6, listBottom() + 6, Math.min(170, cw - 120), 18,
                class_2561.method_43470("Name"));
        addField.method_1880(16);
        addField.method_47404(class_2561.method_43470("Spielername").method_27692(class_124.field_1063));
        // The filter admits only letters, digits and underscore, and the field is capped at 16
        // characters above.
        addField.method_1890(s -> s.matches("[A-Za-z0-9_]*"));
        method_37063(addField);
    }

    private boolean shareVisible() {
        return WorldShare.inSingleplayer(field_22787) || WorldShare.state == WorldShare.State.ON;
    }

    private int partyX() {
        // Party is 70 wide. Next to the share button it sits 76 px to its left (6 px gap);
        // otherwise shareX() + 26 makes its right edge land where the share button's would be (26
        // + 70 = 96).
        return shareVisible() ? shareX() - 76 : shareX() + 26;
    }

    private int shareX() {
        // Right edge minus 10 padding, minus the search width, minus an 8 px gap, minus this
        // button's 96 px width.
        return px + pw - 10 - Math.min(110, cw / 3) - 8 - 96;
    }

    private int listTop() {
        return belowTabs();
    }

    private int listBottom() {
        return bottom - 26;
    }

    private int addButtonX() {
        // The add button sits 4 px right of the name field, or at the list's left inset before the
        // field exists.
        return addField == null ? cx + 6 : addField.method_46426() + addField.method_25368() + 4;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Checked on every tick; a sync is requested once more than 15 000 ms have passed since
        // the last one.
        if (System.currentTimeMillis() - lastRefresh > 15_000) {
            lastRefresh = System.currentTimeMillis();
            VexoApi.syncSoon(0); // refresh online status every 15 s
        }
    }

    /**
     * Builds a new list on each call: friends on tab 0, otherwise incoming requests followed by
     * outgoing ones. The query is already trimmed and lowercased, so the match is a
     * case-insensitive substring test. Clicks map to the same indices only while the underlying
     * lists stay the same.
     */
    private List<VexoApi.Friend> rows() {
        List<VexoApi.Friend> src = new ArrayList<>();
        if (tab == 0) {
            src.addAll(VexoApi.friends);
        } else {
            src.addAll(VexoApi.incoming);
            src.addAll(VexoApi.outgoing);
        }
        if (query.isEmpty()) return src;
        List<VexoApi.Friend> out = new ArrayList<>();
        for (VexoApi.Friend f : src) if (f.name.toLowerCase().contains(query)) out.add(f);
        return out;
    }

    /**
     * Decides which buttons a request row gets, by matching UUIDs against the incoming list.
     */
    private boolean isIncoming(VexoApi.Friend f) {
        for (VexoApi.Friend x : VexoApi.incoming) if (x.uuid.equals(f.uuid)) return true;
        return false;
    }

    private int maxScroll() {
        // Total row height minus visible height, never below zero: 10 rows (240 px) in a 180 px
        // area give 60.
        return Math.max(0, rows().size() * ROW_H - (listBottom() - listTop()));
    }

    private class_2561 head(String uuid) {
        return heads.computeIfAbsent(uuid, u -> {
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed string, which the
                // catch turns into the generic icon.
                return class_2561.method_74062(new class_11885(class_9296.method_73312(UUID.fromString(u)), true));
            } catch (RuntimeException e) {
                return VexoUI.icon("\uF007");
            }
        });
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!VexoApi.canLogin()) {
            // Without login only a notice is drawn; tabs, list and buttons are skipped.
            drawNotice(ctx, "\uF500", "Freunde nicht verfügbar", VexoApi.loginHint(), top + 40);
            return;
        }
        String[] tabs = tabs();
        drawTabs(ctx, tabs, tab, mouseX, mouseY);

        // A fresh status message takes priority; the API error shows only while disconnected. Both
        // are right-aligned, with their width limited to cw - 150.
        if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
            int sw = VexoUI.tw(field_22793, status);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, status, cw - 150),
                    px + pw - 10 - Math.min(sw, cw - 150), tabsY() + 4, statusColor);
        } else if (!VexoApi.error.isEmpty() && !VexoApi.connected) {
            String e = VexoUI.head(field_22793, VexoApi.error, cw - 150);
            VexoUI.t(ctx, field_22793, e, px + pw - 10 - VexoUI.tw(field_22793, e), tabsY() + 4, 0xFFFF5A5A);
        }

        drawList(ctx, mouseX, mouseY);

        // Party button, highlighted while an invite is pending.
        int n = VexoApi.partyInvites.size();
        // Inside a party the label shows the member count; otherwise it shows the number of
        // pending invites in parentheses, if there are any.
        String label = VexoApi.party != null ? "PARTY " + VexoApi.party.members.size()
                : n > 0 ? "PARTY (" + n + ")" : "PARTY";
        boolean hp = VexoUI.inside(mouseX, mouseY, partyX(), py + 9, 70, 18);
        VexoUI.button(ctx, field_22793, partyX(), py + 9, 70, 18, label, "\uF500", hp, n > 0, true);
        if (hp) hoverNote = n > 0 ? "Du hast eine Party-Einladung!"
                : "Party: mit Freunden zusammen spielen, Party-Chat, alle auf einen Server holen.";

        // Singleplayer: share the open world with friends.
        if (shareVisible()) {
            boolean on = WorldShare.state == WorldShare.State.ON;
            boolean hs = VexoUI.inside(mouseX, mouseY, shareX(), py + 9, 96, 18);
            VexoUI.button(ctx, field_22793, shareX(), py + 9, 96, 18, on ? "GETEILT" : "WELT TEILEN",
                    "\uF11B", hs, !on, true);
            if (hs) hoverNote = "Deine Einzelspieler-Welt für Freunde öffnen - ohne eigenen Server.";
        }

        if (addField != null) {
            int bx = addButtonX();
            // Enabled only when idle and the name has at least 3 characters, matching the minimum
            // that addFriend enforces.
            boolean ok = !busy && addField.method_1882().length() >= 3;
            boolean hover = VexoUI.inside(mouseX, mouseY, bx, addField.method_46427(), 100, 18);
            VexoUI.button(ctx, field_22793, bx, addField.method_46427(), 100, 18, "HINZUFÜGEN", "\uF234", hover, true, ok);
        }
    }

    private void drawList(class_332 ctx, int mouseX, int mouseY) {
        List<VexoApi.Friend> list = rows();
        int lt = listTop();
        int lb = listBottom();
        int x = cx + 6;
        int w = px + pw - 10 - x - 6;
        // Clamped each frame because the list can shrink after a sync or a new query.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        if (list.isEmpty()) {
            String title;
            String text;
            if (!query.isEmpty()) {
                title = "Niemand gefunden";
                text = "Probiere einen anderen Namen.";
            } else if (tab == 0) {
                title = "Noch keine Freunde";
                text = "Gib unten einen Spielernamen ein. Dein Freund muss den VexoClient einmal gestartet haben.";
            } else {
                title = "Keine Anfragen";
                text = "Neue Freundschaftsanfragen erscheinen hier.";
            }
            int mid = cx + cw / 2;
            VexoUI.icon(ctx, field_22793, tab == 0 ? "\uF500" : "\uF01C", mid, lt + 26, 2f, 0xFF8A879E);
            VexoUI.tc(ctx, field_22793, title, mid, lt + 42, 0xFFD0D0E4);
            int ly = lt + 56;
            for (String l : VexoUI.wrap(field_22793, text, cw - 40, 2)) {
                VexoUI.tc(ctx, field_22793, l, mid, ly, 0xFFB8B6C8);
                ly += 11;
            }
            return;
        }

        // Limits drawing to the list area until the matching call after the loop, so partly
        // scrolled rows are cut off.
        ctx.method_44379(x, lt, x + w + 6, lb);
        boolean inList = VexoUI.inside(mouseX, mouseY, x, lt, w, lb - lt);

        for (int i = 0; i < list.size(); i++) {
            VexoApi.Friend f = list.get(i);
            int y = lt + i * ROW_H - scroll;
            // Skips rows lying wholly outside the visible band; rows partly inside are still drawn
            // and then clipped.
            if (y + ROW_H < lt || y > lb) continue;
            boolean hover = inList && VexoUI.inside(mouseX, mouseY, x, y, w, 22);
            VexoUI.box(ctx, x, y, w, 22, hover ? 0x1EFFFFFF : 0x10FFFFFF);
            VexoUI.line(ctx, x, y, w, 22, 0x1FFFFFFF);

            Matrix3x2fStack m = ctx.method_51448();
            // Push and pop confine the 2x scale of the head to this draw.
            m.pushMatrix();
            m.translate(x + 4, y + 3);
            m.scale(2f, 2f);
            VexoUI.t(ctx, field_22793, head(f.uuid), 0, 0, 0xFFFFFFFF);
            m.popMatrix();

            // Status dot priority is in game, then online, then offline grey; the dot is drawn
            // only on the friends tab.
            int dot = f.ingame() ? 0xFF7C5CFF : f.online ? 0xFF3DDC84 : 0xFF8A879E;
            if (tab == 0) {
                ctx.method_25294(x + 17, y + 15, x + 22, y + 20, 0xFF0A0A0E);
                ctx.method_25294(x + 18, y + 16, x + 21, y + 19, dot);
            }

            int tx = x + 26;
            // In streamer mode the name is replaced by an alias derived from the UUID; safeUuid
            // passes null when the string does not parse.
            String shownName = StreamerMode.hidesNames() ? StreamerMode.alias(safeUuid(f.uuid)) : f.name;
            VexoUI.t(ctx, field_22793, shownName, tx, y + 3, 0xFFFFFFFF);
            int nx = tx + VexoUI.tw(field_22793, shownName) + 5;
            if (f.plus) VexoUI.chip(ctx, field_22793, nx, y + 1, "Vexo+", 0x40FFC83D, 0xFFFFC83D);

            String sub;
            if (tab == 0) {
                sub = f.ingame() ? (f.server.isEmpty() ? "Im Spiel" : "Spielt auf " + f.server)
                        : f.online ? "Online (Launcher)" : "Offline \u00b7 zuletzt " + VexoUI.ago(f.seen);
            } else {
                sub = (isIncoming(f) ? "M\u00f6chte mit dir befreundet sein \u00b7 " : "Anfrage gesendet \u00b7 ")
                        + VexoUI.ago(f.at);
            }
            VexoUI.small(ctx, field_22793, sub, tx, y + 13,
                    f.online && tab == 0 ? 0xFFE0E0E6 : 0xFFB8B6C8);

            // Buttons are placed right to left from bx: remove (18, or 74 while armed), then chat
            // 22 further left, then join 78 further left. clickContent repeats these offsets.
            int bx = x + w - 4;
            if (tab == 0) {
                boolean confirm = f.uuid.equals(confirmRemove);
                int bw = confirm ? 74 : 18;
                bx -= bw;
                boolean bh = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, bw, 18);
                if (confirm) {
                    VexoUI.button(ctx, field_22793, bx, y + 2, bw, 18, "ENTFERNEN?", null, bh, false, true);
                    ctx.method_25294(bx + 1, y + 2, bx + bw - 1, y + 3, 0xFFFF5A5A);
                } else if (hover) {
                    // When not armed, the remove icon appears only while the row is hovered, but
                    // its click area stays active.
                    VexoUI.button(ctx, field_22793, bx, y + 2, bw, 18, "", "\uF235", bh, false, true);
                }
                if (bh) hoverNote = confirm ? "Nochmal klicken, um " + f.name + " zu entfernen."
                        : "Freund entfernen";
                // Chat button, plus a join button while the friend is on a server.
                bx -= 22;
                int un = VexoApi.unreadFrom(f.uuid);
                boolean hc = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, 18, 18);
                VexoUI.button(ctx, field_22793, bx, y + 2, 18, 18, "", "\uF0E0", hc, un > 0, true);
                if (un > 0) {
                    // The badge is capped at two characters, so 12 unread shows "9+".
                    String n = un > 9 ? "9+" : String.valueOf(un);
                    int nw = VexoUI.tw(field_22793, n) + 4;
                    ctx.method_25294(bx + 18 - nw + 2, y, bx + 20, y + 9, 0xFFFF5A5A);
                    VexoUI.t(ctx, field_22793, n, bx + 20 - nw + 2, y + 1, 0xFFFFFFFF);
                }
                if (hc) hoverNote = "Chat mit " + f.name + (un > 0 ? " (" + un + " neu)" : "");
                if (f.ingame() && !f.server.isEmpty()) {
                    bx -= 78;
                    boolean hj = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, 74, 18);
                    VexoUI.button(ctx, field_22793, bx, y + 2, 74, 18, "BEITRETEN", "\uF04B", hj, true, true);
                    if (hj) hoverNote = "Auf " + f.server + " verbinden";
                }
            } else if (isIncoming(f)) {
                bx -= 18;
                boolean hNo = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, 18, 18);
                VexoUI.button(ctx, field_22793, bx, y + 2, 18, 18, "", "\uF00D", hNo, false, true);
                bx -= 22;
                boolean hYes = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, 18, 18);
                VexoUI.button(ctx, field_22793, bx, y + 2, 18, 18, "", "\uF00C", hYes, true, true);
                if (hYes) hoverNote = "Annehmen";
                else if (hNo) hoverNote = "Ablehnen";
            } else {
                bx -= 18;
                boolean hc = hover && VexoUI.inside(mouseX, mouseY, bx, y + 2, 18, 18);
                VexoUI.button(ctx, field_22793, bx, y + 2, 18, 18, "", "\uF00D", hc, false, true);
                if (hc) hoverNote = "Anfrage zurückziehen";
            }
        }
        ctx.method_44380();

        int max = maxScroll();
        if (max > 0) {
            int trackH = lb - lt;
            // The bar is proportional to the visible share: trackH 180 and max 60 give 180*180/240
            // = 135 px, never less than 14.
            int barH = Math.max(14, trackH * trackH / (trackH + max));
            // Long math keeps the product from overflowing before the division; scroll = max puts
            // the bar at the bottom of the track.
            int barY = lt + (int) ((long) (trackH - barH) * scroll / max);
            VexoUI.box(ctx, x + w + 3, lt, 2, trackH, 0x14FFFFFF);
            VexoUI.box(ctx, x + w + 3, barY, 2, barH, 0xB07C5CFF);
        }
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
        // The message stays visible for 5 seconds from now.
        statusUntil = System.currentTimeMillis() + 5000;
    }

    /**
     * Shared wrapper for simple requests: a null okText means success shows no message, while an
     * error always shows its text in red.
     */
    private void action(String path, JsonObject body, String okText) {
        busy = true;
        VexoApi.call(path, body, res -> {
            busy = false;
            if (okText != null) setStatus(okText, 0xFF3DDC84);
        }, err -> {
            busy = false;
            setStatus(err, 0xFFFF5A5A);
        });
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only the left button is handled. The order matters: top buttons, tabs and the add button
        // are tested before the list.
        if (!VexoApi.canLogin() || button != 0) return false;

        if (VexoUI.inside(mx, my, partyX(), py + 9, 70, 18)) {
            field_22787.method_1507(new PartyScreen(this));
            return true;
        }
        if (shareVisible() && VexoUI.inside(mx, my, shareX(), py + 9, 96, 18)) {
            field_22787.method_1507(new WorldShareScreen(this));
            return true;
        }

        int t = clickTabs(tabs(), mx, my);
        if (t >= 0) {
            tab = t;
            scroll = 0;
            confirmRemove = null;
            return true;
        }
        if (addField != null && VexoUI.inside(mx, my, addButtonX(), addField.method_46427(), 100, 18)) {
            addFriend();
            return true;
        }

        List<VexoApi.Friend> list = rows();
        int lt = listTop();
        int lb = listBottom();
        int x = cx + 6;
        int w = px + pw - 10 - x - 6;
        // Clicks outside the list disarm removal and return false so other handlers can take them.
        if (!VexoUI.inside(mx, my, x, lt, w, lb - lt)) {
            confirmRemove = null;
            return false;
        }
        // Row index from the click: my - lt = 50 with scroll 10 gives 60 / 24 = row 2. The inside
        // test above keeps my - lt non-negative.
        int i = (int) ((my - lt + scroll) / ROW_H);
        if (i >= 0 && i < list.size()) {
            VexoApi.Friend f = list.get(i);
            int y = lt + i * ROW_H - scroll;
            int bx = x + w - 4;
            if (tab == 0) {
                boolean confirm = f.uuid.equals(confirmRemove);
                int bw = confirm ? 74 : 18;
                // The first click on remove arms it and the second sends the request; the wide
                // armed button covers the same right edge.
                if (VexoUI.inside(mx, my, bx - bw, y + 2, bw, 18)) {
                    if (confirm) {
                        JsonObject b = new JsonObject();
                        b.addProperty("friend", f.uuid);
                        action("social/remove", b, f.name + " entfernt");
                        confirmRemove = null;
                    } else {
                        confirmRemove = f.uuid;
                    }
                    return true;
                }
                // Any other click on a friend row disarms a pending removal.
                confirmRemove = null;
                // Same offsets as drawList: the remove width, then 22 for chat, then 78 for join.
                int joinX = bx - bw - 22 - 78;
                if (f.ingame() && !f.server.isEmpty()
                        && VexoUI.inside(mx, my, joinX, y + 2, 74, 18)) {
                    JoinServer.join(field_22787, f.server);
                    return true;
                }
                // Every remaining click on a friend row, including the chat button, opens the
                // chat.
                field_22787.method_1507(new FriendChatScreen(this, f.uuid, f.name));
                return true;
            } else if (isIncoming(f)) {
                // Decline sits in the rightmost slot, and accept 22 px further left (18 + 22 =
                // 40).
                if (VexoUI.inside(mx, my, bx - 18, y + 2, 18, 18)) {
                    JsonObject b = new JsonObject();
                    b.addProperty("from", f.uuid);
                    b.addProperty("accept", false);
                    action("social/respond", b, "Anfrage abgelehnt");
                    return true;
                }
                if (VexoUI.inside(mx, my, bx - 40, y + 2, 18, 18)) {
                    JsonObject b = new JsonObject();
                    b.addProperty("from", f.uuid);
                    b.addProperty("accept", true);
                    action("social/respond", b, "Du bist jetzt mit " + f.name + " befreundet");
                    return true;
                }
            } else if (VexoUI.inside(mx, my, bx - 18, y + 2, 18, 18)) {
                JsonObject b = new JsonObject();
                b.addProperty("friend", f.uuid);
                action("social/remove", b, "Anfrage zurückgezogen");
                return true;
            }
        } else {
            confirmRemove = null;
        }
        // Clicks inside the list are consumed even when they hit no button.
        return true;
    }

    private void addFriend() {
        // Ignored while another request is running, and before layout has created the field.
        if (addField == null || busy) return;
        String name = addField.method_1882().trim();
        if (name.length() < 3) {
            setStatus("Name ist zu kurz.", 0xFFFF5A5A);
            return;
        }
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        busy = true;
        VexoApi.call("social/request", b, res -> {
            busy = false;
            addField.method_1852("");
            boolean nowFriends = false;
            // If the friends list already holds that name when the callback runs, the message says
            // you are friends instead of saying a request was sent.
            for (VexoApi.Friend f : VexoApi.friends) if (f.name.equalsIgnoreCase(name)) nowFriends = true;
            setStatus(nowFriends ? "Ihr seid jetzt befreundet!" : "Anfrage an " + name + " gesendet",
                    0xFF3DDC84);
        }, err -> {
            busy = false;
            setStatus(err, 0xFFFF5A5A);
        });
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter or keypad Enter submits only while the name field has focus; other keys go to the
        // parent.
        if (addField != null && addField.method_25370()
                && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
            addFriend();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel step moves 14 px, and positive vertical scrolls up: vertical = 1 at scroll 30
        // gives 16.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (vertical * 14)));
        return true;
    }

    /**
     * Returns null instead of throwing, so a malformed UUID string can still be drawn under
     * streamer mode.
     */
    private static UUID safeUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
