package de.soltazo.vexoclient.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.social.MaintGuard;
import de.soltazo.vexoclient.social.VexoUsers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Client for the VexoClient relay. A live poll ({@code /live/wait} or
 * {@code /live/poll}) reports changes, and a periodic heartbeat
 * ({@code POST /social/sync}) sends the own status ("ingame" + current server)
 * and gets the whole social picture back (friends, requests, party, unread
 * messages, account) in a single round trip.
 *
 * <p>Requests run on background threads and their results are applied on the
 * render thread. Mutations (add friend, party invite, ...) go through
 * {@link #call}, which checks {@link #canLogin()} first and applies the
 * returned state.
 */
public final class VexoApi {

    private VexoApi() {
    }

    /** Relay URL and account read from the launcher-written
     *  {@code vexoclient-session.json} in the Fabric Loader config dir. */
    public record Session(String relay, String uuid, String name, String token) {
    }

    public static final class Friend {
        public final String uuid;
        public final String name;
        public final boolean online;
        /** e.g. "offline", "online" or "ingame". */
        public final String status;
        public final long seen;
        public final boolean plus;
        public final long at;
        /** Server the friend is currently on; may be "" even when ingame. */
        public final String server;

        Friend(JsonObject o) {
            this.uuid = Http.str(o, "uuid", "");
            this.name = Http.str(o, "name", "?");
            this.online = Http.bool(o, "online", false);
            this.status = Http.str(o, "status", "offline");
            this.seen = Http.lng(o, "seen", 0);
            this.plus = Http.bool(o, "plus", false);
            this.at = Http.lng(o, "at", 0);
            this.server = Http.str(o, "server", "");
        }

        /** Online and reported as playing. */
        public boolean ingame() {
            // A stale "ingame" status does not count while the friend is offline.
            return this.online && "ingame".equals(this.status);
        }
    }

    /** The party we are in. */
    public static final class Party {
        public final String id;
        public final String leader;
        public final boolean lead;
        public final List<Friend> members;
        public final List<Friend> invited;
        /** Party chat lines: {from, name, text}. */
        public final List<String[]> chat;

        Party(JsonObject o) {
            this.id = Http.str(o, "id", "");
            this.leader = Http.str(o, "leader", "");
            this.lead = Http.bool(o, "lead", false);
            this.members = VexoApi.list(o, "members");
            this.invited = VexoApi.list(o, "invited");
            List<String[]> c = new ArrayList<>();
            JsonElement ce = o.get("chat");
            if (ce != null && ce.isJsonArray()) {
                for (JsonElement x : ce.getAsJsonArray()) {
                    if (!x.isJsonObject()) continue;
                    JsonObject m = x.getAsJsonObject();
                    c.add(new String[] {Http.str(m, "from", ""), Http.str(m, "name", "?"), Http.str(m, "text", "")});
                }
            }
            // An immutable copy, so the party can be read from any thread.
            this.chat = List.copyOf(c);
        }
    }

    /** A pending party invite (I was invited, not member yet). */
    public static final class PartyInvite {
        public final String party;
        public final String fromName;
        public final int size;

        PartyInvite(JsonObject o) {
            this.party = Http.str(o, "party", "");
            this.fromName = Http.str(o, "from_name", "?");
            // Defaults to 1, counting the inviter.
            this.size = (int) Http.lng(o, "size", 1);
        }
    }

    /** The current party, null = not in a party. */
    public static volatile Party party;

    public static volatile List<PartyInvite> partyInvites = List.of();

    /** Server-side feature flags mirrored from the sync (Auto-Finder). */
    public static volatile boolean autoFinder;
    /**
     * Until a sync says otherwise, Auto-Finder is treated as Plus-only.
     */
    public static volatile boolean autoFinderPlusOnly = true;

    /** Account view (coins, Vexo+, cosmetics, creator info), updated on every sync. */
    public static volatile Account account;

    public static final class Account {
        public String uuid = "";
        public String name = "";
        public boolean plus;
        public long plusUntil;
        public boolean plusLifetime;
        /** The player's team role, "" = none; roleTag is the player's own toggle for showing it. */
        public String role = "";
        public boolean roleTag = true;
        /** Ids of owned items. */
        public Set<String> items = new HashSet<>();
        /** Equipped item per cosmetic slot. */
        public Map<String, String> equipped = new LinkedHashMap<>();
        public NametagStyle nametag = new NametagStyle();
        /**
         * Always three slots, null = empty. The ArrayList wrapper allows set() on them.
         */
        public List<Map<String, String>> outfits = new ArrayList<>(Arrays.asList(null, null, null));
        /** The server-authored product catalog, mirrored to {@link Products} on sync. */
        public Map<String, Products.Rule> products;
        public boolean beta;
        public long productsRev;
        public long coins;
        /** "" unless the player is a Creator: code, status, display name and
         *  dashboard access. */
        public String creatorCode = "";
        public String creatorStatus = "";
        public String creatorName = "";
        public boolean creatorDashboard;
        public boolean creatorFanLogo = true;
        /** Logo of the player's own Creator entry. */
        public String creatorLogo = "";
        /** The referenced Creator (from "creator_ref"): logo, name, code and status. */
        public String refLogo = "";
        public String refName = "";
        public String refCode = "";
        public String refStatus = "";
        public boolean useCreatorIcon = true;
        /** Id of the active client icon, matched against {@link #iconOptions}. */
        public String iconChoice = "vexo";
        /** The menu-icon catalog, server-driven: [[id, name, logoUrl], ...]. */
        public List<String[]> iconOptions = new ArrayList<>();

        public String iconName() {
            // Falls back to the default logo name when the choice matches no option.
            for (String[] o : iconOptions) if (o[0].equals(iconChoice)) return o[1];
            return "VexoClient-Logo";
        }
        public String nextIcon() {
            if (iconOptions.isEmpty()) return "vexo";
            for (int i = 0; i < iconOptions.size(); i++) {
                // Steps to the next option and wraps after the last. Example: options a, b, c with
                // choice c gives a; an unknown choice gives the first option.
                if (iconOptions.get(i)[0].equals(iconChoice))
                    return iconOptions.get((i + 1) % iconOptions.size())[0];
            }
            return iconOptions.get(0)[0];
        }
        public String iconLogo() {
            for (String[] o : iconOptions) if (o[0].equals(iconChoice)) return o[2];
            return "";
        }
        public List<PlayTier> playTiers = new ArrayList<>();
        public int playTodayS;

        /** Reads today's play time and the play-time tiers from the "play" block. */
        public void applyPlay(JsonObject play) {
            if (play == null) return;
            this.playTodayS = (int) Http.lng(play, "today_s", 0);
            List<PlayTier> tiers = new ArrayList<>();
            JsonElement arr = play.get("tiers");
            if (arr != null && arr.isJsonArray()) {
                for (JsonElement e : arr.getAsJsonArray()) {
                    if (!e.isJsonObject()) continue;
                    JsonObject t = e.getAsJsonObject();
                    tiers.add(new PlayTier(Http.str(t, "id", ""), Http.str(t, "name", ""),
                        (int) Http.lng(t, "minutes", 0), (int) Http.lng(t, "coins", 0),
                        Http.str(t, "period", "daily"), (int) Http.lng(t, "progress_s", 0),
                        Http.bool(t, "done", false)));
                }
            }
            // A new list replaces the old one, so readers never see a half-filled list.
            this.playTiers = tiers;
        }

        public boolean isCreator() {
            // A creator code alone is not enough; the status must also be "active".
            return !this.creatorCode.isEmpty() && "active".equals(this.creatorStatus);
        }

        static Account fromJson(JsonObject o) {
            Account a = new Account();
            a.coins = Http.lng(o, "coins", 0);
            JsonObject cr = Http.obj(o, "creator");
            if (cr != null) {
                a.creatorCode = Http.str(cr, "code", "");
                a.creatorStatus = Http.str(cr, "status", "");
                a.creatorName = Http.str(cr, "name", "");
                // The dashboard flag defaults to true only when a creator block is present.
                // Without one it stays false.
                a.creatorDashboard = Http.bool(cr, "dashboard", true);
                a.creatorFanLogo = Http.bool(cr, "fan_logo", true);
                a.creatorLogo = Http.str(cr, "logo", "");
            }
            // The referenced Creator, if any.
            JsonObject ref = Http.obj(o, "creator_ref");
            if (ref != null) {
                a.refName = Http.str(ref, "name", "");
                a.refCode = Http.str(ref, "code", "");
                a.refStatus = Http.str(ref, "status", "");
                a.refLogo = Http.str(ref, "logo", "");
            }
            a.useCreatorIcon = Http.bool(o, "use_creator_icon", true);
            // Without "icon_choice", a player using the creator icon gets "", which matches no
            // option, and everyone else gets "vexo".
            a.iconChoice = Http.str(o, "icon_choice", a.useCreatorIcon ? "" : "vexo");
            if (o.has("icon_options") && o.get("icon_options").isJsonArray()) {
                for (JsonElement ie : o.getAsJsonArray("icon_options")) {
                    if (!ie.isJsonObject()) continue;
                    JsonObject io = ie.getAsJsonObject();
                    a.iconOptions.add(new String[]{Http.str(io, "id", "vexo"),
                        Http.str(io, "name", ""), Http.str(io, "logo", "")});
                }
            }
            a.applyPlay(Http.obj(o, "play"));
            a.uuid = Http.str(o, "uuid", "");
            a.name = Http.str(o, "name", "");
            a.plus = Http.bool(o, "plus", false);
            a.plusUntil = Http.lng(o, "plus_until", 0);
            a.plusLifetime = Http.bool(o, "plus_lifetime", false);
            a.role = Http.str(o, "role", "");
            a.roleTag = Http.bool(o, "role_tag", true);
            JsonElement items = o.get("items");
            if (items != null && items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) a.items.add(e.getAsString());
            }
            JsonObject eq = Http.obj(o, "equipped");
            if (eq != null) {
                for (Map.Entry<String, JsonElement> e : eq.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) a.equipped.put(e.getKey(), e.getValue().getAsString());
                }
            }
            a.nametag = NametagStyle.fromJson(Http.obj(o, "nametag"));
            // Beta flag, and the product catalog with its revision.
            a.beta = Http.bool(o, "beta", false);
            JsonObject prods = Http.obj(o, "products");
            if (prods != null) {
                // The revision is only read together with a catalog. Without "products" it stays 0
                // and products stays null.
                a.products = Products.parse(prods);
                a.productsRev = Http.lng(o, "products_rev", 0);
            }
            JsonElement ofs = o.get("outfits");
            if (ofs != null && ofs.isJsonArray()) {
                // At most three outfits are read. An empty object leaves the slot null, and
                // non-object entries keep the slot's earlier value.
                for (int i = 0; i < Math.min(3, ofs.getAsJsonArray().size()); i++) {
                    JsonElement e = ofs.getAsJsonArray().get(i);
                    if (e != null && e.isJsonObject()) {
                        Map<String, String> m = new LinkedHashMap<>();
                        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                            if (x.getValue().isJsonPrimitive()) m.put(x.getKey(), x.getValue().getAsString());
                        }
                        a.outfits.set(i, m.isEmpty() ? null : m);
                    }
                }
            }
            return a;
        }
    }

    public record PlayTier(String id, String name, int minutes, int coins, String period, int progressS, boolean done) {
    }

    public static volatile List<Friend> friends = List.of();
    /** People who asked to be my friend. */
    public static volatile List<Friend> incoming = List.of();
    /** People I asked; they have not accepted yet. */
    public static volatile List<Friend> outgoing = List.of();
    /** Unread messages per friend uuid. */
    public static volatile Map<String, Integer> unread = Map.of();
    /**
     * Separate from firstResult because unread counts can arrive in a response without friend
     * data.
     */
    private static boolean firstUnread = true;
    /** Unread support replies from the team. */
    public static volatile int supportUnread;
    /** True while the relay answers. */
    public static volatile boolean connected;
    /** Set while the relay reports this account as banned. */
    public static volatile boolean banned;
    public static volatile String banReason = "";
    /** 0 = permanent. */
    public static volatile long banUntil;
    public static volatile long lastSync;
    /** Last request error (empty on success), shown by {@link #loginHint()}. */
    public static volatile String error = "";
    public static volatile int revision;

    public static int unreadTotal() {
        int n = 0;
        for (int v : unread.values()) n += v;
        return n;
    }

    public static int unreadFrom(String uuid) {
        return unread.getOrDefault(uuid, 0);
    }

    // ---- session (launcher-written vexoclient-session.json) ----------------
    // Re-read when the file's mtime changes; the mtime check itself runs at most
    // every ~2s because session() is called very often.

    private static final class SkipCheck extends Exception {
        /**
         * No message, no cause, suppression and stack trace disabled, so throwing this on every
         * throttled call costs almost nothing.
         */
        SkipCheck() { super(null, null, false, false); }
    }

    /**
     * -1 = never checked, which forces the first session() call to read the file.
     */
    private static volatile long sessionStamp = -1;
    private static volatile long sessionChecked;
    private static volatile Session session;

    private static Path sessionFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("vexoclient-session.json");
    }

    public static Session session() {
        long nowMs = System.currentTimeMillis();
        try {
            // The throttle only applies once a stamp is known, so the very first call always reads
            // the file. Throwing SkipCheck jumps past the file check but still runs the profile-id
            // check below on the cached session.
            if (nowMs - sessionChecked < 2000 && sessionStamp != -1) throw new SkipCheck();
            sessionChecked = nowMs;
            Path p = sessionFile();
            // A missing file gives stamp 0. That differs from the initial -1, so the first check
            // clears the session, and later checks skip the read until the file appears.
            long stamp = Files.exists(p) ? Files.getLastModifiedTime(p).toMillis() : 0;
            if (stamp != sessionStamp) {
                // The stamp is stored before the file is parsed. A malformed file leaves the
                // session null and is not read again until its mtime changes.
                sessionStamp = stamp;
                session = null;
                if (stamp != 0) {
                    JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
                    Session s = new Session(Http.base(Http.str(o, "relay", "")), Http.str(o, "uuid", ""),
                        Http.str(o, "name", ""), Http.str(o, "token", ""));
                    session = s;
                    // The profile description comes from the launcher; keep the
                    // in-game copy in step with the file.
                    if (o.has("description")) {
                        GlobalConfig.description = VexoUsers.clean(Http.str(o, "description", ""));
                    }
                }
            }
        } catch (SkipCheck ignored) {
            // throttled - keep the cached session
        } catch (Exception ignored) {
            session = null;
        }
        Session s = session;
        if (s == null) return null;
        // A session written for another account than the one in this game is
        // treated as "not connected". Without a known profile id it is used as is.
        try {
            UUID own = class_310.method_1551().method_1548().method_44717();
            // A malformed uuid in the file makes UUID.fromString throw. That lands in the catch
            // below, and the session is returned as is.
            if (own != null && !s.uuid().isEmpty() && !UUID.fromString(s.uuid()).equals(own)) return null;
        } catch (RuntimeException ignored) {
            // no user yet - don't lock out
        }
        return s;
    }

    /** The relay URL to talk to: the launcher's runtime value wins. */
    public static String relay() {
        Session s = session();
        // Without a usable session the configured relay is used. canLogin() still needs the
        // session's own relay.
        return s != null && !s.relay().isEmpty() ? s.relay() : Http.base(GlobalConfig.relayUrl);
    }

    public static boolean canLogin() {
        Session s = session();
        // A token shorter than 16 characters counts as no login.
        return s != null && !s.relay().isEmpty() && s.token().length() >= 16 && !s.uuid().isEmpty();
    }

    public static String loginHint() {
        if (banned) {
            return "Dein Account ist gesperrt" + (banReason.isEmpty() ? "." : ": " + banReason);
        }
        Session s = session();
        if (s == null) {
            return "Starte das Spiel über den VexoClient-Launcher, um diese Funktion zu nutzen.";
        }
        if (s.relay().isEmpty()) {
            return "Im Launcher ist kein VexoClient-Server eingetragen (Einstellungen > Erweitert > Freunde).";
        }
        // The last error is only shown while the relay is unreachable.
        if (!connected && !error.isEmpty()) {
            return error;
        }
        return "";
    }

    /** Base identity payload every request carries. */
    public static JsonObject authBody() {
        Session s = session();
        JsonObject b = new JsonObject();
        // Without a session the body carries no identity at all.
        if (s != null) {
            b.addProperty("uuid", s.uuid());
            b.addProperty("token", s.token());
        }
        return b;
    }

    // ---- the heartbeat ------------------------------------------------------

    private static int ticks;
    /**
     * Starts at 0, so the first tick check that can log in syncs at once.
     */
    private static volatile long nextSync;
    private static volatile long lastNotice;
    /** Last revision we heard from the server: a change pulls the own state. */
    private static volatile long lastRev = -1;
    private static long maintSeen;

    /** The stored ban from ban.json is loaded on the first tick. */
    private static boolean banLoaded;
    private static long lastBanKick;
    private static volatile boolean syncing;

    private static boolean firstResult = true;
    /** Last server address seen by tick(). */
    private static String lastServer = "";

    /** Tick loop: resync soon after a server change, run the live poll, and
     *  run the heartbeat when it is due. */
    public static void tick(class_310 mc) {
        ticks++;
        // Load a stored ban once; while banned, keep disconnecting from worlds.
        if (!banLoaded) loadBan();
        // banUntil is in seconds and 0 means permanent. While banned and in a world, the
        // disconnect is retried at most every 1.5 s.
        if (banned && mc.field_1687 != null && (banUntil == 0 || banUntil * 1000 > System.currentTimeMillis())
                && System.currentTimeMillis() - lastBanKick > 1500) {
            lastBanKick = System.currentTimeMillis();
            enforceBan(banReason);
        }
        // Everything below runs once every 20 ticks, about once a second.
        if (ticks % 20 != 0) return;
        long now = System.currentTimeMillis();

        class_642 si = mc.method_1558();
        String server = si != null && si.field_3761 != null ? si.field_3761 : "";
        // A shared own world reports its WorldShare address.
        if (server.isEmpty() && de.soltazo.vexoclient.social.WorldShare.state == de.soltazo.vexoclient.social.WorldShare.State.ON) {
            server = de.soltazo.vexoclient.social.WorldShare.address;
        }
        // Leaving a server also counts as a change and triggers a resync within 1.5 s.
        if (!server.equals(lastServer)) {
            lastServer = server;
            syncSoon(1500);
        }
        livePoll();
        if (!syncing && now >= nextSync && canLogin()) {
            sync();
        }
    }

    /** Single background thread for the live poll. */
    private static final ExecutorService LIVE_IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vexo-live");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean polling;
    private static volatile long nextLive;
    private static volatile String liveEtag = "";
    /** Long-poll via /live/wait; a relay without that route answers 404,
     *  then this is switched off and the plain /live/poll is used. */
    private static volatile boolean liveWait = true;
    private static volatile int liveFails;
    private static final Random JITTER = new Random();

    private static void livePoll() {
        long now = System.currentTimeMillis();
        // polling keeps at most one live request in flight.
        if (polling || now < nextLive || !canLogin()) return;
        Session s = session();
        if (s == null) return;
        polling = true;
        String base = s.relay();
        JsonObject body = authBody();
        boolean wait = liveWait;
        if (wait) {
            body.addProperty("etag", liveEtag);
            // The relay may hold the request for 25 s. The 35 s client timeout below leaves 10 s
            // of slack, so a normal hold does not end as a timeout.
            body.addProperty("wait", 25);
        }
        LIVE_IO.execute(() -> {
            try {
                JsonObject res = wait
                    ? Http.request("POST", base + "/live/wait", body, 35000)
                    : Http.post(base + "/live/poll", body);
                // A success resets the backoff.
                liveFails = 0;
                liveEtag = Http.str(res, "etag", "");
                long hint = Http.lng(res, "next_ms", 0);
                // Long-poll results may re-poll at once because the relay already held the
                // request. Plain polls wait at least 1 s, and the hint is capped at 60 s. Example:
                // plain poll with next_ms 0 waits 1 s; next_ms 120000 waits 60 s.
                nextLive = System.currentTimeMillis() + Math.max(wait ? 0 : 1000, Math.min(60000, hint));
                // The relay base is captured when the poll starts, so acks from this result go to
                // the same relay even if the session changes meanwhile.
                class_310.method_1551().execute(() -> applyLive(res, base));
            } catch (Http.ApiException e) {
                if (wait && e.code == 404) {
                    liveWait = false; // relay without the long-poll route
                    nextLive = System.currentTimeMillis() + 1000;
                    return;
                }
                // The fail count is capped at 5 and bumped before the shift, so the delays run 4,
                // 8, 16, 32 s and then 60 s (64 s capped), each plus 0-2 s of jitter.
                int f = Math.min(5, ++liveFails);
                // A 429 (rate-limited) retries after a fixed 3 s; other faults
                // back off exponentially, capped at a minute.
                long base2 = e.code == 429 ? 3000 : 2000L << f;
                nextLive = System.currentTimeMillis() + Math.min(60000, base2) + JITTER.nextInt(2000);
            } catch (RuntimeException e) {
                int f = Math.min(5, ++liveFails);
                nextLive = System.currentTimeMillis() + Math.min(60000, 2000L << f) + JITTER.nextInt(2000);
            } finally {
                polling = false;
            }
        });
    }

    private static void applyLive(JsonObject res, String base) {
        // A missing "known" counts as known.
        if (!Http.bool(res, "known", true)) {
            nextSync = 0; // the relay doesn't know us yet: full sync right away
            return;
        }
        connected = true;
        // A ban beats everything: report it and return before the state checks below.
        JsonObject ban = Http.obj(res, "banned");
        if (ban != null) {
            // The toast and disconnect only happen on the change to banned. Later polls just
            // refresh the reason and end time.
            if (!banned) {
                // Newly banned: stop voice + world sharing and disconnect.
                String reason = Http.str(ban, "reason", "");
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.ERROR, "Account gesperrt", reason.isEmpty()
                    ? "Freunde und Kosmetik sind gesperrt." : reason);
                enforceBan(reason);
            }
            banned = true;
            banReason = Http.str(ban, "reason", "");
            banUntil = Http.lng(ban, "until", 0);
            storeBan(true);
            revision++;
            handleNotices(res, base); // an unban notice must still get acked
            return;
        }
        // No ban in this answer after being banned means the ban was lifted.
        if (banned) {
            storeBan(false);
            banned = false;
            error = "";
            revision++;
            syncSoon(0); // just unbanned: re-fetch everything
        }
        handleNotices(res, base);
        // Maintenance: toast once whenever its key ("since") changes, including
        // the all-clear when it goes away.
        JsonObject maint = Http.obj(res, "maint");
        // 0 means "no maintenance". A maintenance without "since" gets key 1, so it still differs
        // from 0 and is toasted once.
        long mkey = maint == null ? 0 : Http.lng(maint, "since", 1);
        MaintGuard.update(maint, Http.bool(res, "maint_exempt", false));
        boolean block = maint != null && Http.bool(maint, "block_play", false)
            && !Http.bool(res, "maint_exempt", false);
        if (mkey != maintSeen) {
            if (maint != null && Http.bool(maint, "planned", false)) {
                long st = Http.lng(maint, "start", 0) * 1000;
                // "start" is in seconds. The minutes round down and never go negative once the
                // start has passed. Example: start 150 s ahead shows "in 2 Min.".
                long mins = Math.max(0, (st - System.currentTimeMillis()) / 60000);
                String at = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(st));
                String t = Http.str(maint, "text", "");
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO, "Wartung um " + at + " (in " + mins + " Min.)",
                    (block ? "Dann kann nicht gespielt werden. " : "") + (!t.isEmpty() ? t
                        : block ? "" : "Dann sind Shop, Community und Freunde-Aktionen kurz pausiert."));
            } else if (maint != null) {
                String t = Http.str(maint, "text", "");
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO, "Wartung",
                    block ? (t.isEmpty() ? "Spielen ist gesperrt." : t)
                        : (t.isEmpty() ? "Einige Funktionen sind kurz pausiert - spielen geht weiter." : t));
            } else if (maintSeen != 0) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.SUCCESS, "Wartung beendet", "Alles wieder da.");
            }
            maintSeen = mkey;
        }
        Account acc = account;
        // Each check uses the current value as its default, so a field the response leaves out
        // never counts as a change. lastRev < 0 means no sync has set a revision yet, so "rev" is
        // ignored until then.
        boolean change = lastRev >= 0 && Http.lng(res, "rev", 0) != lastRev;
        change |= acc != null && acc.plus != Http.bool(res, "plus", acc.plus);
        change |= Http.lng(res, "support_unread", supportUnread) != supportUnread;
        // unreadTotal() is summed again for each use.
        change |= Http.lng(res, "unread", unreadTotal()) != unreadTotal();
        // Coins are patched into the current Account in place, without a full sync. The account
        // object is shared, so readers see the new value at once.
        if (acc != null && res.has("coins") && Http.lng(res, "coins", acc.coins) != acc.coins) {
            acc.coins = Http.lng(res, "coins", acc.coins);
            revision++;
        }
        // Only a growing request count triggers a sync. A shrinking one, such as after a declined
        // request, waits for the next heartbeat.
        change |= Http.lng(res, "requests", incoming.size()) > incoming.size();
        change |= acc != null && acc.products != null && res.has("prod")
            && Http.lng(res, "prod", 0) != acc.productsRev;
        // Before the first sync there is no revision or account to compare, so the first live
        // answer pulls a full sync.
        if (change || (lastRev < 0 && account == null)) syncSoon(0);
    }

    /** Show and ack every unseen notice; shared waypoints, build invites and
     *  party warps are handed to their features. */
    private static void handleNotices(JsonObject res, String base) {
        JsonElement e = res.get("notices");
        if (e == null || !e.isJsonArray()) return;
        long top = lastNotice;
        for (JsonElement x : e.getAsJsonArray()) {
            if (!x.isJsonObject()) continue;
            JsonObject n = x.getAsJsonObject();
            long id = Http.lng(n, "id", 0);
            // Notice ids must rise. Anything at or below the last handled id counts as seen, and
            // since lastNotice starts at 0, a notice with id 0 or no id is never shown.
            if (id <= lastNotice) continue;
            top = Math.max(top, id);
            String kind = Http.str(n, "kind", "");
            // A shared waypoint: imported silently into the list (no toast).
            if ("waypoint".equals(kind) && n.has("wp") && n.get("wp").isJsonObject()) {
                de.soltazo.vexoclient.module.Waypoints.receive(n.getAsJsonObject("wp"), Http.str(n, "from_name", ""));
                continue;
            }
            // A build invite: handed to SharedSchematics, no toast.
            if ("build_invite".equals(kind)) {
                de.soltazo.vexoclient.schematic.SharedSchematics.onInvite(n);
                continue;
            }
            // A party warp younger than two minutes is offered to the player.
            if ("party_warp".equals(kind) && (System.currentTimeMillis() / 1000) - Http.lng(n, "t", 0) < 120) {
                de.soltazo.vexoclient.social.PartyWarp.offer(Http.str(n, "server", ""),
                    Http.str(n, "from_name", "Der Party-Leiter"));
            }
            de.soltazo.vexoclient.gui.VexoToasts.Kind k = switch (kind) {
                case "plus_give", "all_give" -> de.soltazo.vexoclient.gui.VexoToasts.Kind.PLUS;
                case "item_take", "all_remove", "plus_remove" -> de.soltazo.vexoclient.gui.VexoToasts.Kind.ERROR;
                case "unban", "item_give" -> de.soltazo.vexoclient.gui.VexoToasts.Kind.SUCCESS;
                default -> de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO;
            };
            toast(k, Http.str(n, "title", "Nachricht vom Team"), Http.str(n, "text", ""));
        }
        if (top > lastNotice) {
            // lastNotice moves before the ack is sent and ack failures are ignored, so these
            // notices are not shown again in this run whether or not the ack arrives.
            lastNotice = top;
            long upto = top;
            JsonObject body = authBody();
            body.addProperty("upto", upto);
            Http.IO.execute(() -> {
                try {
                    Http.post(base + "/live/ack", body);
                } catch (Http.ApiException | RuntimeException ignored) {
                }
            });
        }
    }

    public static void syncSoon(long withinMs) {
        long t = System.currentTimeMillis() + withinMs;
        // Only ever moves the next heartbeat earlier, never later. Example: a sync due in 40 s
        // with syncSoon(1500) becomes due in 1.5 s, while syncSoon(90000) changes nothing.
        if (nextSync > t) nextSync = t;
    }

    /** Full state fetch via the heartbeat. */
    public static void sync() {
        if (syncing || !canLogin()) return;
        Session s = session();
        if (s == null) return;
        syncing = true;
        String base = s.relay();
        JsonObject body = authBody();
        // Prefer the in-game name; the launcher's name is only a fallback.
        String name = s.name();
        try {
            String live = class_310.method_1551().method_1548().method_1676();
            if (live != null && !live.isEmpty()) name = live;
        } catch (RuntimeException ignored) {
        }
        body.addProperty("name", name);
        body.addProperty("status", "ingame");
        try {
            class_310 mc = class_310.method_1551();
            class_642 si = mc.method_1558();
            // A multiplayer server address is only shared when the player allows it.
            String addr = GlobalConfig.shareServer && si != null && mc.method_1576() == null && si.field_3761 != null ? si.field_3761.trim() : "";
            // An own shared world (WorldShare) always shows its address.
            if (addr.isEmpty() && de.soltazo.vexoclient.social.WorldShare.state == de.soltazo.vexoclient.social.WorldShare.State.ON) {
                addr = de.soltazo.vexoclient.social.WorldShare.address;
            }
            // Only ever a plain host[:port] - friends render this, so reject junk.
            body.addProperty("server", addr.matches("[A-Za-z0-9._-]{1,80}(:\\d{1,5})?") ? addr : "");
        } catch (RuntimeException ignored) {
            // no world loaded yet
        }
        Http.IO.execute(() -> {
            try {
                JsonObject res = Http.post(base + "/social/sync", body);
                class_310.method_1551().execute(() -> applyState(res, true));
                // next heartbeat in 60-75 s
                nextSync = System.currentTimeMillis() + 60_000 + JITTER.nextInt(15_000);
            } catch (Http.ApiException e) {
                class_310.method_1551().execute(() -> fail(e));
                // A rate limit retries after 5-15 s; any other relay error waits 30-40 s.
                nextSync = System.currentTimeMillis() + (e.code == 429 ? 5000 : 30_000) + JITTER.nextInt(10_000);
            } finally {
                // Cleared in finally so a failed request never blocks later heartbeats.
                syncing = false;
            }
        });
    }

    /**
     * Enforce a ban the moment it is detected (live poll, a "banned" error from
     * any request, or the stored ban.json): stop voice chat and world sharing,
     * then disconnect from a running world.
     */
    private static void enforceBan(String reason) {
        // Each step is guarded on its own so a failure in one still lets the disconnect run.
        try {
            de.soltazo.vexoclient.social.VoiceChat.stop();
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Sprachchat konnte nicht beendet werden", e);
        }
        try {
            de.soltazo.vexoclient.social.WorldShare.stop();
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Geteilte Welt konnte nicht beendet werden", e);
        }
        try {
            class_310 mc = class_310.method_1551();
            // Only disconnects when a world is loaded.
            if (mc != null && mc.field_1687 != null) mc.method_73360(
                class_2561.method_43470("Dein VexoClient-Account ist gesperrt" + (reason == null || reason.isEmpty() ? "." : ": " + reason)));
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Trennen nach Sperre fehlgeschlagen", e);
        }
    }

    /** Persist (or clear) the ban in vexoclient/ban.json under the game dir,
     *  so it also applies after a restart. */
    private static void storeBan(boolean on) {
        try {
            Path f = FabricLoader.getInstance().getGameDir().resolve("vexoclient").resolve("ban.json");
            if (!on) {
                java.nio.file.Files.deleteIfExists(f);
                return;
            }
            java.nio.file.Files.createDirectories(f.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("reason", banReason);
            o.addProperty("until", banUntil);
            // "until" is stored in seconds, as received.
            java.nio.file.Files.writeString(f, o.toString());
        } catch (Exception ignored) {
            // best effort
        }
    }

    private static void loadBan() {
        // Set first so a failing read is not retried every tick.
        banLoaded = true;
        try {
            Path f = FabricLoader.getInstance().getGameDir().resolve("vexoclient").resolve("ban.json");
            if (!java.nio.file.Files.isRegularFile(f)) return;
            JsonObject o = JsonParser.parseString(java.nio.file.Files.readString(f)).getAsJsonObject();
            long until = Http.lng(o, "until", 0);
            // An expired ban is deleted instead of being applied.
            if (until != 0 && until * 1000 <= System.currentTimeMillis()) {
                java.nio.file.Files.deleteIfExists(f); // expired
                return;
            }
            banned = true;
            banReason = Http.str(o, "reason", "");
            banUntil = until;
        } catch (Exception ignored) {
            // best effort
        }
    }

    private static void fail(Http.ApiException e) {
        if ("banned".equals(e.error)) {
            if (!banned) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.ERROR, "Account gesperrt", Http.str(e.body, "reason", "").isEmpty()
                    ? "Freunde und Kosmetik sind gesperrt." : Http.str(e.body, "reason", ""));
                enforceBan(Http.str(e.body, "reason", ""));
            }
            banned = true;
            banReason = Http.str(e.body, "reason", "");
            banUntil = Http.lng(e.body, "until", 0);
            storeBan(true);
        }
        // A 429 (rate-limit) is not a lost connection and leaves the connected
        // state as it is; network, auth and server errors update it.
        if (e.code != 429) connected = e.code != 0 && e.code < 500;
        error = message(e);
        revision++;
    }

    private static void applyState(JsonObject res, boolean full) {
        connected = true;
        // Any successful state response means the relay no longer reports a ban, so the stored ban
        // file is removed.
        if (banned) storeBan(false); // server answered clean = ban ran out
        banned = false;
        error = "";
        lastSync = System.currentTimeMillis();
        if (res.has("rev")) lastRev = Http.lng(res, "rev", lastRev);
        // Server-side feature flags; the client only mirrors them.
        if (res.has("features") && res.get("features").isJsonObject()) {
            JsonObject feat = res.getAsJsonObject("features");
            autoFinder = Http.bool(feat, "autofinder", false);
            autoFinderPlusOnly = Http.bool(feat, "autofinder_plus", true);
        }
        // Notices can also arrive with a sync response.
        if (res.has("notices")) {
            Session ses = session();
            if (ses != null) handleNotices(res, ses.relay());
        }
        JsonObject acc = Http.obj(res, "account");
        if (acc != null) {
            Account before = account;
            account = Account.fromJson(acc);
            if (account.products != null) Products.update(account.products);
            if (before != null && !before.plus && account.plus) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.PLUS, "Vexo+ aktiv", "Viel Spaß mit deinen neuen Effekten!");
            }
        }
        // Unread support replies, only from social responses.
        if (full && res.has("support_unread")) {
            int su = (int) Http.lng(res, "support_unread", 0);
            // firstResult keeps the first sync after start from toasting everything already there
            // as new. It only turns false once a response with friend data has been applied.
            if (!firstResult && su > supportUnread) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO, "Antwort vom Team", "Lesen: Menü > Einstellungen > ANTWORT");
            }
            supportUnread = su;
        }
        // Friend data only from social responses that carry it, so other
        // responses never overwrite the friends list.
        if (full && res.has("friends")) {
            List<Friend> fr = list(res, "friends");
            List<Friend> inc = list(res, "incoming");
            // Must compare against the old lists before they are replaced below.
            if (!firstResult && GlobalConfig.friendToasts) notifyChanges(friends, fr, incoming, inc, outgoing);
            friends = fr;
            incoming = inc;
            outgoing = list(res, "outgoing");
            JsonElement pe = res.get("party");
            // A friends-bearing response without "party" clears the party.
            party = pe != null && pe.isJsonObject() ? new Party(pe.getAsJsonObject()) : null;
            List<PartyInvite> pi = new ArrayList<>();
            JsonElement pie = res.get("party_invites");
            if (pie != null && pie.isJsonArray()) {
                for (JsonElement x : pie.getAsJsonArray()) {
                    if (x.isJsonObject()) pi.add(new PartyInvite(x.getAsJsonObject()));
                }
            }
            partyInvites = List.copyOf(pi);
            firstResult = false;
        }
        JsonElement ue = res.get("unread");
        if (full && ue != null && ue.isJsonObject()) {
            Map<String, Integer> nu = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : ue.getAsJsonObject().entrySet()) {
                try {
                    // Entries whose value is not an integer are dropped instead of failing the
                    // whole map.
                    nu.put(e.getKey(), e.getValue().getAsInt());
                } catch (RuntimeException ignored) {
                }
            }
            if (!firstUnread && GlobalConfig.friendToasts) {
                for (Map.Entry<String, Integer> e : nu.entrySet()) {
                    // No toast for the friend whose chat window is open.
                    if (e.getValue() > unread.getOrDefault(e.getKey(), 0)
                        && !e.getKey().equals(de.soltazo.vexoclient.gui.FriendChatScreen.openWith)) {
                        String name = "Ein Freund";
                        for (Friend f : friends) {
                            if (f.uuid.equals(e.getKey())) name = f.name;
                        }
                        toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.FRIEND, "Nachricht von " + name,
                            "Lesen und antworten: Freunde-Menü (Rechts-Shift > Freunde)");
                    }
                }
            }
            firstUnread = false;
            unread = Map.copyOf(nu);
        }
        // Bumped on every applied response, even when nothing changed.
        revision++;
    }

    /**
     * A missing key gives an empty list, and non-object entries are skipped. The result is
     * read-only.
     */
    private static List<Friend> list(JsonObject res, String key) {
        JsonElement e = res.get(key);
        if (e == null || !e.isJsonArray()) return List.of();
        List<Friend> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonObject()) out.add(new Friend(x.getAsJsonObject()));
        }
        return Collections.unmodifiableList(out);
    }

    /** Compare old and new friend lists and toast accepted requests, friends
     *  coming online and new incoming requests. */
    private static void notifyChanges(List<Friend> oldFr, List<Friend> newFr, List<Friend> oldInc,
                                      List<Friend> newInc, List<Friend> oldOut) {
        Map<String, Friend> before = new HashMap<>();
        for (Friend f : oldFr) before.put(f.uuid, f);
        Set<String> sent = new HashSet<>();
        for (Friend f : oldOut) sent.add(f.uuid);
        for (Friend f : newFr) {
            Friend o = before.get(f.uuid);
            // A new friend counts as "accepted" only if we had sent them a request. Friends added
            // any other way appear silently.
            if (o == null && sent.contains(f.uuid)) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.SUCCESS, "Anfrage angenommen", f.name + " ist jetzt dein Freund");
            } else if (o != null && !o.online && f.online) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.FRIEND, "Freund online", f.name + (f.ingame() ? " spielt jetzt" : " ist jetzt online"));
            }
        }
        Set<String> known = new HashSet<>();
        for (Friend f : oldInc) known.add(f.uuid);
        for (Friend f : newInc) {
            if (!known.contains(f.uuid)) {
                toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.REQUEST, "Freundschaftsanfrage", f.name + " möchte mit dir befreundet sein (Freunde-Menü)");
            }
        }
    }

    // ---- toasts ---------------------------------------------------------------

    public static void toast(String title, String text) {
        toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO, title, text);
    }

    public static void toast(de.soltazo.vexoclient.gui.VexoToasts.Kind kind, String title, String text) {
        // A failing toast is only logged, never passed to the caller.
        try {
            de.soltazo.vexoclient.gui.VexoToasts.push(kind, title, text);
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Benachrichtigung fehlgeschlagen", e);
        }
    }

    // ---- mutations: (path under the relay, extra body, onOk, onFail) --------

    /**
     * POST {@code relay + "/" + path} with the identity body plus {@code extra},
     * then apply the returned state (except for support paths). Callbacks are
     * delivered on the render thread; failures get a friendly message instead
     * of any HTTP detail.
     */
    public static void call(String path, JsonObject extra, Consumer<JsonObject> ok, Consumer<String> fail) {
        if (!canLogin()) {
            // Falls back to "Nicht verbunden." when there is no specific hint.
            if (fail != null) fail.accept(loginHint().isEmpty() ? "Nicht verbunden." : loginHint());
            return;
        }
        Session ses = session();
        // Returns without calling fail if the session vanished between the two reads.
        if (ses == null) return;
        String base = ses.relay();
        JsonObject body = authBody();
        if (extra != null) {
            for (Map.Entry<String, JsonElement> e : extra.entrySet()) body.add(e.getKey(), e.getValue());
        }
        // Only "social/" paths pass full=true, so only they may replace friends, unread counts and
        // support replies. Other paths still update account, flags and ban state.
        boolean social = path.startsWith("social/");
        Http.IO.execute(() -> {
            try {
                JsonObject res = Http.post(base + "/" + path, body);
                class_310.method_1551().execute(() -> {
                    // Support responses are not social state.
                    if (!path.startsWith("support/")) applyState(res, social);
                    // ok runs after applyState, so the callback already sees the updated state.
                    if (ok != null) ok.accept(res);
                });
            } catch (Http.ApiException e) {
                // The relay wants a sync first: run it right away and ask the
                // player to try again.
                if ("sync first".equals(e.error)) {
                    class_310.method_1551().execute(() -> {
                        nextSync = 0;
                        if (fail != null) fail.accept("Verbinde ... bitte gleich nochmal versuchen.");
                    });
                    return;
                }
                class_310.method_1551().execute(() -> {
                    fail(e);
                    if (fail != null) fail.accept(message(e));
                });
            }
        });
    }

    /** Send a voice transcript text to the relay; {@code ok} gets its answer. */
    public static void transcript(String text, Consumer<JsonObject> ok, Consumer<Http.ApiException> err) {
        Session ses = session();
        if (!canLogin() || ses == null) {
            if (err != null) err.accept(new Http.ApiException(0, "not connected", null));
            return;
        }
        String base = ses.relay();
        JsonObject body = authBody();
        body.addProperty("text", text);
        Http.IO.execute(() -> {
            try {
                JsonObject res = Http.post(base + "/social/voice/transcript", body);
                class_310.method_1551().execute(() -> {
                    if (ok != null) ok.accept(res);
                });
            } catch (Http.ApiException e) {
                class_310.method_1551().execute(() -> {
                    // Only a ban updates the global state here; other errors just go to err.
                    if ("banned".equals(e.error)) fail(e);
                    if (err != null) err.accept(e);
                });
            } catch (RuntimeException e) {
                class_310.method_1551().execute(() -> {
                    // Any other failure is reported as code 0 "network".
                    if (err != null) err.accept(new Http.ApiException(0, "network", null));
                });
            }
        });
    }

    /** Send a text plus its context ({@code where}) to the relay's game-text endpoint. */
    public static void gameText(String text, String where, Consumer<JsonObject> ok, Consumer<Http.ApiException> err) {
        Session ses = session();
        if (!canLogin() || ses == null) {
            if (err != null) err.accept(new Http.ApiException(0, "not connected", null));
            return;
        }
        String base = ses.relay();
        JsonObject body = authBody();
        body.addProperty("text", text);
        body.addProperty("where", where);
        Http.IO.execute(() -> {
            try {
                JsonObject res = Http.post(base + "/social/game/text", body);
                class_310.method_1551().execute(() -> {
                    if (ok != null) ok.accept(res);
                });
            } catch (Http.ApiException e) {
                class_310.method_1551().execute(() -> {
                    if ("banned".equals(e.error)) fail(e);
                    if (err != null) err.accept(e);
                });
            } catch (RuntimeException e) {
                class_310.method_1551().execute(() -> {
                    if (err != null) err.accept(new Http.ApiException(0, "network", null));
                });
            }
        });
    }

    /** Generic identity-authed POST to {@code relay + path}. Unlike {@link
     * #call} it applies no state and passes the raw exception on failure. */
    public static void playerPost(String path, JsonObject extra, Consumer<JsonObject> ok, Consumer<Http.ApiException> err) {
        Session ses = session();
        if (!canLogin() || ses == null) {
            if (err != null) err.accept(new Http.ApiException(0, "not connected", null));
            return;
        }
        String base = ses.relay();
        JsonObject body = authBody();
        // extra is used without a null check, so callers pass an empty object, not null.
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) body.add(e.getKey(), e.getValue());
        Http.IO.execute(() -> {
            try {
                // The path is appended without a slash, so it must start with "/", unlike call().
                JsonObject res = Http.post(base + path, body);
                class_310.method_1551().execute(() -> {
                    if (ok != null) ok.accept(res);
                });
            } catch (Http.ApiException e) {
                class_310.method_1551().execute(() -> {
                    if (err != null) err.accept(e);
                });
            } catch (RuntimeException e) {
                class_310.method_1551().execute(() -> {
                    if (err != null) err.accept(new Http.ApiException(0, "network", null));
                });
            }
        });
    }

    /** Equip one item (null = remove) on a cosmetic slot; on failure the account is re-fetched. */
    public static void equip(String slot, String item, Consumer<String> fail) {
        JsonObject o = new JsonObject();
        o.addProperty("slot", slot);
        if (item == null) o.add("item", com.google.gson.JsonNull.INSTANCE);
        else o.addProperty("item", item);
        // Optimistic local apply: the loadout shows the click right away; the
        // call and account refresh confirm it.
        Account a = account;
        if (a != null) {
            // A blank account gives defaults. Coins, products, beta, the creator fields and play
            // data are not copied and stay at those defaults until the next account refresh
            // replaces this copy.
            Account copy = Account.fromJson(new JsonObject());
            copy.uuid = a.uuid; copy.name = a.name; copy.plus = a.plus; copy.plusUntil = a.plusUntil;
            copy.plusLifetime = a.plusLifetime; copy.role = a.role; copy.roleTag = a.roleTag; copy.iconChoice = a.iconChoice; copy.creatorFanLogo = a.creatorFanLogo;
            copy.iconOptions = a.iconOptions; copy.useCreatorIcon = a.useCreatorIcon;
            copy.refName = a.refName; copy.refCode = a.refCode; copy.refStatus = a.refStatus; copy.refLogo = a.refLogo; copy.creatorLogo = a.creatorLogo;
            // items, iconOptions, nametag and outfits are shared with the previous account, not
            // copied. Only equipped is a fresh map, so editing it leaves the old account
            // unchanged.
            copy.items = a.items;
            copy.equipped = new LinkedHashMap<>(a.equipped);
            if (item == null) copy.equipped.remove(slot); else copy.equipped.put(slot, item);
            copy.nametag = a.nametag; copy.outfits = a.outfits;
            account = copy; revision++;
        }
        call("account/equip", o, null, err -> {
            // On failure the real state is fetched again, replacing the optimistic copy.
            // "account/" is not a social path, so friend data is left alone.
            call("account/me", null, null, null);
            if (fail != null) fail.accept(err);
        });
    }

    /** Equip many slots in one call (outfit load). */
    public static void equipMany(Map<String, String> want, Consumer<String> fail) {
        JsonObject eq = new JsonObject();
        for (Map.Entry<String, String> e : want.entrySet()) {
            // A null item is sent as JSON null, which unequips that slot.
            if (e.getValue() == null) eq.add(e.getKey(), com.google.gson.JsonNull.INSTANCE);
            else eq.addProperty(e.getKey(), e.getValue());
        }
        JsonObject o = new JsonObject();
        o.add("equipped", eq);
        // Optimistic local apply (same as equip()); only owned items are shown.
        Account a = account;
        if (a != null) {
            Account copy = Account.fromJson(new JsonObject());
            copy.uuid = a.uuid; copy.name = a.name; copy.plus = a.plus; copy.plusUntil = a.plusUntil;
            copy.plusLifetime = a.plusLifetime; copy.role = a.role; copy.roleTag = a.roleTag; copy.iconChoice = a.iconChoice; copy.creatorFanLogo = a.creatorFanLogo;
            copy.iconOptions = a.iconOptions; copy.useCreatorIcon = a.useCreatorIcon;
            copy.refName = a.refName; copy.refCode = a.refCode; copy.refStatus = a.refStatus; copy.refLogo = a.refLogo; copy.creatorLogo = a.creatorLogo;
            copy.items = a.items;
            copy.equipped = new LinkedHashMap<>(a.equipped);
            for (Map.Entry<String, String> e : want.entrySet()) {
                if (e.getValue() == null) copy.equipped.remove(e.getKey());
                else if (a.items.contains(e.getValue())) copy.equipped.put(e.getKey(), e.getValue());
            }
            copy.nametag = a.nametag; copy.outfits = a.outfits;
            account = copy; revision++;
        }
        call("account/equip_many", o, null, err -> {
            call("account/me", null, null, null);
            if (fail != null) fail.accept(err);
        });
    }

    /** Save/clear the loadout at {@code index} on the server (null = clear). */
    public static void saveOutfit(int index, Map<String, String> outfit, Consumer<String> fail) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        // JSON null clears the outfit at this index.
        if (outfit == null) o.add("outfit", com.google.gson.JsonNull.INSTANCE);
        else {
            JsonObject m = new JsonObject();
            for (Map.Entry<String, String> e : outfit.entrySet()) m.addProperty(e.getKey(), e.getValue());
            o.add("outfit", m);
        }
        call("account/outfit_save", o, null, fail);
    }

    /** Save the nametag style. */
    public static void saveNametag(NametagStyle n, Consumer<JsonObject> ok, Consumer<String> fail) {
        call("account/nametag", n.toJson(), ok, fail);
    }

    /** The player's own Team-Tag toggle. */
    public static void setRoleTag(boolean show) {
        JsonObject o = new JsonObject();
        o.addProperty("show", show);
        call("account/role_tag", o, null, err -> toast(de.soltazo.vexoclient.gui.VexoToasts.Kind.ERROR, "Team-Tag", err));
    }

    /** Redeem a code. */
    public static void redeem(String code, Consumer<JsonObject> ok, Consumer<String> fail) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        call("account/redeem", o, ok, fail);
    }

    // ---- derived views ------------------------------------------------------

    public static boolean isFriendName(String name) {
        for (Friend f : friends) {
            // Names are matched case-insensitively.
            if (f.name != null && f.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public static int onlineFriends() {
        int n = 0;
        for (Friend f : friends) {
            if (f.online) n++;
        }
        return n;
    }

    /** Map an {@link Http.ApiException} to a friendly sentence (no HTTP noise). */
    public static String message(Http.ApiException e) {
        return switch (e.error) {
            case "offline" -> "VexoClient-Server nicht erreichbar.";
            case "player not found" -> "Spieler nicht gefunden (er muss den VexoClient einmal gestartet haben).";
            case "that is you" -> "Das bist du selbst.";
            case "not a creator" -> "Du bist kein Creator.";
            case "already in party" -> "Schon in der Party.";
            case "party full" -> "Die Party ist voll (höchstens 8).";
            case "invite expired" -> "Die Einladung ist abgelaufen.";
            case "no party" -> "Du bist in keiner Party.";
            case "not party leader" -> "Das darf nur der Party-Leiter.";
            case "not in party" -> "Nicht in der Party.";
            case "not friends" -> "Ihr seid nicht befreundet.";
            case "bad server" -> "Ungültige Server-Adresse.";
            case "already friends" -> "Ihr seid schon befreundet.";
            case "too many friends" -> "Du hast zu viele Freunde.";
            case "no such request" -> "Diese Anfrage gibt es nicht mehr.";
            case "name missing" -> "Name fehlt.";
            case "invalid code" -> "Ungültiger Code.";
            case "code expired" -> "Dieser Code ist abgelaufen.";
            case "code already redeemed" -> "Du hast diesen Code schon eingelöst.";
            case "code used up" -> "Dieser Code wurde schon zu oft eingelöst.";
            case "item locked" -> "Dieses Item ist noch gesperrt.";
            case "wrong slot", "bad slot" -> "Dieses Item passt hier nicht.";
            case "plus required" -> "Dafür brauchst du Vexo+.";
            case "bad style" -> "Unbekannter Stil.";
            case "slow down" -> "Zu schnell, kurz warten.";
            // Support tickets
            case "too many tickets" -> "Du hast in der letzten Stunde schon mehrere Anfragen geschickt - bitte warte etwas.";
            case "text too short" -> "Bitte schreib ein paar Worte mehr.";
            case "ticket closed" -> "Diese Anfrage ist schon geschlossen.";
            case "ticket not found" -> "Diese Anfrage gibt es nicht mehr.";
            case "banned" -> "Dein Account ist gesperrt" + (Http.str(e.body, "reason", "").isEmpty() ? "." : ": " + Http.str(e.body, "reason", ""));
            case "uuid belongs to another client" -> "Dieser Account ist an einen anderen Launcher gebunden.";
            case "bad token" -> "Ungültige Anmeldung, starte das Spiel über den Launcher neu.";
            case "not enough coins" -> "Nicht genug Coins.";
            case "already owned" -> "Das hast du schon.";
            case "offer not available" -> "Dieses Angebot gibt es gerade nicht.";
            case "price changed" -> "Der Preis hat sich geändert - bitte nochmal ansehen.";
            case "invalid creator code" -> "Diesen Creator-Code gibt es nicht.";
            case "creator code paused" -> "Dieser Creator-Code ist pausiert.";
            case "creator code revoked" -> "Dieser Creator-Code wurde widerrufen.";
            case "creator code expired" -> "Dieser Creator-Code ist abgelaufen.";
            case "creator code used up" -> "Dieser Creator-Code kann nicht mehr eingelöst werden.";
            case "own creator code" -> "Den eigenen Code kannst du nicht eingeben.";
            case "creator already set" -> "Du unterstützt schon einen Creator.";
            case "verified account required" -> "Dafür brauchst du einen Microsoft-Account.";
            case "account too new" -> "Dein Konto ist noch zu neu.";
            case "too many attempts" -> "Zu viele Versuche - bitte später nochmal.";
            case "icon not available" -> "Dieses Icon ist für dich nicht verfügbar.";
            default -> "Fehler: " + e.error;
        };
    }

    static JsonArray array(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String s : ids) a.add(s);
        return a;
    }
}
