/*
 * Keeps one Twitch EventSub WebSocket session alive and turns its notification messages into
 * TwitchAlert objects for the onAlert consumer. Connections only start from tick(), so the owner
 * has to call it repeatedly; it also drops a silent socket and retries with a doubling delay. The
 * Listener joins text frames and passes each full message to handle, which skips repeated message
 * ids and then switches on the message type. A fresh session's welcome starts subscribeAll on the
 * io executor, while a reconnect keeps the old socket until the new one's welcome. Fields are read
 * and written from tick's caller, WebSocket callbacks and the io executor, hence volatile.
 */
package de.soltazo.vexoclient.twitch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * EventSub-WebSocket-Verbindung, die Twitch-Ereignisse als Alerts weiterreicht.
 */
final class TwitchEventSub {

    /**
     * Asks Twitch for a 30 second keepalive; the value in the welcome message later replaces
     * keepaliveMs.
     */
    private static final String URL = "wss://eventsub.wss.twitch.tv/ws?keepalive_timeout_seconds=30";

    // Typ, Version, benoetigter Scope (null: kein Scope noetig) und wie die Bedingung gebaut
    // wird: das eigene Profil, sich selbst als Moderator, oder Raids auf den eigenen Kanal.
    private static final String[][] TYPES = {
            {"channel.follow", "2", "moderator:read:followers", "m"},
            {"channel.subscribe", "1", "channel:read:subscriptions", "b"},
            {"channel.subscription.message", "1", "channel:read:subscriptions", "b"},
            {"channel.subscription.gift", "1", "channel:read:subscriptions", "b"},
            {"channel.cheer", "1", "bits:read", "b"},
            {"channel.raid", "1", null, "r"},
            {"channel.channel_points_custom_reward_redemption.add", "1", "channel:read:redemptions", "b"},
            {"channel.hype_train.begin", "2", "channel:read:hype_train", "b"},
            {"channel.poll.begin", "1", "channel:read:polls", "b"},
            {"channel.poll.end", "1", "channel:read:polls", "b"},
            {"channel.prediction.begin", "1", "channel:read:predictions", "b"},
            {"channel.prediction.end", "1", "channel:read:predictions", "b"},
            {"channel.ad_break.begin", "1", "channel:read:ads", "b"},
            {"stream.online", "1", null, "b"},
            {"stream.offline", "1", null, "b"},
    };

    private final String clientId;
    private final String token;
    private final String userId;
    /**
     * Types whose scope is not in this set are skipped by subscribeAll.
     */
    private final Set<String> scopes;
    private final Consumer<TwitchAlert> onAlert;
    /**
     * Run after the stream.online and stream.offline alerts, on the thread that delivers the
     * message.
     */
    private final Runnable onStreamChange;
    /**
     * Runs subscribeAll so its HTTP requests do not block the socket's read callback.
     */
    private final ExecutorService io;
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Insertion order for evicting the oldest id; seenSet gives the fast lookup. Both are changed
     * only inside remember, under the lock on this deque.
     */
    private final Deque<String> seen = new ArrayDeque<>();
    private final Set<String> seenSet = new HashSet<>();

    /**
     * Current socket; null means no connection, which tick takes as the signal to open one.
     * Listener callbacks compare against it to ignore events from replaced sockets.
     */
    private volatile WebSocket ws;
    /**
     * Socket being replaced during a reconnect; the new session's welcome aborts it.
     */
    private volatile WebSocket old;
    private volatile boolean stop;
    private volatile boolean reconnecting;
    /**
     * Time of the last received message or of the last successful open, in epoch milliseconds.
     */
    private volatile long lastMessage;
    /**
     * 40 s until the first welcome sets the server's value.
     */
    private volatile long keepaliveMs = 40_000;
    /**
     * Types accepted or already present (HTTP 409) in the last subscribeAll run; 0 before the
     * first run.
     */
    private volatile int subscribed;
    /**
     * Last problem text shown to the user; empty means none, and each welcome clears it.
     */
    private volatile String error = "";
    /**
     * Set by the welcome of a fresh session, or right away when a reconnect socket opens.
     */
    private volatile boolean connected;
    // Verhindert mehrere gleichzeitige Verbindungsaufbauten.
    private volatile boolean connecting;
    // Wartezeit bis zum naechsten Verbindungsversuch, verdoppelt sich bis 120 s.
    private long nextTry;
    /**
     * Reset to 3000 by every welcome. Starting from 3000, the gaps between attempts run 3, 6, 12,
     * 24, 48, 96 and then 120 s.
     */
    private int backoff = 3000;

