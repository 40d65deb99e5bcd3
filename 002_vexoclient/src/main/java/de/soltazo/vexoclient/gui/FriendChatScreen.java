/*
 * Shows a chat with one friend and polls the server for new messages while the screen is open.
 * layout builds the input field and sets the static openWith to the friend's UUID, and
 * method_25432 clears it again, so other code can tell whose chat is showing. load asks
 * social/messages for everything newer than the last timestamp seen and appends the result, and
 * send posts to social/message and then reloads. Bubbles are laid out from the bottom up with a
 * pixel scroll offset. The join and send buttons are drawn in drawContent and hit-tested with the
 * same rectangles in clickContent.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.social.JoinServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class FriendChatScreen extends VexoFrame {

    /**
     * UUID des Freundes, dessen Chat gerade offen ist. Leer, wenn kein Chat offen ist.
     */
    public static volatile String openWith = "";

    private final String friendUuid, friendName;
    /**
     * Kept in arrival order, oldest first; load trims it to the newest 200.
     */
    private final List<String[]> messages = new ArrayList<>(); // {von, text, zeit}
    /**
     * Highest message time received so far, sent as the lower bound of the next request; it starts
     * at 0, so the first load asks for everything.
     */
    private double since;
    private boolean loading, sending;
    private long lastLoad;
    private int scrollUp; // px nach oben, 0 = am neuesten
    private String error = "";
    private class_342 input;
    /**
     * Unsent text per friend UUID; it is static, so a draft survives closing and reopening the
     * chat.
     */
    private static final Map<String, String> DRAFTS = new HashMap<>();

    public FriendChatScreen(class_437 parent, String friendUuid, String friendName) {
        super(parent, Nav.FRIENDS, friendName);
        this.friendUuid = friendUuid;
        this.friendName = friendName;
    }

    private VexoApi.Friend friend() {
        for (VexoApi.Friend f : VexoApi.friends) {
            if (f.uuid.equals(friendUuid)) return f;
        }
        return null;
    }

    private int inputY() { return bottom - 20; }

    @Override
    protected void layout() {
        openWith = friendUuid;
        // The field leaves 74 px on the right for the 70 px send button and a 4 px gap.
        input = new class_342(field_22793, cx + 6, inputY(), cw - 12 - 74, 18,
                class_2561.method_43470("Nachricht"));
        input.method_1880(300);
        input.method_47404(class_2561.method_43470("Nachricht an " + friendName + " ..."));
        input.method_1852(DRAFTS.getOrDefault(friendUuid, ""));
        // Every edit is stored in DRAFTS, so the text restored above stays current.
        input.method_1863(s -> DRAFTS.put(friendUuid, s));
        method_37063(input);
        method_48265(input);
        // Messages are kept when layout runs again, so only the first run loads.
        if (messages.isEmpty()) load();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Polls at most every 2 seconds; load itself skips the call while an earlier one is still
        // pending.
        if (System.currentTimeMillis() - lastLoad > 2000) load();
    }

    private void load() {
        if (loading) return;
        loading = true;
        lastLoad = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("with", friendUuid);
        body.addProperty("since", since);
        VexoApi.call("social/messages", body, res -> {
            loading = false;
            error = "";
            JsonElement list = res.get("messages");
            if (list == null || !list.isJsonArray()) return;
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject m = e.getAsJsonObject();
                double t = Http.dbl(m, "t", 0);
                // Messages no newer than since are dropped, so a reply that overlaps what is
                // already shown adds no duplicates; since rises with each message, so a repeat
                // later in the same reply is dropped too.
                if (t <= since) continue;
                since = Math.max(since, t);
                messages.add(new String[] {Http.str(m, "from", ""), Http.str(m, "text", ""),
                        String.valueOf((long) t)});
            }
            while (messages.size() > 200) messages.remove(0);
        }, err -> {
            // error holds only the latest failure; the next successful load clears it.
            loading = false;
            error = err;
        });
    }

    private void send() {
        if (input == null || sending) return;
        String text = input.method_1882().trim();
        if (text.isEmpty()) return;
        sending = true;
        JsonObject body = new JsonObject();
        body.addProperty("to", friendUuid);
        body.addProperty("text", text);
        VexoApi.call("social/message", body, res -> {
            sending = false;
            // On success the field and the stored draft are emptied, the view jumps back to the
            // newest message, and load fetches whatever is new.
            input.method_1852("");
            DRAFTS.remove(friendUuid);
            scrollUp = 0;
            load();
        }, err -> {
            sending = false;
            error = err;
        });
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        VexoApi.Friend f = friend();
        int x = cx + 6, w = cw - 12;

        // Untertitel mit Online-Status + "Beitreten"
        String status = f == null ? ""
                : f.ingame() ? (f.server.isEmpty() ? "Im Spiel" : "Spielt auf " + f.server)
                : f.online ? "Online (Launcher)" : "Offline · zuletzt " + VexoUI.ago(f.seen);
        int right = cx + cw - 6;
        // Joining needs a known server name; the button takes 84 px plus a 6 px gap, so right
        // moves left by 90.
        boolean canJoin = f != null && f.ingame() && !f.server.isEmpty();
        if (canJoin) {
            boolean hoverJoin = VexoUI.inside(mouseX, mouseY, right - 84, py + 9, 84, 18);
            VexoUI.button(ctx, field_22793, right - 84, py + 9, 84, 18, "BEITRETEN", "\uf04b",
                    hoverJoin, true, true);
            if (hoverJoin) hoverNote = "Auf " + f.server + " verbinden";
            right -= 90;
        }
        int subtitleX = headerTitleRight() + 8;
        // The subtitle is cut to fit beside the title and skipped when 20 px or less remain.
        if (right - subtitleX > 20) {
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, status, right - subtitleX),
                    subtitleX, py + 14,
                    f != null && f.online ? 0xFF3DDC84 : 0xFF8A879E);
        }

        // Nachrichtenbereich
        int top0 = top + 2;
        int bot = inputY() - 6;
        VexoUI.box(ctx, x, top0, w, bot - top0, 0x18FFFFFF);
        // With no messages, the center shows the loading note, otherwise any error, otherwise an
        // invitation to write.
        if (messages.isEmpty()) {
            String t = loading ? "Lade Nachrichten ..."
                    : error.isEmpty() ? "Noch keine Nachrichten - schreib " + friendName + " etwas!"
                    : error;
            VexoUI.tc(ctx, field_22793, t, x + w / 2, (top0 + bot) / 2 - 4, 0xFFB8B6C8);
        } else {
            drawMessages(ctx, x + 4, top0 + 3, w - 8, bot - top0 - 6);
        }

        // Eingabe + Senden
        boolean ok = !sending && input != null && !input.method_1882().trim().isEmpty();
        boolean hoverSend = VexoUI.inside(mouseX, mouseY, cx + cw - 6 - 70, inputY(), 70, 18);
        VexoUI.button(ctx, field_22793, cx + cw - 6 - 70, inputY(), 70, 18,
                sending ? "..." : "SENDEN", "\uf1d8", hoverSend, true, ok);
        // Once messages are visible, the error moves to a red line just above the input.
        if (!error.isEmpty() && !messages.isEmpty()) {
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, error, w), x, inputY() - 7,
                    0xFFFF5A5A);
        }
    }

    private void drawMessages(class_332 ctx, int x, int y, int w, int h) {
        String me = VexoApi.account == null ? "" : VexoApi.account.uuid;
        // Bubbles are at most three quarters of the area wide, but never narrower than 60 px.
        int maxW = Math.max(60, w * 3 / 4);
        // Hoehen vorberechnen
        List<int[]> heights = new ArrayList<>();
        List<List<String>> wrapped = new ArrayList<>();
        int total = 0;
        for (String[] m : messages) {
            List<String> lines = VexoUI.wrap(field_22793, m[1], maxW - 10, 20);
            wrapped.add(lines);
            // Each text line is 10 px tall plus 8 px of padding, and each bubble adds a 3 px gap
            // to total: two one-line messages give 18 + 3 + 18 + 3 = 42.
            int bh = lines.size() * 10 + 8;
            heights.add(new int[] {bh});
            total += bh + 3;
        }
        int maxScroll = Math.max(0, total - h);
        // scrollUp gets its upper bound here, because the wheel handler only keeps it
        // non-negative; with total 300 and h 100 it stops at 200.
        scrollUp = Math.max(0, Math.min(scrollUp, maxScroll));

        ctx.method_44379(x, y, x + w, y + h);
        // Starting scrollUp below the area and moving up means scrollUp 0 puts the newest bubble
        // at the bottom; the loop ends once cy passes the top.
        int cy = y + h + scrollUp; // unten anfangen, nach oben scrollen
        for (int i = messages.size() - 1; i >= 0 && cy > y; i--) {
            String[] m = messages.get(i);
            List<String> lines = wrapped.get(i);
            int bh = heights.get(i)[0];
            cy -= bh;
            // Bubbles wholly outside the area are measured but not drawn, and the 3 px gap is
            // still subtracted so later positions stay the same.
            if (cy + bh >= y && cy <= y + h) {
                // A sender that is neither the own account nor the friend is also shown on the
                // right side.
                boolean mine = m[0].equals(me) || !m[0].equals(friendUuid);
                int bwMax = 0;
                for (String l : lines) bwMax = Math.max(bwMax, VexoUI.tw(field_22793, l));
                bwMax += 10;
                // Own bubbles are right-aligned, and every bubble is as wide as its widest line
                // plus 10 px.
                int bx = mine ? x + w - bwMax : x;
                VexoUI.box(ctx, bx, cy, bwMax, bh, mine ? 0xC07C5CFF : 0xC0303038);
                int ly = cy + 4;
                for (String l : lines) {
                    VexoUI.t(ctx, field_22793, l, bx + 5, ly, 0xFFFFFFFF);
                    ly += 10;
                }
                cy -= 3;
            } else {
                cy -= 3;
            }
        }
        ctx.method_44380();
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        if (button != 0) return false;
        VexoApi.Friend f = friend();
        // This rectangle matches the drawn join button, because right starts at cx + cw - 6.
        if (f != null && f.ingame() && !f.server.isEmpty()
                && VexoUI.inside(mx, my, cx + cw - 6 - 84, py + 9, 84, 18)) {
            JoinServer.join(field_22787, f.server);
            return true;
        }
        // send is called however the button looks; it returns on its own when the text is empty or
        // a send is pending.
        if (VexoUI.inside(mx, my, cx + cw - 6 - 70, inputY(), 70, 18)) {
            send();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter or keypad Enter sends only while the text field has focus; all other keys go to
        // the parent handler.
        if (this.input != null && this.input.method_25370()
                && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
            send();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel step moves 20 px; positive values scroll toward older messages.
        scrollUp = Math.max(0, scrollUp + (int) (vertical * 20));
        return true;
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // An empty openWith marks that no chat is open.
        openWith = "";
    }
}
