// Stand-in for the mod maker's relay server (sign-in, friends, party, messages, shop, cosmetics,
// support, shared builds and maps), which is not available here: a plain local HTTP server on
// 127.0.0.1 that answers the relay endpoints the mod calls from a
// JSON state file it keeps (RelayState), and records every request to a log file.
// It answers unpaid for anything bought: shop purchases and redeem codes are refused, coins never
// grow and Vexo+ stays off; only a test's own call to testAccount sets coins or Vexo+ for that run.
// Voice chat and world-share tunnels are answered as disabled (no such servers here).
// Start: java -cp stubs.jar:gson.jar standin.relay.RelayServer --port 8765 --state relay-state.json --log relay.log
package standin.relay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RelayServer {

    /** One request as a handler sees it. The uuid is the authenticated caller ("" when open). */
    record Req(String path, Map<String, String> query, JsonObject body, RelayState st) {
        String str(String key, String def) {
            return RelayState.str(body, key, def);
        }
    }

    /** An error reply {error, ...}: the error text is what the mod maps to its messages. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String error) {
            super(error, null, false, false);
            this.status = status;
            body.addProperty("error", error);
        }

        Fail with(String key, JsonElement value) {
            body.add(key, value);
            return this;
        }
    }

    /** Returns a JsonObject (sent as JSON) or a byte[] (sent as a file). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(boolean auth, Handler handler) {
    }

    private static final boolean AUTH = true, OPEN = false;

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final RelayState st;
    private final Path log;
    private final HttpServer http;
    private final ExecutorService pool;

    private RelayServer(int port, Path state, Path log) throws IOException {
        this.st = RelayState.load(state);
        this.log = log;
        // The routing table: "METHOD path" -> handler. Paths without the leading slash.
        route("POST live/wait", AUTH, Social::live);
        route("POST live/poll", AUTH, Social::live);
        route("POST live/ack", AUTH, Social::ack);
        route("POST social/sync", AUTH, Social::sync);
        route("POST account/me", AUTH, Account::me);
        route("POST account/equip", AUTH, Account::equip);
        route("POST account/equip_many", AUTH, Account::equipMany);
        route("POST account/outfit_save", AUTH, Account::outfitSave);
        route("POST account/nametag", AUTH, Account::nametag);
        route("POST account/role_tag", AUTH, Account::roleTag);
        route("POST account/redeem", AUTH, Account::redeem);
        route("POST play/heartbeat", AUTH, Account::heartbeat);
        route("POST shop/list", AUTH, Account::shopList);
        route("POST shop/buy", AUTH, Account::shopBuy);
        route("POST wallet/list", AUTH, Account::walletList);
        route("POST creator/unassign", AUTH, Account::creatorUnassign);
        route("POST creator/icon", AUTH, Account::creatorIcon);
        route("POST creator/fan_logo", AUTH, Account::creatorFanLogo);
        route("POST creator/assign", AUTH, Account::creatorAssign);
        route("POST creator/dashboard", AUTH, Account::creatorDashboard);
        route("POST social/request", AUTH, Social::request);
        route("POST social/respond", AUTH, Social::respond);
        route("POST social/remove", AUTH, Social::remove);
        route("POST social/messages", AUTH, Social::messages);
        route("POST social/message", AUTH, Social::message);
        route("POST social/party_leave", AUTH, Social::partyLeave);
        route("POST social/party_warp", AUTH, Social::partyWarp);
        route("POST social/party_join", AUTH, Social::partyJoin);
        route("POST social/party_decline", AUTH, Social::partyDecline);
        route("POST social/party_kick", AUTH, Social::partyKick);
        route("POST social/party_lead", AUTH, Social::partyLead);
        route("POST social/party_invite", AUTH, Social::partyInvite);
        route("POST social/party_chat", AUTH, Social::partyChat);
        route("POST social/invite", AUTH, Social::worldInvite);
        route("POST social/waypoint/share", AUTH, Social::waypointShare);
        route("POST social/replay/upload", AUTH, Shared::replayUpload);
        route("POST support/list", AUTH, Account::supportList);
        route("POST support/read", AUTH, Account::supportRead);
        route("POST support/reply", AUTH, Account::supportReply);
        route("POST support/new", AUTH, Account::supportNew);
        route("POST community/voice/info", AUTH, Account::disabled);
        route("POST community/tunnel/info", AUTH, Account::disabled);
        route("POST social/voice/transcript", AUTH, Social::gameText);
        route("POST social/game/text", AUTH, Social::gameText);
        route("POST social/censor/words", AUTH, Social::censorWords);
        route("POST social/profile/share", AUTH, Social::profileShare);
        route("POST social/profile/get", AUTH, Social::profileGet);
        route("POST social/report", AUTH, Social::report);
        route("POST social/pos", AUTH, Social::pos);
        route("POST emote", AUTH, Social::emote);
        route("POST social/media/upload", AUTH, Shared::mediaUpload);
        route("POST social/gallery/upload_raw", AUTH, Shared::galleryUpload);
        route("POST social/gallery/progress", AUTH, Shared::galleryProgress);
        route("POST social/build/share", AUTH, Shared::share);
        route("POST social/build/invite", AUTH, Shared::invite);
        route("POST social/build/get", AUTH, Shared::get);
        route("POST social/build/leave", AUTH, Shared::leave);
        route("POST social/build/areas", AUTH, Shared::areas);
        route("POST social/build/invites", AUTH, Shared::invites);
        route("POST social/build/sync", AUTH, Shared::sync);
        route("POST social/map/push", AUTH, Shared::mapPush);
        route("POST social/map/pull", AUTH, Shared::mapPull);
        route("POST products/catalog", AUTH, Account::catalog);
        route("POST twitch/unlink", AUTH, Account::twitchUnlink);
        route("POST twitch/me", AUTH, Account::twitchMe);
        route("POST twitch/settings", AUTH, Account::twitchSettings);
        route("POST twitch/link", AUTH, Account::twitchLink);
        route("POST twitch/live", AUTH, Account::twitchLive);
        route("GET twitch/config", OPEN, Account::twitchConfig);
        route("GET servers/rules", OPEN, Account::serverRules);
        route("GET emotes", OPEN, Social::emotes);
        route("GET emotes/custom", OPEN, Social::customEmote);
        route("GET cosmetics", OPEN, Account::cosmetics);
        route("POST desc", OPEN, Account::descPost);
        route("GET desc", OPEN, Account::descGet);
        route("GET files", OPEN, Account::file);

        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "relay-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    private void route(String key, boolean auth, Handler h) {
        routes.put(key, new Route(auth, h));
    }

    /** Starts the stand-in in this process (port 0 = any free port). */
    public static RelayServer start(int port, Path state, Path log) throws IOException {
        RelayServer s = new RelayServer(port, state, log);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (st) {
            st.stopped = true;
            st.notifyAll();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** For a test's own run only (not reachable over HTTP): the coins and Vexo+ the account shows.
     *  Kept in memory, never written to the state file. */
    public void testAccount(long coins, boolean plus) {
        synchronized (st) {
            st.testCoins = coins;
            st.testPlus = plus;
            st.notifyAll();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            record(method, ex.getRequestURI().toString(), raw);
            Object out;
            int status = 200;
            try {
                // Files are served under their folder: GET files/creator/x.png -> "GET files".
                Route route = routes.get(method + " " + (path.startsWith("files/") ? "files" : path));
                if (route == null) throw new Fail(404, "not found");
                JsonObject body = raw.isBlank() ? new JsonObject() : parse(raw);
                synchronized (st) {
                    if (route.auth) auth(body, !path.startsWith("live/"));
                    out = route.handler.handle(new Req(path, query(ex.getRequestURI().getRawQuery()), body, st));
                    st.save();
                }
            } catch (Fail f) {
                status = f.status;
                out = f.body;
            } catch (Exception e) {
                System.err.println("relay stand-in: " + method + " /" + path + " failed: " + e);
                status = 500;
                out = new Fail(500, "server error").body;
            }
            byte[] bytes;
            if (out instanceof byte[] b) {
                bytes = b;
                ex.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                bytes = out.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static JsonObject parse(String raw) {
        try {
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "bad json");
        }
    }

    /** uuid and token in the body must match the account; an empty token in the state file is
     *  set by the first call (token of 16+ characters). A banned account gets "banned" (403). */
    private void auth(JsonObject body, boolean banCheck) {
        String uuid = RelayState.str(body, "uuid", "");
        String token = RelayState.str(body, "token", "");
        String want = RelayState.str(st.root, "token", "");
        if (want.isEmpty() && token.length() >= 16 && !uuid.isEmpty()
                && (st.me().isEmpty() || st.me().equals(uuid))) {
            st.root.addProperty("token", token);
            st.account().addProperty("uuid", uuid);
            st.dirty = true;
            want = token;
        }
        if (uuid.isEmpty() || !uuid.equals(st.me()) || !token.equals(want)) throw new Fail(401, "bad token");
        JsonObject ban = st.ban();
        if (ban != null && banCheck) {
            // The live poll reports the ban in its answer instead (see Social.live).
            Fail f = new Fail(403, "banned");
            f.with("reason", new JsonPrimitive(RelayState.str(ban, "reason", "")));
            f.with("until", new JsonPrimitive(RelayState.lng(ban, "until", 0)));
            throw f;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** One log line per request: time, method, path with query, body (long strings shortened). */
    private void record(String method, String uri, String raw) {
        String body = raw;
        try {
            if (!raw.isBlank()) body = shorten(JsonParser.parseString(raw)).toString();
        } catch (RuntimeException ignored) {
            // not JSON: logged as sent
        }
        String line = Instant.now() + " " + method + " " + uri + " " + body.replace('\n', ' ') + "\n";
        synchronized (log) {
            try {
                Path dir = log.toAbsolutePath().getParent();
                if (dir != null) Files.createDirectories(dir);
                Files.writeString(log, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("relay stand-in: log not written: " + e);
            }
        }
    }

    /** Copies JSON with strings over 300 characters (files, map chunks) replaced by their length. */
    private static JsonElement shorten(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().length() > 300)
            return new JsonPrimitive("<" + e.getAsString().length() + " chars>");
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), shorten(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(shorten(x));
            return a;
        }
        return e;
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        Path state = Path.of("relay-state.json"), log = Path.of("relay.log");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--state" -> state = Path.of(args[i + 1]);
                case "--log" -> log = Path.of(args[i + 1]);
                default -> {
                    System.err.println("usage: RelayServer [--port N] [--state FILE] [--log FILE]");
                    System.exit(2);
                }
            }
        }
        RelayServer s = start(port, state, log);
        System.out.println("Relay stand-in on http://127.0.0.1:" + s.port() + " (state " + state + ", log " + log + ")");
    }
}