    /**
     * Only stores the settings; no connection is made until tick runs.
     */
    TwitchEventSub(String clientId, String token, String userId, Set<String> scopes,
                   Consumer<TwitchAlert> onAlert, Runnable onStreamChange, ExecutorService io) {
        this.clientId = clientId;
        this.token = token;
        this.userId = userId;
        this.scopes = scopes;
        this.onAlert = onAlert;
        this.onStreamChange = onStreamChange;
        this.io = io;
    }

    /** Gleiche Anmeldung und gleicher Kanal. */
    boolean sameSetup(String token, String userId) {
        // Compares only token and user id; client id and scopes play no part.
        return this.token.equals(token) && this.userId.equals(userId);
    }

    boolean connected() {
        return connected;
    }

    int subscribed() {
        return subscribed;
    }

    String error() {
        return error;
    }

    /** Prueft das Lebenszeichen und baut die Verbindung bei Bedarf neu auf. */
    void tick() {
        if (stop) return;
        long now = System.currentTimeMillis();
        // Allows 15 s beyond the keepalive: with the default 40 s, 55 s of silence counts as dead;
        // after a 30 s welcome, 45 s.
        if (ws != null && connected && now - lastMessage > keepaliveMs + 15_000) {
            error = "Keine Antwort von Twitch - verbinde neu";
            drop();
        }
        // The connecting flag stops a second open while the first is still pending; nextTry starts
        // at 0, so the very first tick connects at once.
        if (ws == null && !connecting && now >= nextTry) {
            // The wait is fixed before doubling, so attempt two comes at least 3 s after attempt
            // one, attempt three at least 6 s after that.
            nextTry = now + backoff;
            backoff = Math.min(120_000, backoff * 2);
            open(URL, false);
        }
    }

    /**
     * Setting stop first makes a connection that finishes later abort itself in open and makes
     * tick do nothing.
     */
    void close() {
        stop = true;
        drop();
    }

    private void drop() {
        // Clearing ws before aborting makes the Listener's s == ws checks fail for this socket, so
        // its close or error callback leaves connected and error alone.
        WebSocket s = ws;
        ws = null;
        connected = false;
        if (s != null) {
            try { s.abort(); } catch (Exception ignored) {}
        }
    }

    /**
     * reconnect is false for tick's fresh connection and true for a server-requested move; only
     * fresh opens touch the connecting flag.
     */
    private void open(String url, boolean reconnect) {
        reconnecting = reconnect;
        if (!reconnect) connecting = true;
        http.newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .buildAsync(URI.create(url), new Listener())
                .whenComplete((s, ex) -> {
                    if (!reconnect) connecting = false;
                    if (ex != null) {
                        error = "EventSub nicht erreichbar";
                        // A failed reconnect leaves ws on the old socket, which keeps running; a
                        // failed fresh open leaves ws null so tick retries after nextTry.
                        if (!reconnect) ws = null;
                        return;
                    }
                    // close() ran while the handshake was pending; the new socket is discarded.
                    if (stop) {
                        s.abort();
                        return;
                    }
                    // Bei einem Reconnect wird die alte Verbindung gemerkt und nach dem
                    // "welcome" der neuen geschlossen.
                    if (reconnect) old = ws;
                    ws = s;
                    // A reconnect counts as connected immediately because the old session was
                    // already live; a fresh socket waits for its welcome.
                    if (reconnect) connected = true;
                    // Starts the silence timer from now, so tick does not judge the new socket by
                    // the old socket's last message time.
                    lastMessage = System.currentTimeMillis();
                });
    }

    /**
     * One instance per socket, so buf holds only that connection's partial message.
     */
    private final class Listener implements WebSocket.Listener {
        private final StringBuilder buf = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket s, CharSequence data, boolean last) {
            // A message may come in several fragments; only the one with last set completes it.
            buf.append(data);
            if (last) {
                String msg = buf.toString();
                buf.setLength(0);
                try {
                    handle(s, msg);
                } catch (RuntimeException e) {
                    // Eine kaputte Nachricht darf die Verbindung nicht abschiessen.
                    error = "Fehler beim Lesen: " + e.getClass().getSimpleName();
                }
            }
            // The socket delivers the next frame only after request, so skipping this would stall
            // all reading.
            s.request(1);
            // Returning null signals that data may be reused at once, which holds because it was
            // already copied into buf.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket s, int code, String reason) {
            // Closing a replaced socket does not touch state. Codes 4003 and 4004 are written into
            // error; other codes keep the previous text.
            if (s == ws) {
                connected = false;
                ws = null;
                if (code == 4003 || code == 4004) error = "EventSub getrennt (" + code + ")";
            }
            return null;
        }

