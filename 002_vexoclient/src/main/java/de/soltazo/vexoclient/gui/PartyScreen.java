/*
 * Shows the player's party in two columns: pending invites, members and online friends who can be
 * invited on the left, and the party chat on the right when there is a party. All data is read on
 * each frame from the static state in VexoApi, which the screen asks to refresh on layout and then
 * every two seconds. Every party action goes through act as a "social/" call, with a busy flag so
 * only one request runs at a time. Buttons record their rectangles in hits while drawing, and
 * clickContent tests clicks against the rectangles from the last frame drawn.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.social.JoinServer;
import de.soltazo.vexoclient.social.WorldShare;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_642;

/**
 * Party-Bildschirm: Einladungen, Mitglieder und einladbare Freunde links, Party-Chat rechts.
 */
public class PartyScreen extends VexoFrame {

    /**
     * Row pitch of the lists; boxes and buttons are drawn 18 px tall, which leaves a 2 px gap
     * between rows.
     */
    private static final int ROW = 20;

    /**
     * Clickable rectangle and its action, recorded while drawing and tested on click.
     */
    private record Hit(int x, int y, int w, int h, Runnable run) {
    }

    /**
     * Rebuilt on every frame by drawContent, so only buttons that are currently visible and
     * enabled can be clicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    private class_342 input;
    /**
     * Whether a party existed at the last layout; the tick compares it with the live state to
     * decide when to rebuild.
     */
    private boolean hadParty;
    private String status = "";
    private int statusColor = 0xFF8A879E;
    /**
     * True while an act request is pending; most buttons are drawn disabled and act drops new
     * calls until the callback resets it.
     */
    private boolean busy;
    private long lastPoll;
    /**
     * Number of wrapped chat lines scrolled up from the newest; 0 shows the bottom of the chat.
     */
    private int chatScroll;

    public PartyScreen(class_437 parent) {
        super(parent, Nav.FRIENDS, "Party");
    }

    /** Spaltenbreite von Mitglieder/Einladungen - der Rest gehört dem Chat. */
    private int splitX() {
        // Example: cw = 400 gives 180 px for the left column, while cw = 300 gives 135, which is
        // raised to the 170 px minimum.
        return cx + Math.max(170, cw * 45 / 100);
    }

    private int inputY() {
        return bottom - ROW;
    }

    @Override
    protected void layout() {
        // Reset first so that no chat field is left over when the party is gone; without a party
        // the screen has no input at all.
        input = null;
        hadParty = VexoApi.party != null;
        if (hadParty) {
            int x = splitX() + 8;
            // The width keeps 70 px free at the right: the field ends at cx+cw-76, and the 64 px
            // send button starts at cx+cw-70.
            input = new class_342(field_22793, x, inputY(),
                    cx + cw - 6 - x - 70, 18, class_2561.method_43470("Party-Chat"));
            input.method_1880(200);
            input.method_47404(class_2561.method_43470("Nachricht an die Party ..."));
            method_37063(input);
        }
        // Asks for an immediate refresh so the lists are current when the screen opens or
        // rebuilds.
        VexoApi.syncSoon(0);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Neu aufbauen, sobald eine Party dazukommt oder geht
        if ((VexoApi.party != null) != hadParty) {
            method_41843();
        }
        // Polls the server at most once every 2000 ms, measured from the tick that last polled.
        if (System.currentTimeMillis() - lastPoll > 2000) {
            lastPoll = System.currentTimeMillis();
            VexoApi.syncSoon(0);
        }
    }

    /**
     * Posts to "social/<action>", sending an empty JSON object when body is null. On success it
     * shows ok in green unless ok is null; on error it shows the error text in red. Either way
     * busy is cleared.
     */
    private void act(String action, JsonObject body, String ok) {
        if (busy) return;
        busy = true;
        VexoApi.call("social/" + action, body == null ? new JsonObject() : body,
                res -> {
                    busy = false;
                    if (ok != null) setStatus(ok, 0xFF3DDC84);
                },
                err -> {
                    busy = false;
                    setStatus(err, 0xFFFF5A5A);
                });
    }

