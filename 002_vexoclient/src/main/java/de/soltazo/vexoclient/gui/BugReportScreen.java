/*
 * Shows an in-game support screen with two tabs: a form that posts a new ticket to support/new,
 * and an inbox that lists the player's tickets beside the open ticket's messages and a reply
 * field. Drafts, the open tab, the chosen kind and the selected index live in static fields, so a
 * rebuild or a new instance of the screen picks them up, while the ticket list, status line and
 * scroll offsets belong to each instance. layout() creates only the widgets the current tab needs,
 * and drawing and click handling recompute the same geometry (form(), listX(), chatX(), replyY())
 * so hit areas match what is painted. Ticket data arrives through load(), started from layout and
 * the tick, which keeps the open ticket by id; markRead, sendReply and send update the list
 * locally and call the API.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7529;

/**
 * Help / Support: two tabs. NEUE ANFRAGE writes a ticket (bug or question). MEINE ANFRAGEN lists the
 * tickets with a master-detail layout: the list on the left, the open chat on the right with a field
 * at the bottom to reply.
 */
public class BugReportScreen extends VexoFrame {

    /**
     * Parallel arrays: kind indexes both, and the string taken from KINDS is what send() posts as
     * the ticket kind.
     */
    private static final String[] KINDS = {"bug", "support"};
    private static final String[] KIND_LABELS = {"BUG MELDEN", "FRAGE / HILFE"};
    /**
     * Height of one inbox row; drawList steps rows by it and clickList divides by it, so both must
     * keep using this constant for clicks to land on the painted row.
     */
    private static final int ROW_H = 24;
    /**
     * Upper bound for the description height in form(); smaller windows shrink it down to 20.
     */
    private static final int DESC_H = 46;

    // == Draft, kept across window resizes and menu visits (static) =================================
    private static int tab;                      // 0 = NEW, 1 = MINE
    /**
     * Index into KINDS and KIND_LABELS, set by the kind buttons in clickNew.
     */
    private static int kind;
    /**
     * On by default; read only when send() builds the meta block.
     */
    private static boolean attachLog = true;
    private static String draftSubject = "";
    private static String draftText = "";
    private static String draftReply = "";
    /**
     * Static like the drafts, but it indexes the per-instance tickets list, so it can point past
     * the end of a fresh list; current() turns that case into null, and load() recomputes it from
     * ticket ids.
     */
    private static int selected = -1;            // index of the ticket open in the chat

    /**
     * The three input widgets are recreated by layout() and left null when the current tab or
     * ticket doesn't use them; reply being null is what drawList and clickList test to decide
     * whether a reply row exists.
     */
    private class_342 subject;
    private class_7529 text;
    private class_342 reply;

    /**
     * Feedback from the last send or reply; drawNew shows it under the button, drawList in the tab
     * row. switchTab clears it.
     */
    private String status = "";
    private int statusColor = VexoUI.TEXT_MUTED;
    /**
     * True while a new-ticket or reply request is in flight; both send paths return early while it
     * is set.
     */
    private boolean sending;

    private final List<Ticket> tickets = new ArrayList<>();
    /**
     * loading blocks overlapping list requests; loaded records whether a list has arrived, which
     * decides where tabs() gets its unread count and whether layout() fetches at once.
     */
    private boolean loading;
    private boolean loaded;
    private String listError = "";
    /**
     * Start time of the last list request in milliseconds; the 10-second check in layout() and the
     * 20-second check in the tick compare against it.
     */
    private long lastLoad;

    private int listScroll;   // left list
    private int msgScroll;    // message pane

    /** A ticket as the client uses it. Messages are {from, by, text, t}. */
    private static final class Ticket {
        int id;
        String kind, subject, status;
        boolean unread;
        final List<String[]> messages = new ArrayList<>();
    }

    /**
     * Because tab is static, a screen opened without unread answers keeps whichever tab was last
     * used.
     */
    public BugReportScreen(class_437 parent) {
        super(parent, VexoFrame.Nav.SETTINGS, "Support");
        // With unread answers waiting, open on the inbox.
        if (VexoApi.supportUnread > 0) tab = 1;
    }