        @Override
        public void onError(WebSocket s, Throwable error) {
            // Same rule as onClose: only errors on the current socket count.
            if (s == ws) {
                connected = false;
                ws = null;
                TwitchEventSub.this.error = "EventSub-Verbindung abgebrochen";
            }
        }
    }

    /**
     * Runs on the socket's callback thread; invalid JSON or a non-object throws and is caught in
     * onText.
     */
    private void handle(WebSocket s, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        JsonObject meta = TwitchHttp.obj(msg, "metadata");
        JsonObject payload = TwitchHttp.obj(msg, "payload");
        // Updated before the duplicate check, so repeated messages and keepalives both count as
        // signs of life.
        lastMessage = System.currentTimeMillis();

        String id = TwitchHttp.str(meta, "message_id", "");
        // Messages without an id are never treated as repeats.
        if (!id.isEmpty() && !remember(id)) return;

        switch (TwitchHttp.str(meta, "message_type", "")) {
            case "session_welcome" -> {
                JsonObject session = TwitchHttp.obj(payload, "session");
                // Clamped to at least 10 s: a value of 30 gives 30000 ms, a value of 5 gives 10000
                // ms.
                keepaliveMs = Math.max(10, TwitchHttp.num(session, "keepalive_timeout_seconds", 30)) * 1000L;
                connected = true;
                backoff = 3000;
                error = "";
                if (reconnecting) {
                    // Abos bleiben beim Reconnect erhalten - nicht neu anlegen.
                    reconnecting = false;
                    WebSocket o = old;
                    old = null;
                    // Aborting the old socket after ws already points to the new one keeps its
                    // callbacks from clearing state.
                    if (o != null && o != s) o.abort();
                } else {
                    // Copied into a local so the task gets this session's id.
                    String id2 = TwitchHttp.str(session, "id", "");
                    // HTTP raus aus der Lesetask, sonst stockt das Lesen derweil.
                    io.execute(() -> subscribeAll(id2));
                }
            }
            case "session_reconnect" -> {
                // Neue Verbindung aufbauen; die alte bleibt bis zum "welcome" offen.
                String url = TwitchHttp.str(TwitchHttp.obj(payload, "session"), "reconnect_url", "");
                // The old socket stays in ws until open succeeds; an empty URL is ignored.
                if (!url.isEmpty()) open(url, true);
            }
            // Only reports; subscribed keeps its count.
            case "revocation" -> error = "Twitch hat ein Abo beendet: "
                    + TwitchHttp.str(TwitchHttp.obj(payload, "subscription"), "type", "?");
            case "notification" -> notification(
                    TwitchHttp.str(meta, "subscription_type", ""),
                    TwitchHttp.obj(payload, "event"));
            default -> { /* session_keepalive: das Lesen darueber IST das Signal */ }
        }
    }

    /** Merkt sich die letzten 200 Nachrichten-IDs; false bei einer Wiederholung. */
    private boolean remember(String id) {
        synchronized (seen) {
            if (!seenSet.add(id)) return false;
            seen.addLast(id);
            if (seen.size() > 200) seenSet.remove(seen.removeFirst());
            return true;
        }
    }

    /**
     * Runs on io after a fresh welcome. It builds one subscription body per type and posts it; the
     * condition uses the user id as broadcaster, as both broadcaster and moderator ("m"), or as
     * raid target ("r").
     */
    private void subscribeAll(String sessionId) {
        int ok = 0;
        List<String> missing = new ArrayList<>();
        for (String[] t : TYPES) {
            if (t[2] != null && !scopes.contains(t[2])) {
                missing.add(t[0]);
                continue;
            }
            JsonObject cond = new JsonObject();
            switch (t[3]) {
                case "m" -> {
                    cond.addProperty("broadcaster_user_id", userId);
                    cond.addProperty("moderator_user_id", userId);
                }
                case "r" -> cond.addProperty("to_broadcaster_user_id", userId);
                default -> cond.addProperty("broadcaster_user_id", userId);
            }
            JsonObject transport = new JsonObject();
            transport.addProperty("method", "websocket");
            transport.addProperty("session_id", sessionId);
            JsonObject body = new JsonObject();
            body.addProperty("type", t[0]);
            body.addProperty("version", t[1]);
            body.add("condition", cond);
            body.add("transport", transport);

            try {
                TwitchHttp.Res r = TwitchHttp.helix("POST", "/eventsub/subscriptions", clientId, token, body);
                // Only hype_train types requested as version 2 are retried, with version 1.
                if (!r.ok() && "2".equals(t[1]) && t[0].startsWith("channel.hype_train")) {
                    // Version 2 abgelehnt: mit Version 1 erneut versuchen.
                    body.addProperty("version", "1");
                    r = TwitchHttp.helix("POST", "/eventsub/subscriptions", clientId, token, body);
                }
                // A 409 counts as success; a 401 sets the login error and ends the loop, so later
                // types are not tried. Other failures are skipped silently.
                if (!r.ok() && r.code() != 409) {
                    if (r.code() == 401) { error = "Twitch-Anmeldung abgelaufen"; break; }
                } else {
                    ok++;
                }
            } catch (Exception e) {
                // A thrown request sets the error but the loop goes on with the next type.
                error = "EventSub-Abo fehlgeschlagen";
            }
        }
        // Written once after the loop, so readers see the previous count while it runs.
        subscribed = ok;
        // Only fills in a message if nothing more specific was set, e.g. when every scoped type
        // was skipped.
        if (ok == 0 && error.isEmpty()) {
            error = "Keine Alerts möglich (Berechtigungen fehlen - neu anmelden)";
        }
    }

    /**
     * Maps one event to a TwitchAlert; the last argument carries that event's number (months,
     * gifts, bits, viewers, cost, level, seconds) or 0.
     */
    private void notification(String type, JsonObject e) {
        String user = name(e, "user_name", "user_login");
        switch (type) {
            case "channel.follow" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.FOLLOW,
                    user, user + " folgt jetzt!", "Neuer Follower", 0));
            case "channel.subscribe" -> {
                // Geschenkte Abos kommen als channel.subscription.gift; dieses Ereignis feuert
                // zusaetzlich je Empfaenger, beidem nachgeben waere doppelt.
                if (TwitchHttp.bool(e, "is_gift", false)) break;
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.SUB, user, user + " hat abonniert!",
                        TwitchChat.tier(TwitchHttp.str(e, "tier", "1000")), 1));
            }
            case "channel.subscription.message" -> {
                int months = TwitchHttp.num(e, "cumulative_months", 1);
                String text = TwitchHttp.str(TwitchHttp.obj(e, "message"), "text", "");
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.SUB, user,
                        user + " ist seit " + months + " Monaten dabei!",
                        text.isEmpty() ? TwitchChat.tier(TwitchHttp.str(e, "tier", "1000")) : TwitchChat.clean(text),
                        months));
            }
            case "channel.subscription.gift" -> {
                int n = TwitchHttp.num(e, "total", 1);
                // Anonymous or nameless gifts show as "Jemand"; a total of 1 uses the singular
                // text.
                String from = TwitchHttp.bool(e, "is_anonymous", false) || user.isEmpty() ? "Jemand" : user;
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.GIFT, from,
                        from + (n == 1 ? " verschenkt ein Abo" : " verschenkt " + n + " Abos!"),
                        TwitchChat.tier(TwitchHttp.str(e, "tier", "1000")), n));
            }
            case "channel.cheer" -> {
                int bits = TwitchHttp.num(e, "bits", 0);
                String from = TwitchHttp.bool(e, "is_anonymous", false) || user.isEmpty() ? "Jemand" : user;
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.BITS, from,
                        from + " schickt " + bits + " Bits",
                        TwitchChat.clean(TwitchHttp.str(e, "message", "")), bits));
            }
            case "channel.raid" -> {
                String from = name(e, "from_broadcaster_user_name", "from_broadcaster_user_login");
                int n = TwitchHttp.num(e, "viewers", 0);
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.RAID, from,
                        "Raid von " + from + "!", n + " Zuschauer kommen rein", n));
            }
            case "channel.channel_points_custom_reward_redemption.add" -> {
                JsonObject reward = TwitchHttp.obj(e, "reward");
                String input = TwitchChat.clean(TwitchHttp.str(e, "user_input", ""));
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.REDEEM, user,
                        user + " löst ein: " + TwitchHttp.str(reward, "title", "?"),
                        input.isEmpty() ? TwitchHttp.num(reward, "cost", 0) + " Kanalpunkte" : input,
                        TwitchHttp.num(reward, "cost", 0)));
            }
            case "channel.hype_train.begin" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.HYPE,
                    "", "Hype Train gestartet!",
                    "Stufe " + TwitchHttp.num(e, "level", 1), TwitchHttp.num(e, "level", 1)));
            case "channel.poll.begin" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.POLL,
                    "", "Umfrage: " + TwitchHttp.str(e, "title", ""), choices(e, false), 0));
            case "channel.poll.end" -> {
                // Polls ending with any other status produce no alert.
                if (!"completed".equals(TwitchHttp.str(e, "status", ""))) break;
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.POLL, "",
                        "Umfrage beendet: " + TwitchHttp.str(e, "title", ""), choices(e, true), 0));
            }
            case "channel.prediction.begin" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.PREDICTION,
                    "", "Vorhersage: " + TwitchHttp.str(e, "title", ""),
                    "Jetzt Kanalpunkte setzen!", 0));
            // Looks up the title of the outcome whose id matches the winner; if no outcome
            // matches, the title stays empty.
            case "channel.prediction.end" -> {
                String win = TwitchHttp.str(e, "winning_outcome_id", "");
                String title = "";
                JsonElement oc = e.get("outcomes");
                if (oc != null && oc.isJsonArray()) {
                    for (JsonElement x : oc.getAsJsonArray()) {
                        if (x.isJsonObject() && win.equals(TwitchHttp.str(x.getAsJsonObject(), "id", ""))) {
                            title = TwitchHttp.str(x.getAsJsonObject(), "title", "");
                        }
                    }
                }
                // No winner id means no alert.
                if (win.isEmpty()) break;
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.PREDICTION, "",
                        "Vorhersage aufgelöst", "Gewonnen hat: " + title, 0));
            }
            case "channel.ad_break.begin" -> {
                int sec = TwitchHttp.num(e, "duration_seconds", 0);
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.AD, "", "Werbung läuft",
                        sec + " Sekunden" + (TwitchHttp.bool(e, "is_automatic", false) ? " (automatisch)" : ""), sec));
            }
            case "stream.online" -> {
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.STREAM, "", "Du bist LIVE!",
                        "Dein Stream ist gestartet", 0));
                onStreamChange.run();
            }
            case "stream.offline" -> {
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.STREAM, "", "Stream beendet",
                        "Du bist offline", 0));
                onStreamChange.run();
            }
            default -> { /* nicht abonniert, kommt nicht vor */ }
        }
    }

    /**
     * Prefers the display name and falls back to the login; both missing gives an empty string.
     */
    private static String name(JsonObject e, String nameKey, String loginKey) {
        String n = TwitchHttp.str(e, nameKey, "");
        if (n.isEmpty()) n = TwitchHttp.str(e, loginKey, "");
        return TwitchChat.clean(n);
    }

    /**
     * Example with votes for A 5 and B 7: "Gewinner: B  (A 5 · B 7)"; without votes: "A · B". Ties
     * go to the first choice because the check is strictly greater, and an empty winning title
     * returns the plain list.
     */
    private static String choices(JsonObject e, boolean votes) {
        JsonElement c = e.get("choices");
        if (c == null || !c.isJsonArray()) return "";
        JsonArray arr = c.getAsJsonArray();
        StringBuilder sb = new StringBuilder();
        String best = "";
        int bestVotes = -1;
        for (JsonElement x : arr) {
            if (!x.isJsonObject()) continue;
            JsonObject o = x.getAsJsonObject();
            String t = TwitchChat.clean(TwitchHttp.str(o, "title", ""));
            int v = TwitchHttp.num(o, "votes", 0);
            if (v > bestVotes) { bestVotes = v; best = t; }
            if (sb.length() > 0) sb.append(" · ");
            sb.append(t);
            if (votes) sb.append(' ').append(v);
        }
        return votes && !best.isEmpty() ? "Gewinner: " + best + "  (" + sb + ")" : sb.toString();
    }
}
