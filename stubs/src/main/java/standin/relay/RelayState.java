// Stand-in for the mod maker's relay server (not available here): the relay's data, kept in one
// JSON state file that is loaded at start and written back after every change. Layout (every key
// optional; see README "Relay stand-in"):
//   token                 session token the mod must send ("" = the first authenticated call sets
//                         account.uuid and token)
//   account{}             own account: uuid, name, role, role_tag, beta, items[], equipped{},
//                         nametag{}, outfits[], creator{}, creator_ref{}, use_creator_icon,
//                         icon_choice, icon_options[], play{}, plus other players' fields below
//   players{uuid:{}}      other players: name, online, status, server, seen, role, clan, desc,
//                         music, live{l,v}, icon, cc, equipped{}, nametag{}, emote{}, custom_emote{},
//                         pos{server,x,y,z,dim,yaw,t,ping[x,y,z,t]} (t: epoch s)
//   friends/incoming/outgoing {uuid: since (epoch s)}
//   parties{id:{id,leader,members[],invited[],chat[],warp{}}}, messages[{from,to,text,t,read}],
//   notices[{id,kind,...}], notice_ack, waypoints[], world_invites[], builds{}, tickets[],
//   offers[], wallet[], products{}, products_rev, creator_codes{CODE:{name,status,logo,owner}},
//   server_rules{host:{name,rules{}}}, censor_words[], features{}, maint{}, maint_exempt,
//   ban{reason,until}, twitch{}, twitch_config{}, map{}, gallery{}, media[], replays{},
//   profiles{}, reports[], catalog[], rev
// Coins and Vexo+ in the file are ignored: the account always shows 0 coins and no Vexo+, unless a
// test sets them for its own run with RelayServer.testAccount.
package standin.relay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

