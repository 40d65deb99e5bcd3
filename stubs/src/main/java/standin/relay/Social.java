// Stand-in for the mod maker's relay server (not available here): live poll, heartbeat sync,
// friends, messages, party, waypoint and world invites, text checks, shared profiles, reports,
// friend positions and emotes, answered from the state file (RelayState).
package standin.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import standin.relay.RelayServer.Fail;
import standin.relay.RelayServer.Req;

import static standin.relay.RelayState.arr;
import static standin.relay.RelayState.bool;
import static standin.relay.RelayState.contains;
import static standin.relay.RelayState.dbl;
import static standin.relay.RelayState.lng;
import static standin.relay.RelayState.now;
import static standin.relay.RelayState.reply;
import static standin.relay.RelayState.str;

final class Social {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final String SERVER = "[A-Za-z0-9._-]{1,80}(:\\d{1,5})?";
    private static final int MAX_FRIENDS = 200, PARTY_MAX = 8;

    private Social() {
    }

    static String randomId(String prefix, int chars) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < chars; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    private static String etag(RelayState st) {
        return st.rev() + "-" + st.coins() + "-" + st.plus();
    }

    // ---- live poll and heartbeat --------------------------------------------------------------

    /** live/wait holds the request up to "wait" seconds (at most 25) while the etag is unchanged;
     *  live/poll answers at once. */
    static Object live(Req r) throws Exception {
        RelayState st = r.st();
        st.save();
        long until = System.currentTimeMillis() + Math.min(25, Math.max(0, lng(r.body(), "wait", 0))) * 1000;
        String etag = r.str("etag", "");
        while (!st.stopped && etag.equals(etag(st)) && System.currentTimeMillis() < until) {
            st.wait(Math.max(1, until - System.currentTimeMillis()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("etag", etag(st));
        o.addProperty("next_ms", r.path().equals("live/wait") ? 0 : 3000);
        o.addProperty("known", st.known);
        JsonObject ban = st.ban();
        if (ban != null) o.add("banned", ban.deepCopy());
        JsonElement maint = st.root.get("maint");
        if (maint != null && maint.isJsonObject()) o.add("maint", maint.deepCopy());
        o.addProperty("maint_exempt", bool(st.root, "maint_exempt", false));
        o.add("notices", st.openNotices());
        o.addProperty("rev", st.rev());
        o.addProperty("plus", st.plus());
        o.addProperty("support_unread", st.supportUnread());
        long unread = 0;
        for (Map.Entry<String, JsonElement> e : st.unread().entrySet()) unread += e.getValue().getAsLong();
        o.addProperty("unread", unread);
        o.addProperty("coins", st.coins());
        o.addProperty("requests", st.obj("incoming").size());
        o.addProperty("prod", lng(st.root, "products_rev", 0));
        return o;
    }

    static Object ack(Req r) {
        RelayState st = r.st();
        long upto = lng(r.body(), "upto", 0);
        if (upto > lng(st.root, "notice_ack", 0)) {
            st.root.addProperty("notice_ack", upto);
            st.changed();
        }
        return new JsonObject();
    }

    /** The heartbeat: own name, status and server; answers the whole state. */
    static Object sync(Req r) {
        RelayState st = r.st();
        JsonObject a = st.account();
        String name = r.str("name", "").trim();
        if (!name.isEmpty() && !name.equals(str(a, "name", ""))) {
            a.addProperty("name", name);
            st.changed();
        }
        for (String k : new String[] {"status", "server"}) {
            if (!r.str(k, "").equals(str(a, k, ""))) {
                a.addProperty(k, r.str(k, ""));
                st.changed();
            }
        }
        a.addProperty("online", true);
        a.addProperty("seen", now());
        st.dirty = true;
        st.known = true;
        return st.stateReply();
    }

    // ---- friends and messages -----------------------------------------------------------------

    static Object request(Req r) {
        RelayState st = r.st();
        String name = r.str("name", "").trim();
        if (name.isEmpty()) throw new Fail(400, "name missing");
        if (name.equalsIgnoreCase(str(st.account(), "name", ""))) throw new Fail(400, "that is you");
        String uuid = null;
        for (Map.Entry<String, JsonElement> e : st.obj("players").entrySet()) {
            if (name.equalsIgnoreCase(str(e.getValue().getAsJsonObject(), "name", ""))) uuid = e.getKey();
        }
        if (uuid == null) throw new Fail(404, "player not found");
        if (st.isFriend(uuid)) throw new Fail(409, "already friends");
        if (st.obj("friends").size() >= MAX_FRIENDS) throw new Fail(409, "too many friends");
        // A request to someone who already asked me makes us friends.
        if (st.obj("incoming").remove(uuid) != null) st.obj("friends").addProperty(uuid, now());
        else st.obj("outgoing").addProperty(uuid, now());
        st.changed();
        return st.stateReply();
    }

    static Object respond(Req r) {
        RelayState st = r.st();
        String from = r.str("from", "");
        if (st.obj("incoming").remove(from) == null) throw new Fail(404, "no such request");
        if (bool(r.body(), "accept", false)) st.obj("friends").addProperty(from, now());
        st.changed();
        return st.stateReply();
    }

    /** Removes a friend, or withdraws an own request. */
    static Object remove(Req r) {
        RelayState st = r.st();
        String who = r.str("friend", "");
        if (st.obj("friends").remove(who) == null && st.obj("outgoing").remove(who) == null) throw new Fail(404, "not friends");
        st.changed();
        return st.stateReply();
    }

    static Object messages(Req r) {
        RelayState st = r.st();
        String with = r.str("with", ""), me = st.me();
        double since = dbl(r.body(), "since", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : st.arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            String from = str(m, "from", ""), to = str(m, "to", "");
            if (!(from.equals(me) && to.equals(with) || from.equals(with) && to.equals(me))) continue;
            if (from.equals(with) && !bool(m, "read", false)) {
                m.addProperty("read", true);
                st.changed();
            }
            if (dbl(m, "t", 0) <= since) continue;
            JsonObject x = new JsonObject();
            x.addProperty("from", from);
            x.addProperty("text", str(m, "text", ""));
            x.addProperty("t", dbl(m, "t", 0));
            out.add(x);
        }
        JsonObject o = st.stateReply();
        o.add("messages", out);
        return o;
    }

    static Object message(Req r) {
        RelayState st = r.st();
        String to = r.str("to", "");
        String text = r.str("text", "").trim();
        if (!st.isFriend(to)) throw new Fail(403, "not friends");
        if (text.isEmpty()) throw new Fail(400, "text too short");
        checkText(st, text);
        JsonObject m = new JsonObject();
        m.addProperty("from", st.me());
        m.addProperty("to", to);
        m.addProperty("text", text.length() > 500 ? text.substring(0, 500) : text);
        m.addProperty("t", System.currentTimeMillis() / 1000.0);
        m.addProperty("read", false);
        st.arr("messages").add(m);
        st.changed();
        return st.stateReply();
    }

    // ---- party --------------------------------------------------------------------------------

    private static JsonObject party(RelayState st) {
        JsonObject p = st.myParty();
        if (p == null) throw new Fail(409, "no party");
        return p;
    }

    private static void leaderOnly(RelayState st, JsonObject p) {
        if (!st.me().equals(str(p, "leader", ""))) throw new Fail(403, "not party leader");
    }

    /** Leaves a party: an empty party ends, a leaving leader hands over to the next member. */
    private static void leave(RelayState st, JsonObject p) {
        JsonArray members = arr(p, "members");
        RelayState.remove(members, st.me());
        if (members.isEmpty()) st.obj("parties").remove(str(p, "id", ""));
        else if (st.me().equals(str(p, "leader", ""))) p.add("leader", members.get(0));
        st.changed();
    }

    static Object partyInvite(Req r) {
        RelayState st = r.st();
        String to = r.str("to", "");
        if (!st.isFriend(to)) throw new Fail(403, "not friends");
        JsonObject p = st.myParty();
        if (p == null) {
            p = new JsonObject();
            String id = randomId("p", 10);
            p.addProperty("id", id);
            p.addProperty("leader", st.me());
            JsonArray members = new JsonArray();
            members.add(st.me());
            p.add("members", members);
            st.obj("parties").add(id, p);
        }
        if (contains(arr(p, "members"), to)) throw new Fail(409, "already in party");
        if (arr(p, "members").size() >= PARTY_MAX) throw new Fail(409, "party full");
        if (!contains(arr(p, "invited"), to)) arr(p, "invited").add(to);
        st.changed();
        return st.stateReply();
    }

    static Object partyJoin(Req r) {
        RelayState st = r.st();
        JsonElement q = st.obj("parties").get(r.str("party", ""));
        if (q == null || !contains(arr(q.getAsJsonObject(), "invited"), st.me())) throw new Fail(404, "invite expired");
        JsonObject p = q.getAsJsonObject();
        if (arr(p, "members").size() >= PARTY_MAX) throw new Fail(409, "party full");
        JsonObject old = st.myParty();
        if (old != null) leave(st, old);
        RelayState.remove(arr(p, "invited"), st.me());
        arr(p, "members").add(st.me());
        st.changed();
        return st.stateReply();
    }

    static Object partyDecline(Req r) {
        RelayState st = r.st();
        JsonElement q = st.obj("parties").get(r.str("party", ""));
        if (q != null && contains(arr(q.getAsJsonObject(), "invited"), st.me())) {
            RelayState.remove(arr(q.getAsJsonObject(), "invited"), st.me());
            st.changed();
        }
        return st.stateReply();
    }

    static Object partyLeave(Req r) {
        RelayState st = r.st();
        leave(st, party(st));
        return st.stateReply();
    }

    /** Kicks a member or takes back an invite. */
    static Object partyKick(Req r) {
        RelayState st = r.st();
        JsonObject p = party(st);
        leaderOnly(st, p);
        String who = r.str("who", "");
        if (who.equals(st.me())) throw new Fail(400, "that is you");
        if (contains(arr(p, "invited"), who)) RelayState.remove(arr(p, "invited"), who);
        else if (contains(arr(p, "members"), who)) RelayState.remove(arr(p, "members"), who);
        else throw new Fail(404, "not in party");
        st.changed();
        return st.stateReply();
    }

    static Object partyLead(Req r) {
        RelayState st = r.st();
        JsonObject p = party(st);
        leaderOnly(st, p);
        String who = r.str("who", "");
        if (!contains(arr(p, "members"), who)) throw new Fail(404, "not in party");
        p.addProperty("leader", who);
        st.changed();
        return st.stateReply();
    }

    static Object partyChat(Req r) {
        RelayState st = r.st();
        JsonObject p = party(st);
        String text = r.str("text", "").trim();
        if (text.isEmpty()) throw new Fail(400, "text too short");
        checkText(st, text);
        JsonObject line = new JsonObject();
        line.addProperty("from", st.me());
        line.addProperty("name", st.name(st.me()));
        line.addProperty("text", text);
        line.addProperty("t", now());
        JsonArray chat = arr(p, "chat");
        chat.add(line);
        while (chat.size() > 50) chat.remove(0);
        st.changed();
        return st.stateReply();
    }

    /** The leader calls the party to a server (kept in the party as "warp"). */
    static Object partyWarp(Req r) {
        RelayState st = r.st();
        JsonObject p = party(st);
        leaderOnly(st, p);
        String server = r.str("server", "");
        if (!server.matches(SERVER)) throw new Fail(400, "bad server");
        JsonObject w = new JsonObject();
        w.addProperty("server", server);
        w.addProperty("t", now());
        p.add("warp", w);
        st.dirty = true;
        return st.stateReply();
    }

    // ---- invites, waypoints, text -------------------------------------------------------------

    /** Invite a friend into the own shared world (kept in world_invites). */
    static Object worldInvite(Req r) {
        RelayState st = r.st();
        String to = r.str("to", ""), server = r.str("server", "");
        if (!st.isFriend(to)) throw new Fail(403, "not friends");
        if (!server.matches(SERVER)) throw new Fail(400, "bad server");
        JsonObject i = new JsonObject();
        i.addProperty("from", st.me());
        i.addProperty("to", to);
        i.addProperty("server", server);
        i.addProperty("t", now());
        st.arr("world_invites").add(i);
        st.dirty = true;
        return st.stateReply();
    }

    /** Share a waypoint with the party, the clan or one friend (kept in waypoints). */
    static Object waypointShare(Req r) {
        RelayState st = r.st();
        String to = r.str("to", "");
        JsonElement wp = r.body().get("wp");
        if (wp == null || !wp.isJsonObject()) throw new Fail(400, "bad waypoint");
        int sent;
        if (to.equals("party")) sent = arr(party(st), "members").size() - 1;
        else if (to.equals("clan")) {
            if (str(st.account(), "clan", "").isEmpty()) throw new Fail(403, "no clan");
            sent = 0;
        } else if (st.isFriend(to)) sent = 1;
        else throw new Fail(403, "not friends");
        JsonObject w = new JsonObject();
        w.addProperty("from", st.me());
        w.addProperty("to", to);
        w.add("wp", wp);
        w.addProperty("t", now());
        st.arr("waypoints").add(w);
        st.dirty = true;
        JsonObject o = st.stateReply();
        o.addProperty("sent", sent);
        return o;
    }

    /** A text is refused when it contains a word of censor_words. */
    private static void checkText(RelayState st, String text) {
        String low = text.toLowerCase(Locale.ROOT);
        for (JsonElement w : st.arr("censor_words")) {
            String word = w.getAsString();
            if (!word.isEmpty() && low.contains(word.toLowerCase(Locale.ROOT)))
                throw new Fail(400, "text not allowed").with("word", new JsonPrimitive(word));
        }
    }

    /** Chat, command and sign texts (and voice transcripts) checked against censor_words. */
    static Object gameText(Req r) {
        checkText(r.st(), r.str("text", ""));
        JsonObject o = new JsonObject();
        o.addProperty("checked", true);
        return o;
    }

    static Object censorWords(Req r) {
        return reply("words", r.st().arr("censor_words").deepCopy());
    }

    static Object profileShare(Req r) {
        RelayState st = r.st();
        String data = r.str("data", "");
        if (data.isEmpty()) throw new Fail(400, "data missing");
        String code = randomId("", 8);
        JsonObject p = new JsonObject();
        p.addProperty("name", r.str("name", ""));
        p.addProperty("data", data);
        p.addProperty("by", st.name(st.me()));
        p.addProperty("t", now());
        st.obj("profiles").add(code, p);
        st.dirty = true;
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    /** A shared profile, valid for 30 days. */
    static Object profileGet(Req r) {
        JsonElement p = r.st().obj("profiles").get(r.str("code", "").trim().toUpperCase(Locale.ROOT));
        if (p == null || lng(p.getAsJsonObject(), "t", 0) + 30 * 86400 < now()) throw new Fail(404, "not found");
        JsonObject o = new JsonObject();
        for (String k : new String[] {"data", "name", "by"}) o.addProperty(k, str(p.getAsJsonObject(), k, ""));
        return o;
    }

    /** A player report; one a minute. */
    static Object report(Req r) {
        RelayState st = r.st();
        JsonArray reports = st.arr("reports");
        if (!reports.isEmpty() && lng(reports.get(reports.size() - 1).getAsJsonObject(), "t", 0) > now() - 60)
            throw new Fail(429, "slow down");
        if (r.str("target", "").isEmpty()) throw new Fail(400, "name missing");
        JsonObject x = r.body().deepCopy();
        x.remove("uuid");
        x.remove("token");
        x.addProperty("t", now());
        reports.add(x);
        st.dirty = true;
        return new JsonObject();
    }

    // ---- positions and emotes -----------------------------------------------------------------

    /** Stores the own position (when shared) and answers the friends and party members in the
     *  state file that are on the same server. */
    static Object pos(Req r) {
        RelayState st = r.st();
        String server = r.str("server", "");
        JsonObject a = st.account();
        if (bool(r.body(), "share", false)) {
            JsonObject p = new JsonObject();
            p.addProperty("server", server);
            for (String k : new String[] {"x", "y", "z", "yaw"}) p.addProperty(k, dbl(r.body(), k, 0));
            p.addProperty("dim", r.str("dim", ""));
            p.addProperty("t", now());
            JsonElement ping = r.body().get("ping");
            if (ping != null && ping.isJsonArray()) {
                JsonArray pa = ping.getAsJsonArray().deepCopy();
                pa.add(now());
                p.add("ping", pa);
            }
            a.add("pos", p);
        } else a.remove("pos");
        st.dirty = true;
        JsonObject party = st.myParty();
        JsonArray players = new JsonArray();
        for (Map.Entry<String, JsonElement> e : st.obj("players").entrySet()) {
            JsonObject pl = e.getValue().getAsJsonObject();
            JsonElement pe = pl.get("pos");
            boolean inParty = party != null && contains(arr(party, "members"), e.getKey());
            if (pe == null || !pe.isJsonObject() || !(inParty || st.isFriend(e.getKey()))) continue;
            JsonObject p = pe.getAsJsonObject();
            if (!str(p, "server", "").equalsIgnoreCase(server)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getKey());
            o.addProperty("name", str(pl, "name", "?"));
            for (String k : new String[] {"x", "y", "z", "yaw"}) o.addProperty(k, dbl(p, k, 0));
            o.addProperty("dim", str(p, "dim", ""));
            o.addProperty("party", inParty);
            o.addProperty("age", lng(p, "t", 0) > 0 ? Math.max(0, now() - lng(p, "t", 0)) : 0);
            if (p.has("ping")) { // its 4th value: when it was set; answered as its age in seconds
                JsonArray pa = p.getAsJsonArray("ping").deepCopy();
                if (pa.size() > 3) pa.set(3, new JsonPrimitive(Math.max(0, now() - pa.get(3).getAsLong())));
                o.add("ping", pa);
            }
            players.add(o);
        }
        return reply("players", players);
    }

    /** Own emote start; a custom emote is kept for /emotes/custom under a hash ("c"). */
    static Object emote(Req r) {
        RelayState st = r.st();
        JsonObject e = new JsonObject();
        e.addProperty("e", lng(r.body(), "emote", 0));
        e.addProperty("speed", dbl(r.body(), "speed", 1));
        e.addProperty("age", dbl(r.body(), "age", 0));
        e.addProperty("t", System.currentTimeMillis());
        JsonElement custom = r.body().get("custom");
        if (custom != null && custom.isJsonObject()) {
            st.account().add("custom_emote", custom);
            e.addProperty("c", Integer.toHexString(custom.toString().hashCode()));
        }
        st.account().add("emote", e);
        st.dirty = true;
        return new JsonObject();
    }

    static Object emotes(Req r) {
        RelayState st = r.st();
        JsonObject out = new JsonObject();
        for (String id : r.query().getOrDefault("uuids", "").split(",")) {
            JsonObject p = st.player(id);
            JsonElement e = p == null ? null : p.get("emote");
            if (e == null || !e.isJsonObject() || lng(e.getAsJsonObject(), "e", 0) <= 0) continue;
            JsonObject em = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("e", lng(em, "e", 0));
            o.addProperty("speed", dbl(em, "speed", 1));
            o.addProperty("c", str(em, "c", ""));
            long t = lng(em, "t", 0);
            o.addProperty("age", dbl(em, "age", 0) + (t == 0 ? 0 : (System.currentTimeMillis() - t) / 1000.0));
            out.add(id, o);
        }
        return reply("emotes", out);
    }

    static Object customEmote(Req r) {
        JsonObject p = r.st().player(r.query().getOrDefault("uuid", ""));
        JsonElement e = p == null ? null : p.get("custom_emote");
        if (e == null || !e.isJsonObject()) throw new Fail(404, "not found");
        return reply("emote", e.deepCopy());
    }
}