    /**
     * Builds a request body with a single string property.
     */
    private static JsonObject with(String key, String value) {
        var o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private void setStatus(String s, int c) {
        status = s;
        statusColor = c;
    }

    /**
     * Prefers the shared-world address while sharing is on, then the current server entry's
     * address, and otherwise returns "". An empty result disables the warp button.
     */
    private String myServer() {
        if (WorldShare.state == WorldShare.State.ON) {
            return WorldShare.address;
        }
        class_642 s = field_22787.method_1558();
        return s != null && s.field_3761 != null ? s.field_3761 : "";
    }

    /**
     * Draws an 18 px high button and sets hoverNote to the tip while hovered. It registers a click
     * target only when the button is enabled, and returns whether the mouse is over it.
     */
    private boolean button(class_332 ctx, int x, int y, int w, String label, String glyph,
                           boolean primary, boolean enabled, int mouseX, int mouseY, String tip, Runnable run) {
        boolean h = VexoUI.inside(mouseX, mouseY, x, y, w, 18);
        VexoUI.button(ctx, field_22793, x, y, w, 18, label, glyph, h, primary, enabled);
        if (h && tip != null) hoverNote = tip;
        if (enabled) hits.add(new Hit(x, y, w, 18, run));
        return h;
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        hits.clear();
        var p = VexoApi.party;

        // ---- Kopfzeile: Aktionen rechts ----
        int right = cx + cw - 6;
        // Header buttons are placed from right to left, and right moves left by each button width
        // plus a 6 px gap (84+6, then 110+6).
        if (p != null) {
            button(ctx, right - 84, py + 9, 84, "VERLASSEN", "\uf00d", false, !busy, mouseX, mouseY,
                    "Party verlassen" + (p.lead ? " (die Leitung geht an das n\u00e4chste Mitglied)" : ""),
                    () -> act("party_leave", null, "Party verlassen"));
            right -= 90;
            if (p.lead) {
                String srv = myServer();
                // Warping is enabled only for the leader, only with a known server, and only when
                // someone besides the leader is in the party.
                button(ctx, right - 110, py + 9, 110, "ALLE HOLEN", "\uf04b", true,
                        !srv.isEmpty() && p.members.size() > 1, mouseX, mouseY,
                        srv.isEmpty()
                                ? "Erst auf einen Server gehen (oder deine Welt teilen) - dann holst du alle dorthin."
                                : "Alle Mitglieder bekommen eine Anfrage, " + srv + " beizutreten.",
                        () -> act("party_warp", with("server", srv), "Anfrage an alle geschickt"));
                right -= 116;
            }
        }
        // Statuszeile links daneben
        int sx = headerTitleRight() + 8;
        String head = p == null ? "Keine Party"
                : p.members.size() + "/8 in der Party";
        // A pending status message replaces the member count until the next click clears it.
        if (!status.isEmpty()) head = status;
        // The header text is skipped when 30 px or less remain between the title and the buttons.
        if (right - sx > 30) {
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, head, right - sx), sx, py + 14,
                    status.isEmpty() ? 0xFFB8B6C8 : statusColor);
        }

        int x = cx + 6;
        // Without a party the lists use the full width; with one they stop at the chat split.
        int w = p == null ? cw - 12 : splitX() - x;
        int y = top + 2;

        // ---- Einladungen ----
        if (!VexoApi.partyInvites.isEmpty()) {
            VexoUI.section(ctx, field_22793, x, y + 2, "\uf0e0", "Einladungen");
            y += 16;
            for (var inv : VexoApi.partyInvites) {
                VexoUI.box(ctx, x, y, w, ROW - 2, 0x30557CFF);
                VexoUI.t(ctx, field_22793,
                        VexoUI.head(field_22793, inv.fromName + " (" + inv.size + " in der Party)", w - 130),
                        x + 6, y + 5, -1);
                // Accept is placed 118 px from the right edge and is 92 wide, which leaves 4 px
                // before the 20 px decline button and a 2 px margin.
                button(ctx, x + w - 118, y, 92, "ANNEHMEN", "\uf00c", true, !busy, mouseX, mouseY,
                        p != null ? "Du wechselst dabei die Party." : null,
                        () -> act("party_join", with("party", inv.party), "Party beigetreten"));
                button(ctx, x + w - 22, y, 20, "", "\uf00d", false, !busy, mouseX, mouseY, "Ablehnen",
                        () -> act("party_decline", with("party", inv.party), null));
                y += ROW;
            }
            y += 6;
        }