final class RelayState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    final Path file;
    final JsonObject root;
    /** Something changed that only needs writing (positions, uploads); see also changed(). */
    boolean dirty;
    private boolean bumped;
    /** A social/sync was seen since start (answered as "known" in the live poll). */
    boolean known;
    boolean stopped;
    /** Coins and Vexo+ for a test's own run; null = none (0 coins, no Vexo+). */
    Long testCoins;
    Boolean testPlus;

    private RelayState(Path file, JsonObject root) {
        this.file = file;
        this.root = root;
    }

    static RelayState load(Path file) throws IOException {
        JsonObject root = Files.isRegularFile(file)
            ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject()
            : new JsonObject();
        RelayState st = new RelayState(file, root);
        st.obj("account");
        return st;
    }

    /** Something the mod sees in the state reply or live poll changed: a new revision (once per
     *  request) and a write. */
    void changed() {
        if (!bumped) root.addProperty("rev", rev() + 1);
        bumped = true;
        dirty = true;
    }

    /** After each request: writes the file when something changed and wakes waiting live polls. */
    void save() throws IOException {
        bumped = false;
        if (!dirty) return;
        dirty = false;
        Path dir = file.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        notifyAll();
    }

    long rev() {
        return lng(root, "rev", 0);
    }

    // ---- JSON helpers -------------------------------------------------------------------------

    /** The object at key, created when missing. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    JsonObject obj(String key) {
        return obj(root, key);
    }

    JsonArray arr(String key) {
        return arr(root, key);
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    static long lng(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static double dbl(JsonObject o, String key, double def) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : def;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** An answer of one field. */
    static JsonObject reply(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---- people -------------------------------------------------------------------------------

    JsonObject account() {
        return obj("account");
    }

    String me() {
        return str(account(), "uuid", "");
    }

    /** The player object for a uuid (own account included), null when unknown. */
    JsonObject player(String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        if (uuid.equals(me())) return account();
        JsonElement e = obj("players").get(uuid);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    String name(String uuid) {
        return str(player(uuid), "name", "?");
    }

    boolean isFriend(String uuid) {
        return obj("friends").has(uuid);
    }

    /** Friend view {uuid,name,online,status,seen,plus,at,server}; at = since of the relation. */
    JsonObject friend(String uuid, long at) {
        JsonObject p = player(uuid);
        JsonObject f = new JsonObject();
        f.addProperty("uuid", uuid);
        f.addProperty("name", str(p, "name", "?"));
        boolean online = uuid.equals(me()) || bool(p, "online", false);
        f.addProperty("online", online);
        f.addProperty("status", str(p, "status", online ? "online" : "offline"));
        f.addProperty("seen", lng(p, "seen", 0));
        f.addProperty("plus", uuid.equals(me()) && plus());
        f.addProperty("at", at);
        f.addProperty("server", str(p, "server", ""));
        return f;
    }

    private JsonArray friends(String key) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : obj(key).entrySet()) out.add(friend(e.getKey(), e.getValue().getAsLong()));
        return out;
    }

    // ---- party --------------------------------------------------------------------------------

    /** The party whose members include me, or null. */
    JsonObject myParty() {
        for (Map.Entry<String, JsonElement> e : obj("parties").entrySet()) {
            if (e.getValue().isJsonObject() && contains(arr(e.getValue().getAsJsonObject(), "members"), me()))
                return e.getValue().getAsJsonObject();
        }
        return null;
    }

    static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(s)) return true;
        return false;
    }

    static void remove(JsonArray a, String s) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().equals(s)) a.remove(i);
    }

    private JsonObject partyView(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id", ""));
        o.addProperty("leader", str(p, "leader", ""));
        o.addProperty("lead", me().equals(str(p, "leader", "")));
        JsonArray members = new JsonArray();
        for (JsonElement m : arr(p, "members")) members.add(friend(m.getAsString(), 0));
        o.add("members", members);
        JsonArray invited = new JsonArray();
        for (JsonElement m : arr(p, "invited")) invited.add(friend(m.getAsString(), 0));
        o.add("invited", invited);
        o.add("chat", arr(p, "chat").deepCopy());
        return o;
    }

    // ---- account ------------------------------------------------------------------------------

    long coins() {
        return testCoins == null ? 0 : testCoins;
    }

    boolean plus() {
        return testPlus != null && testPlus;
    }

    /** The account as the mod reads it: coins and Vexo+ from the test values only, products
     *  allowed only where the account meets their access level. */
    JsonObject accountView() {
        JsonObject a = account().deepCopy();
        a.addProperty("coins", coins());
        a.addProperty("plus", plus());
        a.addProperty("plus_until", 0);
        a.addProperty("plus_lifetime", false);
        JsonObject prods = new JsonObject();
        for (Map.Entry<String, JsonElement> e : obj("products").entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject p = e.getValue().getAsJsonObject().deepCopy();
            boolean active = "active".equals(str(p, "status", "active"));
            String access = str(p, "access", "code");
            boolean allowed = active && open(access);
            p.addProperty("allowed", allowed);
            p.addProperty("lock", allowed ? "" : active ? access : "inactive");
            JsonObject feats = new JsonObject();
            for (Map.Entry<String, JsonElement> f : obj(p, "feature_access").entrySet()) {
                JsonObject fo = new JsonObject();
                boolean ok = open(f.getValue().getAsString());
                fo.addProperty("allowed", ok);
                fo.addProperty("lock", ok ? "" : f.getValue().getAsString());
                feats.add(f.getKey(), fo);
            }
            p.add("features", feats);
            prods.add(e.getKey(), p);
        }
        a.add("products", prods);
        a.addProperty("products_rev", lng(root, "products_rev", 0));
        return a;
    }

    /** Whether the account meets an access level; "code" and anything unknown never do. */
    private boolean open(String level) {
        return switch (level) {
            case "free" -> true;
            case "plus" -> plus();
            case "beta" -> bool(account(), "beta", false);
            case "role" -> !str(account(), "role", "").isEmpty();
            default -> false;
        };
    }

    // ---- state reply --------------------------------------------------------------------------

    JsonObject ban() {
        JsonElement b = root.get("ban");
        if (b == null || !b.isJsonObject()) return null;
        long until = lng(b.getAsJsonObject(), "until", 0);
        return until != 0 && until <= now() ? null : b.getAsJsonObject();
    }

    JsonArray openNotices() {
        long ack = lng(root, "notice_ack", 0);
        JsonArray out = new JsonArray();
        for (JsonElement n : arr("notices")) if (n.isJsonObject() && lng(n.getAsJsonObject(), "id", 0) > ack) out.add(n);
        return out;
    }

    int supportUnread() {
        int n = 0;
        for (JsonElement t : arr("tickets")) if (t.isJsonObject() && lng(t.getAsJsonObject(), "unread_user", 0) > 0) n++;
        return n;
    }

    JsonObject unread() {
        JsonObject u = new JsonObject();
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!me().equals(str(m, "to", "")) || bool(m, "read", false)) continue;
            String from = str(m, "from", "");
            u.addProperty(from, lng(u, from, 0) + 1);
        }
        return u;
    }

    /** The state the mod applies after each call: account, friends, requests, party, unread. */
    JsonObject stateReply() {
        JsonObject o = new JsonObject();
        o.addProperty("rev", rev());
        o.add("features", obj("features").deepCopy());
        o.add("notices", openNotices());
        o.add("account", accountView());
        o.addProperty("support_unread", supportUnread());
        o.add("friends", friends("friends"));
        o.add("incoming", friends("incoming"));
        o.add("outgoing", friends("outgoing"));
        JsonObject p = myParty();
        if (p != null) o.add("party", partyView(p));
        JsonArray invites = new JsonArray();
        for (Map.Entry<String, JsonElement> e : obj("parties").entrySet()) {
            JsonObject q = e.getValue().getAsJsonObject();
            if (!contains(arr(q, "invited"), me())) continue;
            JsonObject i = new JsonObject();
            i.addProperty("party", e.getKey());
            i.addProperty("from_name", name(str(q, "leader", "")));
            i.addProperty("size", arr(q, "members").size());
            invites.add(i);
        }
        o.add("party_invites", invites);
        o.add("unread", unread());
        return o;
    }
}