    private String[] tabs() {
        // The badge counts unread tickets in the loaded list; before the first load finishes it
        // falls back to the shared counter, so the label can show news before the list exists.
        int unread = 0;
        for (Ticket t : tickets) if (t.unread) unread++;
        if (!loaded) unread = VexoApi.supportUnread;
        return new String[] {"NEUE ANFRAGE", "MEINE ANFRAGEN" + (unread > 0 ? " (" + unread + " neu)" : "")};
    }

    // == Geometry ========================================================================================
    private int fieldW() { return cw - 12; }
    private int y0() { return belowTabs(); }

    /** Left ticket list. Doesn't spread out on wide windows. */
    private int listX() { return cx + 6; }
    /**
     * A third of the content width clamped to 96..140; cw = 300 gives 100, cw = 600 gives 140 and
     * cw = 240 gives 96.
     */
    private int listW() { return Math.max(96, Math.min(140, cw / 3)); }
    private int chatX() { return listX() + listW() + 8; }
    /**
     * The chat pane takes whatever remains up to 6 pixels from the right edge of the content area.
     */
    private int chatW() { return (cx + cw - 6) - chatX(); }
    /**
     * layout(), drawList and clickList all place the reply row here, so the field and its send
     * button stay aligned.
     */
    private int replyY() { return bottom - 20; }

    /**
     * The form is two blocks, each a label plus a field. How much room each block takes is computed
     * from how much the window has. When it's roomy you get labels and a bigger description; when it
     * isn't, just the fields.
     *
     * @return {subjectY, textY, textH, toggleY, sendY, labels(1/0)}
     */
    private int[] form() {
        // With y0 = 40 and bottom = 240: room is 200, so labels are on, subject at 72, description
        // at 106, descH = min(46, 240 - 106 - 6 - 22 - 18 - 2 = 86) = 46, toggle at 158 and send
        // button at 180.
        int y = y0(), room = bottom - y;
        // Below 176 pixels of room the labels are dropped and the offsets tighten from 32/34 to
        // 20/22.
        boolean labels = room >= 176;
        int subj = y + (labels ? 32 : 20);
        int desc = subj + (labels ? 34 : 22);
        int gap = labels ? 6 : 3, step = labels ? 22 : 19;
        // The subtracted terms reserve the gap, the toggle step, the 18-pixel button and 2 pixels
        // below the description; the height stays at least 20 however little room there is.
        int descH = Math.max(20, Math.min(DESC_H, bottom - desc - gap - step - 18 - 2));
        int tog = desc + descH + gap;
        return new int[] {subj, desc, descH, tog, tog + step, labels ? 1 : 0};
    }

    @Override
    protected void layout() {
        // Every field starts null so switching to the inbox, or to a closed ticket, leaves no
        // widget from the previous layout behind.
        subject = null; text = null; reply = null;

        if (tab == 0) {
            int x = cx + 6;
            int[] f = form();
            // Built at the position form() computed and prefilled from draftSubject; its listener
            // writes back into the static draft, which is how the text survives the next rebuild.
            subject = new class_342(field_22793, x, f[0], fieldW(), 18, class_2561.method_43470("Betreff"));
            subject.method_1880(80);
            subject.method_47404(class_2561.method_43470("Kurz: Was geht nicht?").method_27692(class_124.field_1063));
            subject.method_1852(draftSubject);
            subject.method_1863(s -> draftSubject = s);
            method_37063(subject);

            // Same draft round trip for the multi-line description, sized fieldW() by f[2] from
            // form().
            text = class_7529.method_71507().method_71508(x).method_71512(f[1])
                    .method_71510(class_2561.method_43470("Was hast du gemacht, was ist passiert? Wie kann man den Fehler auslösen?").method_27692(class_124.field_1063))
                    .method_71509(field_22793, fieldW(), f[2], class_2561.method_43470("Beschreibung"));
            text.method_44402(1500);
            text.method_44400(draftText);
            text.method_44401(s -> draftText = s);
            method_37063(text);
        } else {
            // Refresh the tickets now and then - a reply might have come in while the screen was open.
            if (!loaded || System.currentTimeMillis() - lastLoad > 10_000) load();

            // if an open (not closed) ticket is being viewed, give it a reply field at the bottom
            Ticket t = current();
            // A closed ticket gets no reply widget; drawList then shows a hint line in its place
            // and clickList ignores the send button area.
            if (t != null && !"closed".equals(t.status)) {
                // The field leaves 70 pixels on the right for the 64-pixel send button drawn in
                // drawList.
                reply = new class_342(field_22793, chatX(), replyY(), chatW() - 70, 18, class_2561.method_43470("Antwort"));
                reply.method_1880(600);
                reply.method_47404(class_2561.method_43470("Antwort schreiben ...").method_27692(class_124.field_1063));
                reply.method_1852(draftReply);
                reply.method_1863(s -> draftReply = s);
                method_37063(reply);
            }
        }
    }