        if (p != null) {
            // ---- Mitglieder ----
            VexoUI.section(ctx, field_22793, x, y + 2, "\uf500", "Mitglieder");
            y += 16;
            for (var m : p.members) {
                boolean leader = m.uuid.equals(p.leader);
                boolean me = VexoApi.account != null && m.uuid.equals(VexoApi.account.uuid);
                VexoUI.box(ctx, x, y, w, ROW - 2, 0x18FFFFFF);
                int tx = x + 6;
                if (leader) {
                    VexoUI.icon(ctx, field_22793, "\uf521", tx, y + 5, 0xFFFFC83D);
                    tx += 12;
                }
                // Shows the server name when the member is in game on a named server, "im Spiel"
                // when the name is empty, and otherwise online or offline.
                String st = m.ingame() ? (m.server.isEmpty() ? "im Spiel" : m.server)
                        : (m.online ? "online" : "offline");
                VexoUI.t(ctx, field_22793, m.name + (me ? " (du)" : ""), tx, y + 5, -1);
                int nx = tx + VexoUI.tw(field_22793, m.name + (me ? " (du)" : "")) + 6;

                // Right-hand cursor for the row buttons; it moves left as buttons are added and
                // limits the status text.
                int bx = x + w - 2;
                // The leader gets kick and make-leader buttons for every other member. Others get
                // a join button for members on a named server; it stays enabled while busy because
                // it makes no API call.
                if (p.lead && !me) {
                    bx -= 20;
                    button(ctx, bx, y, 20, "", "\uf00d", false, !busy, mouseX, mouseY,
                            m.name + " entfernen", () -> act("party_kick", with("who", m.uuid), m.name + " entfernt"));
                    bx -= 22;
                    button(ctx, bx, y, 20, "", "\uf521", false, !busy, mouseX, mouseY,
                            m.name + " zum Leiter machen",
                            () -> act("party_lead", with("who", m.uuid), m.name + " leitet jetzt"));
                } else if (!me && m.ingame() && !m.server.isEmpty()) {
                    bx -= 60;
                    button(ctx, bx, y, 58, "HIN", "\uf04b", false, true, mouseX, mouseY,
                            "Auf " + m.server + " verbinden", () -> JoinServer.join(field_22787, m.server));
                }
                if (bx - 4 > nx) {
                    // The free width is divided by 0.75 to give the text budget: 60 px free gives
                    // 80.
                    VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, st, Math.round((bx - 4 - nx) / 0.75f)),
                            nx, y + 6, m.online ? 0xFF3DDC84 : 0xFF8A879E);
                }
                y += ROW;
            }
            // Pending invitees are listed greyed out, with no actions.
            for (var m : p.invited) {
                VexoUI.box(ctx, x, y, w, ROW - 2, 0x10FFFFFF);
                VexoUI.t(ctx, field_22793, m.name, x + 6, y + 5, 0xFF8A879E);
                VexoUI.small(ctx, field_22793, "eingeladen", x + 12 + VexoUI.tw(field_22793, m.name), y + 6, 0xFF8A879E);
                y += ROW;
            }
            y += 6;
        }

        // ---- Jemanden einladen ----
        List<VexoApi.Friend> can = new ArrayList<>();
        // A friend is offered only when online and neither a member nor already invited.
        for (var f : VexoApi.friends) {
            boolean inParty = false;
            if (p != null) {
                for (var m : p.members) inParty |= m.uuid.equals(f.uuid);
                for (var m : p.invited) inParty |= m.uuid.equals(f.uuid);
            }
            if (!inParty && f.online) can.add(f);
        }
        VexoUI.section(ctx, field_22793, x, y + 2, "\uf234",
                p == null ? "Freunde in eine Party einladen" : "Einladen");
        y += 16;
        if (can.isEmpty()) {
            VexoUI.small(ctx, field_22793, "Gerade ist kein weiterer Freund online.", x, y + 2, 0xFF8A879E);
        }
        for (var f : can) {
            // The invite list stops at the bottom edge, and friends beyond it are not shown.
            if (y + ROW > bottom) break;
            VexoUI.box(ctx, x, y, w, ROW - 2, 0x14FFFFFF);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, f.name, w - 110), x + 6, y + 5, -1);
            button(ctx, x + w - 92, y, 90, "EINLADEN", "+", false, !busy, mouseX, mouseY,
                    p == null ? "Legt eine Party an und l\u00e4dt " + f.name + " ein." : null,
                    () -> act("party_invite", with("to", f.uuid), f.name + " eingeladen"));
            y += ROW;
        }

        // ---- Party-Chat rechts ----
        if (p != null) drawChat(ctx, p, mouseX, mouseY);
    }

    /**
     * Fills the right column from the split down to 6 px above the input row, then draws the send
     * button.
     */
    private void drawChat(class_332 ctx, VexoApi.Party p, int mouseX, int mouseY) {
        int x = splitX() + 8;
        int w = cx + cw - 6 - x;
        int top0 = top + 2;
        int bot = inputY() - 6;
        VexoUI.box(ctx, x, top0, w, bot - top0, 0x18FFFFFF);

        if (p.chat.isEmpty()) {
            VexoUI.small(ctx, field_22793, "Party-Chat - nur f\u00fcr Mitglieder.", x + 6, top0 + 6, 0xFF8A879E);
        } else {
            // Parallel lists: the first wrapped line of each message is tinted, and continuation
            // lines are white (-1).
            List<String> lines = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            for (String[] m : p.chat) {
                List<String> wr = VexoUI.wrap(field_22793, m[1] + ": " + m[2], w - 12, 6);
                for (int i = 0; i < wr.size(); i++) {
                    lines.add(wr.get(i));
                    colors.add(i == 0 ? 0xFFB9A8FF : -1);
                }
            }
            // Each line is 10 px, with 8 px of padding; a 208 px tall box shows 20 lines.
            int visible = (bot - top0 - 8) / 10;
            // Clamps the scroll to 0 up to lines minus visible. Example: 30 lines with 20 visible
            // allows scroll values up to 10.
            chatScroll = Math.max(0, Math.min(chatScroll, Math.max(0, lines.size() - visible)));
            int start = Math.max(0, lines.size() - visible - chatScroll);
            int ly = top0 + 4;
            for (int i = start; i < lines.size() && i < start + visible; i++) {
                VexoUI.t(ctx, field_22793, lines.get(i), x + 6, ly, colors.get(i));
                ly += 10;
            }
        }

        // Eingabe + Senden
        boolean ok = !busy && input != null && !input.method_1882().trim().isEmpty();
        button(ctx, cx + cw - 6 - 64, inputY(), 64, "SENDEN", "\uf1d8", true, ok, mouseX, mouseY, null,
                this::send);
    }

    private void send() {
        if (input == null || busy) return;
        String text = input.method_1882().trim();
        if (text.isEmpty()) return;
        // The field is cleared and the view jumps to the newest lines before the request is sent.
        input.method_1852("");
        chatScroll = 0;
        act("party_chat", with("text", text), null);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only the primary button (0) is handled.
        if (button != 0) return false;
        // Iterates a copy, so a running action cannot disturb the loop even if hits changes
        // meanwhile.
        for (var h : new ArrayList<>(hits)) {
            if (VexoUI.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                // Clears the old status so that the result of this click is the next message
                // shown.
                setStatus("", 0xFF8A879E);
                h.run().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter sends only while the chat field has focus; every other key goes to the superclass.
        if (this.input != null && this.input.method_25370()
                && (input.comp_4795() == 257 /* ENTER */ || input.comp_4795() == 335 /* KP_ENTER */)) {
            send();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel notch moves 2 lines, and scrolling up shows older lines. Only the lower bound
        // is clamped here; drawChat clamps the upper bound, and the event is always consumed.
        chatScroll = Math.max(0, chatScroll + (int) Math.signum(vertical) * 2);
        return true;
    }
}