    private void switchTab(int t) {
        // Clicking the active tab does nothing, so its status and widgets stay as they are.
        if (t == tab) return;
        tab = t;
        status = "";
        // Rebuild so layout() runs for the new tab; on the inbox that also starts a load when the
        // last one began over 10 seconds ago.
        method_41843();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Background refresh while the inbox is shown: at most one request per 20 seconds from the
        // previous request's start, and none while one is running.
        if (tab == 1 && !loading && System.currentTimeMillis() - lastLoad > 20_000) load();
    }

    // == Drawing ===========================================================================================
    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        drawTabs(ctx, tabs(), tab, mouseX, mouseY);
        if (tab == 0) drawNew(ctx, mouseX, mouseY);
        else drawList(ctx, mouseX, mouseY);
    }

    private void drawNew(class_332 ctx, int mouseX, int mouseY) {
        int x = cx + 6, y = y0();

        // kind
        int bx = x;
        // Button widths are the label width plus 26; clickNew repeats this exact loop for its hit
        // boxes, so changing one without the other misaligns clicks.
        for (int i = 0; i < KINDS.length; i++) {
            int w = VexoUI.tw(field_22793, KIND_LABELS[i]) + 26;
            boolean h = VexoUI.inside(mouseX, mouseY, bx, y, w, 16);
            VexoUI.button(ctx, field_22793, bx, y, w, 16, KIND_LABELS[i], null, h, i == kind, true);
            bx += w + 6;
        }

        // Field labels follow the same switch as the geometry: only drawn when the form has room.
        int[] f = form();
        // f[5] carries the labels flag as 1 or 0, so labels appear exactly when form() made room
        // for them.
        if (f[5] == 1) {
            VexoUI.small(ctx, field_22793, "Betreff", x, f[0] - 10, VexoUI.TEXT_DIM);
            VexoUI.small(ctx, field_22793, "Beschreibung (was hast du gemacht, was ist passiert?)", x, f[1] - 10, VexoUI.TEXT_DIM);
        }
        // (the fields paint themselves)

        int ty = f[3];
        // When toggleRow returns true, the hover note for the log option is set.
        if (toggleRow(ctx, x, ty, Math.min(fieldW(), 230), "Spiel-Log anhängen (hilft bei Fehlern)",
                attachLog, mouseX, mouseY)) {
            hoverNote = "Hängt das Ende von latest.log an. Dein Benutzername in Dateipfaden wird entfernt.";
        }

        int sy = f[4];
        // The last button argument is false while sending or without login, the same conditions
        // under which send() returns early.
        boolean can = !sending && VexoApi.canLogin();
        boolean hv = VexoUI.inside(mouseX, mouseY, x, sy, 96, 18);
        VexoUI.button(ctx, field_22793, x, sy, 96, 18, sending ? "SENDE ..." : "SENDEN", "\uf1d8", hv, true, can);

        // status, or a hint, in up to three lines below the button
        int my = sy + 26;
        // Order of precedence: a pending status first, then the login hint in orange, then a
        // default pointer to the inbox.
        String msg = status;
        int col = statusColor;
        if (msg.isEmpty() && !VexoApi.canLogin()) {
            msg = VexoApi.loginHint().isEmpty() ? "Nicht mit dem VexoClient-Server verbunden." : VexoApi.loginHint();
            col = VexoUI.ORANGE;
        } else if (msg.isEmpty()) {
            msg = "Die Antwort vom Team siehst du hier unter „Meine Anfragen“ und im Launcher unter Support.";
        }
        for (String l : VexoUI.wrap(field_22793, msg, fieldW(), 3)) {
            // Lines that would cross the bottom are dropped, on top of the three-line limit passed
            // to wrap.
            if (my + 9 > bottom) break;
            VexoUI.small(ctx, field_22793, l, x, my, col);
            my += 10;
        }
    }

    private void drawList(class_332 ctx, int mouseX, int mouseY) {
        int y = y0();

        // Checks run from not connected, to load error with no tickets, to an empty list; each
        // shows a notice and skips the two panes. A load error with tickets already present keeps
        // showing the old list.
        if (!VexoApi.canLogin()) {
            drawNotice(ctx, "\uf01c", "Nicht verbunden", VexoApi.loginHint().isEmpty()
                    ? "Starte das Spiel über den VexoClient-Launcher, um deine Anfragen zu sehen."
                    : VexoApi.loginHint(), y + 30);
            return;
        }
        if (!listError.isEmpty() && tickets.isEmpty()) {
            drawNotice(ctx, "\uf071", "Konnte Anfragen nicht laden", listError, y + 30);
            return;
        }
        if (tickets.isEmpty()) {
            drawNotice(ctx, "\uf01c", loading ? "Lade Anfragen ..." : "Noch keine Anfragen",
                    loading ? "" : "Unter „Neue Anfrage“ erreichst du das VexoClient-Team.", y + 30);
            return;
        }

        // left: tickets
        int lx = listX(), lw = listW(), lb = bottom;
        // Clamps the scroll to the list's overflow; 10 tickets are 240 pixels, so with 180 visible
        // listScroll stays within 0..60, and a list that fits forces 0.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, tickets.size() * ROW_H - (lb - y))));
        // Clips to the list column so partly scrolled rows don't paint outside it.
        ctx.method_44379(lx, y, lx + lw, lb);
        int ry = y - listScroll;
        for (int i = 0; i < tickets.size(); i++, ry += ROW_H) {
            // Rows completely outside the visible band are skipped, but ry still advances in the
            // loop header.
            if (ry + ROW_H < y || ry > lb) continue;
            Ticket t = tickets.get(i);
            boolean on = i == selected;
            // Hover also needs the pointer inside the visible band, so a clipped row does not
            // light up.
            boolean hover = VexoUI.inside(mouseX, mouseY, lx, ry, lw, ROW_H - 2) && mouseY >= y && mouseY < lb;
            VexoUI.box(ctx, lx, ry, lw, ROW_H - 2, on ? 620756991 : hover ? 520093695 : 285212671);

            String head = "#" + t.id + " " + kindName(t.kind);
            VexoUI.small(ctx, field_22793, head, lx + 5, ry + 3, VexoUI.TEXT_MUTED);
            String st = statusName(t.status);
            // Right-aligns the status, taking its width as three quarters of tw, the scale used
            // for small text here.
            VexoUI.small(ctx, field_22793, st, lx + lw - 5 - Math.round(VexoUI.tw(field_22793, st) * 0.75f), ry + 3, statusColor(t.status));
            // The subject is cut to the row width, leaving more room on the right when the unread
            // dot is drawn.
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, t.subject, lw - (t.unread ? 18 : 10)), lx + 5, ry + 12, -1);
            if (t.unread) ctx.method_25294(lx + lw - 8, ry + 14, lx + lw - 4, ry + 18, VexoUI.GREEN); // unread dot
        }
        ctx.method_44380();

        // right: the open ticket as a chatroom
        Ticket t = current();
        if (t == null) return;
        int x = chatX(), w = chatW();
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, t.subject, w), x, y + 1, -1);

        int top = y + 13;                                  // messages
        // The message box ends above the reply row, or 12 pixels above the bottom to leave space
        // for the closed-ticket hint.
        int bot = (reply != null ? replyY() : bottom - 12) - 4;
        VexoUI.box(ctx, x, top, w, bot - top, 402653184);

        // once the messages overflow, they're anchored to the bottom like in a chatroom
        List<Line> lines = lines(t, w - 12);
        int total = 0;
        for (Line l : lines) total += l.h;
        int room = bot - top - 6;
        // With total 300 and room 200, msgScroll stays within 0..100.
        msgScroll = Math.max(0, Math.min(msgScroll, Math.max(0, total - room)));

        ctx.method_44379(x, top + 2, x + w, bot - 2);
        // With msgScroll 0 the last line ends 3 pixels above bot, so the newest message is
        // visible; a larger msgScroll shifts the stack down to bring older lines in. Threads that
        // fit start at the top instead.
        int ly = total > room ? bot - 3 - total + msgScroll : top + 4;
        for (Line l : lines) {
            // Off-screen lines still advance ly so the following lines keep their place.
            if (ly + l.h < top || ly > bot) { ly += l.h; continue; }
            if (l.small) VexoUI.small(ctx, field_22793, l.text, x + 6 + l.indent, ly, l.color);
            else VexoUI.t(ctx, field_22793, l.text, x + 6 + l.indent, ly, l.color);
            ly += l.h;
        }
        ctx.method_44380();

        if (reply != null) {
            int bx = x + w - 64;
            // Needs at least 2 non-blank characters, the same limit sendReply checks.
            boolean ok = !sending && draftReply.trim().length() >= 2;
            boolean hv = VexoUI.inside(mouseX, mouseY, bx, replyY(), 64, 18);
            VexoUI.button(ctx, field_22793, bx, replyY(), 64, 18, sending ? "..." : "SENDEN", "\uf1d8", hv, true, ok);
        } else {
            // The width is divided by 0.75, the inverse of the factor used for the status width in
            // the list.
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, "Geschlossen - für etwas Neues stell eine neue Anfrage.",
                    (int) (w / 0.75f)), x, bottom - 9, VexoUI.TEXT_MUTED);
        }

        // Reply results appear right-aligned in the tab row, cut to leave room for the tabs.
        if (!status.isEmpty()) {
            String s = VexoUI.head(field_22793, status, cw - 220);
            VexoUI.t(ctx, field_22793, s, px + pw - 10 - VexoUI.tw(field_22793, s), tabsY() + 4, statusColor);
        }
    }

    /** one drawn line of the chat */
    private record Line(String text, int color, boolean small, int indent, int h) {}

    /**
     * Flattens the thread into lines: a 9-pixel header with sender and time, 10-pixel body lines
     * indented 4, then a 6-pixel spacer; drawList sums the h values for scrolling. A message with
     * two wrapped body lines adds 9 + 20 + 6 = 35 pixels.
     */
    private List<Line> lines(Ticket t, int width) {
        List<Line> out = new ArrayList<>();
        var fmt = new SimpleDateFormat("dd.MM. HH:mm");
        for (String[] m : t.messages) {
            // Messages from "user" are the player's own and get their own label and colours.
            boolean mine = "user".equals(m[0]);
            String when = "";
            // Timestamps are seconds, hence the factor 1000; an unparsable one leaves the time
            // blank instead of failing.
            try { when = fmt.format(new Date(Long.parseLong(m[3]) * 1000L)); }
            catch (NumberFormatException ignored) {}
            // Team messages show the by field, or "Team" when it's empty, followed by " · Team".
            String who = mine ? "Du" : (m[1].isEmpty() ? "Team" : m[1]) + " · Team";
            out.add(new Line(who + "  ·  " + when, mine ? VexoUI.ACCENT_LIGHT : VexoUI.GREEN, true, 0, 9));
            // An empty text gets a placeholder so the message still has a body line.
            String body = m[2].isEmpty() ? "(Absturzbericht mit Protokoll)" : m[2];
            // Explicit newlines split paragraphs first; each paragraph then wraps to the width
            // minus the indent, up to 40 lines.
            for (String para : body.split("\n"))
                for (String l : VexoUI.wrap(field_22793, para, width - 4, 40))
                    out.add(new Line(l, mine ? VexoUI.TEXT_SOFT : VexoUI.TEXT, false, 4, 10));
            out.add(new Line("", 0, true, 0, 6));
        }
        return out;
    }

    /**
     * Unknown kinds fall back to the question label; the list can hold kinds the form cannot
     * create, such as "crash" and "appeal".
     */
    private static String kindName(String k) {
        return switch (k) {
            case "bug" -> "Bug";
            case "crash" -> "Absturz";
            case "appeal" -> "Entbannung";
            default -> "Frage";
        };
    }

    /**
     * Anything other than answered or closed reads as open, and statusColor below follows the same
     * split.
     */
    private static String statusName(String s) {
        return switch (s) {
            case "answered" -> "Beantwortet";
            case "closed" -> "Geschlossen";
            default -> "Offen";
        };
    }

    private static int statusColor(String s) {
        return switch (s) {
            case "answered" -> VexoUI.GREEN;
            case "closed" -> VexoUI.TEXT_MUTED;
            default -> VexoUI.GOLD;
        };
    }

    private Ticket current() {
        // Null when nothing is selected or the static index is out of range for the current list.
        return selected >= 0 && selected < tickets.size() ? tickets.get(selected) : null;
    }

    // == Input =============================================================================================
    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only button 0 is handled; other buttons are reported as unhandled.
        if (button != 0) return false;

        // Tab headers are checked before the tab's own content.
        int ti = clickTabs(tabs(), mx, my);
        if (ti >= 0) { switchTab(ti); return true; }

        return tab == 0 ? clickNew(mx, my) : clickList(mx, my);
    }

    private boolean clickNew(double mx, double my) {
        int x = cx + 6, y = y0();

        int bx = x;
        for (int i = 0; i < KINDS.length; i++) {
            int w = VexoUI.tw(field_22793, KIND_LABELS[i]) + 26;
            if (VexoUI.inside(mx, my, bx, y, w, 16)) { kind = i; return true; }
            bx += w + 6;
        }
        int[] f = form();
        // Same width as the toggle row drawn in drawNew, with a 16-pixel height.
        if (VexoUI.inside(mx, my, x, f[3], Math.min(fieldW(), 230), 16)) { attachLog = !attachLog; return true; }
        if (VexoUI.inside(mx, my, x, f[4], 96, 18)) { send(); return true; }
        return false;
    }

    private boolean clickList(double mx, double my) {
        int y = y0();
        // Any click inside the list column is consumed, even below the last row.
        if (VexoUI.inside(mx, my, listX(), y, listW(), bottom - y)) {
            // A click 50 pixels below the list top with listScroll 20 gives (50 + 20) / 24 = 2,
            // the third ticket.
            int i = (int) ((my - y + listScroll) / ROW_H);
            if (i >= 0 && i < tickets.size()) select(i);
            return true;
        }
        // Matches the send button drawn at chatX() + chatW() - 64.
        if (reply != null && VexoUI.inside(mx, my, chatX() + chatW() - 64, replyY(), 64, 18)) { sendReply(); return true; }
        return false;
    }

    private void select(int i) {
        // A different ticket resets scroll and the reply draft and rebuilds so the reply field
        // matches its status; clicking the open one only marks it read.
        if (i != selected) {
            selected = i;
            msgScroll = 0;
            draftReply = "";
            method_41843();
        }
        markRead();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter in the reply field sends.
        if (reply != null && reply.method_25370()
                && (input.comp_4795() == 257 || input.comp_4795() == 335)) {
            sendReply();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (tab == 1) {
            // The pointer's side of the chat edge picks the pane. The signs differ because the
            // message pane is bottom-anchored: scrolling up raises msgScroll to show older lines
            // but lowers listScroll. Upper bounds are clamped at the next draw.
            if (mouseX < chatX()) listScroll = Math.max(0, listScroll - (int) (vertical * 14));
            else msgScroll = Math.max(0, msgScroll + (int) (vertical * 14));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    // == Network ===========================================================================================
    private void load() {
        // lastLoad is stamped before the request, so a failing load still waits out the 10 and 20
        // second intervals.
        if (loading || !VexoApi.canLogin()) return;
        loading = true;
        lastLoad = System.currentTimeMillis();
        VexoApi.call("support/list", new JsonObject(), res -> {
            loading = false;
            loaded = true;
            listError = "";
            // Remember the open ticket's id, since the new list may order tickets differently.
            int keep = current() != null ? current().id : -1;
            tickets.clear();
            JsonElement arr = res.get("tickets");
            if (arr != null && arr.isJsonArray())
                for (JsonElement e : arr.getAsJsonArray()) if (e.isJsonObject()) tickets.add(parse(e.getAsJsonObject()));
            int unread = 0;
            // The index is recomputed by id; if that ticket is gone, the fallback below picks one.
            selected = -1;
            for (int i = 0; i < tickets.size(); i++) {
                if (tickets.get(i).id == keep) selected = i;
                if (tickets.get(i).unread) unread++;
            }
            // Replaces the shared counter with the count from the server's list.
            VexoApi.supportUnread = unread;
            // No ticket open yet: take the first unread one, otherwise the first in the list
            if (selected < 0 && !tickets.isEmpty()) {
                selected = 0;
                for (int i = 0; i < tickets.size(); i++) if (tickets.get(i).unread) { selected = i; break; }
            }
            if (tab == 1) {
                // Rebuild only when the reply field has to appear or disappear or the open ticket
                // changed; rebuilding on every load would interrupt typing.
                boolean hadReply = reply != null;
                Ticket t = current();
                boolean wantReply = t != null && !"closed".equals(t.status);
                // Also rebuilds when a different ticket ended up selected, for example after the
                // automatic pick.
                if (hadReply != wantReply || keep != (t == null ? -1 : t.id)) method_41843();
                // Marking read happens only while the inbox is shown, so a load in the background
                // never clears the badge.
                markRead();
            }
        }, err -> { loading = false; listError = err; });
    }

    private static Ticket parse(JsonObject o) {
        Ticket t = new Ticket();
        // Missing fields take defaults: id 0, kind support, empty subject, status open; array
        // entries that aren't objects are skipped. The time is kept as a string, which lines()
        // parses back.
        t.id = (int) Http.lng(o, "id", 0);
        t.kind = Http.str(o, "kind", "support");
        t.subject = Http.str(o, "subject", "");
        t.status = Http.str(o, "status", "open");
        t.unread = Http.lng(o, "unread_user", 0) > 0;
        JsonElement ms = o.get("messages");
        if (ms != null && ms.isJsonArray())
            for (JsonElement e : ms.getAsJsonArray()) if (e.isJsonObject()) {
                JsonObject m = e.getAsJsonObject();
                t.messages.add(new String[] {Http.str(m, "from", "user"), Http.str(m, "by", ""),
                        Http.str(m, "text", ""), String.valueOf(Http.lng(m, "t", 0))});
            }
        return t;
    }

    private void markRead() {
        Ticket t = current();
        // Tickets already read cost no request.
        if (t == null || !t.unread) return;
        t.unread = false;
        // The counter drops locally at once and never below 0; the call passes no callbacks, so
        // its result is not handled.
        VexoApi.supportUnread = Math.max(0, VexoApi.supportUnread - 1);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        VexoApi.call("support/read", o, null, null);
    }

    private void sendReply() {
        Ticket t = current();
        String body = draftReply.trim();
        // Same rules as the button; presses while a request runs are ignored.
        if (sending || t == null || body.length() < 2) return;

        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("text", body);
        sending = true;
        VexoApi.call("support/reply", o, res -> {
            sending = false;
            draftReply = "";
            // The widget is cleared too, because its listener only copies changes into draftReply,
            // not the other way round.
            if (reply != null) reply.method_1852("");
            msgScroll = 0;
            // Without a ticket object in the response the list stays as it was until the next
            // load.
            JsonObject tv = Http.obj(res, "ticket");
            // The replied ticket is replaced with the server's copy so the new message shows without
            // waiting for the next reload.
            if (tv != null) for (int i = 0; i < tickets.size(); i++) if (tickets.get(i).id == t.id) { tickets.set(i, parse(tv)); break; }
            setStatus("Antwort gesendet.", VexoUI.GREEN);
        }, err -> { sending = false; setStatus("Nicht gesendet: " + err, VexoUI.RED); });
    }

    private void send() {
        if (sending || !VexoApi.canLogin()) return;
        String subj = draftSubject.trim();
        String body = draftText.trim();
        // Minimum lengths of 3 for the subject and 5 for the description, after trimming; failing
        // either only sets an orange status.
        if (subj.length() < 3) { setStatus("Bitte einen Betreff eingeben (mindestens 3 Zeichen).", VexoUI.ORANGE); return; }
        if (body.length() < 5) { setStatus("Bitte kurz beschreiben, was passiert ist.", VexoUI.ORANGE); return; }

        JsonObject o = new JsonObject();
        o.addProperty("kind", KINDS[kind]);
        o.addProperty("subject", subj);
        o.addProperty("text", body);

        JsonObject meta = new JsonObject();
        // meta carries environment details with the ticket: game version, mod version ("?" when
        // the mod container isn't found), OS, Java and the source tag.
        meta.addProperty("mc", class_155.method_16673().comp_4025());
        meta.addProperty("mod", FabricLoader.getInstance().getModContainer("vexoclient")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?"));
        meta.addProperty("os", System.getProperty("os.name", "") + " " + System.getProperty("os.version", ""));
        meta.addProperty("java", System.getProperty("java.version", ""));
        meta.addProperty("source", "ingame");
        // The last 120 log lines, attached only when the toggle is on.
        if (attachLog) meta.addProperty("log", logTail(120));
        o.add("meta", meta);

        sending = true;
        setStatus("Wird gesendet ...", VexoUI.TEXT_MUTED);
        VexoApi.call("support/new", o, res -> {
            sending = false;
            draftSubject = "";
            draftText = "";
            if (subject != null) subject.method_1852("");
            if (text != null) text.method_44400("");
            VexoToasts.push(VexoToasts.Kind.SUCCESS, "Support-Anfrage gesendet", "Das Team wurde benachrichtigt. Antworten erscheinen hier oben rechts.");
            // Add the new ticket locally and go straight to the inbox.
            JsonObject tv = Http.obj(res, "ticket");
            // The server's copy goes first and is selected so the inbox opens on it.
            if (tv != null) { tickets.add(0, parse(tv)); selected = 0; }
            // loaded = false makes layout() fetch the full list during the rebuild below.
            loaded = false;
            tab = 1;
            status = "";
            method_41843();
        }, err -> { sending = false; setStatus("Nicht gesendet: " + err, VexoUI.RED); });
    }

    private void setStatus(String msg, int color) {
        status = msg;
        statusColor = color;
    }

    /** last lines of latest.log, without the user name in paths */
    private static String logTail(int lines) {
        try {
            Path p = FabricLoader.getInstance().getGameDir().resolve("logs").resolve("latest.log");
            // A missing log gives an empty string rather than an error.
            if (!Files.isRegularFile(p)) return "";
            List<String> all = Files.readAllLines(p, StandardCharsets.UTF_8);
            // These are the last N lines, or the whole file if it is shorter. For example, a
            // 500-line log with N = 120 yields lines 380 to 499.
            // The user name in paths (/home/NAME/..., C:\Users\NAME\...) is removed, as the
            // toggle's note says.
            String s = String.join("\n", all.subList(Math.max(0, all.size() - lines), all.size()))
                    .replaceAll("(?i)([/\\\\]+(?:home|users)[/\\\\]+)[^/\\\\\\s]+", "$1<Benutzer>");
            // at most the last 12000 characters
            return s.length() > 12_000 ? s.substring(s.length() - 12_000) : s;
        } catch (Exception e) {
            // Any read or replace failure also yields an empty string, so send() goes on without a
            // log.
            return "";
        }
    }
}
