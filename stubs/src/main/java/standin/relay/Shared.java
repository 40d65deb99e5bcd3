// Stand-in for the mod maker's relay server (not available here): things players share through
// it - building together on a schematic, map chunks, the online schematic gallery, screenshots
// and replays - kept in the state file (RelayState). Uploaded files other than shared schematics
// are not kept, only their name, size and time.
package standin.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.Set;

import standin.relay.RelayServer.Fail;
import standin.relay.RelayServer.Req;

import static standin.relay.RelayState.arr;
import static standin.relay.RelayState.bool;
import static standin.relay.RelayState.contains;
import static standin.relay.RelayState.dbl;
import static standin.relay.RelayState.lng;
import static standin.relay.RelayState.now;
import static standin.relay.RelayState.obj;
import static standin.relay.RelayState.reply;
import static standin.relay.RelayState.str;

final class Shared {
    private static final Set<String> BUILD_EXT = Set.of(".litematic", ".schem", ".schematic", ".nbt");
    private static final Set<String> GALLERY_EXT = Set.of(".litematic", ".schem", ".nbt");
    private static final Set<String> VIS = Set.of("link", "friends", "public", "private");
    private static final int BUILD_MAX = 8, BUILDS_PER_OWNER = 3, GALLERY_MAX = 20;

    private Shared() {
    }

    private static byte[] file(Req r, long max) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(r.str("file", ""));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "bad file");
        }
        if (data.length == 0) throw new Fail(400, "bad file");
        if (data.length > max) throw new Fail(413, "too large");
        return data;
    }

    // ---- building together --------------------------------------------------------------------
    // builds{id:{id,name,owner,ext,file,file_rev,rev,placement,edit_by,members{uuid:{done,total,
    // from,to}},invited[]}}

    private static JsonObject build(Req r) {
        JsonElement b = r.st().obj("builds").get(r.str("id", ""));
        if (b == null || !b.isJsonObject()) throw new Fail(404, "session not found");
        return b.getAsJsonObject();
    }

    private static JsonObject member(Req r) {
        JsonObject b = build(r);
        if (!obj(b, "members").has(r.st().me())) throw new Fail(403, "not a member");
        return b;
    }

    private static JsonObject session(RelayState st, JsonObject b, boolean withFile) {
        JsonObject s = new JsonObject();
        for (String k : new String[] {"id", "name", "owner", "edit_by"}) s.addProperty(k, str(b, k, ""));
        s.addProperty("file_rev", lng(b, "file_rev", 1));
        s.addProperty("rev", lng(b, "rev", 1));
        if (b.has("placement")) s.add("placement", b.get("placement").deepCopy());
        JsonArray members = new JsonArray();
        for (Map.Entry<String, JsonElement> e : obj(b, "members").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject(), o = new JsonObject();
            JsonObject f = st.friend(e.getKey(), 0);
            o.addProperty("uuid", e.getKey());
            o.addProperty("name", str(f, "name", "?"));
            o.addProperty("owner", e.getKey().equals(str(b, "owner", "")));
            o.addProperty("online", bool(f, "online", false));
            for (String k : new String[] {"done", "total"}) o.addProperty(k, lng(m, k, 0));
            for (String k : new String[] {"from", "to"}) o.addProperty(k, lng(m, k, -1));
            members.add(o);
        }
        s.add("members", members);
        if (withFile) {
            s.addProperty("ext", str(b, "ext", ""));
            s.addProperty("file", str(b, "file", ""));
        }
        return reply("session", s);
    }

    /** Creates a session with me as owner, or replaces the plan of my existing one. */
    static Object share(Req r) {
        RelayState st = r.st();
        String ext = r.str("ext", "");
        if (!BUILD_EXT.contains(ext)) throw new Fail(400, "bad file type");
        file(r, 1_500_000);
        JsonObject b;
        if (r.body().has("id")) {
            b = build(r);
            if (!st.me().equals(str(b, "owner", ""))) throw new Fail(403, "not a member");
            b.addProperty("file_rev", lng(b, "file_rev", 1) + 1);
        } else {
            int own = 0;
            for (Map.Entry<String, JsonElement> e : st.obj("builds").entrySet())
                if (st.me().equals(str(e.getValue().getAsJsonObject(), "owner", ""))) own++;
            if (own >= BUILDS_PER_OWNER) throw new Fail(429, "too many sessions");
            b = new JsonObject();
            String id = Social.randomId("b", 10);
            b.addProperty("id", id);
            b.addProperty("owner", st.me());
            b.addProperty("file_rev", 1);
            b.addProperty("t", now());
            obj(obj(b, "members"), st.me());
            st.obj("builds").add(id, b);
        }
        b.addProperty("name", r.str("name", "Bauplan"));
        b.addProperty("ext", ext);
        b.addProperty("file", r.str("file", ""));
        if (r.body().has("placement")) b.add("placement", r.body().get("placement"));
        b.addProperty("rev", lng(b, "rev", 0) + 1);
        st.dirty = true;
        return session(st, b, false);
    }

    /** Invites the party's other members or one friend; "sent" counts new invites. */
    static Object invite(Req r) {
        RelayState st = r.st();
        JsonObject b = member(r);
        String to = r.str("to", "");
        JsonArray who = new JsonArray();
        if (to.equals("party")) {
            JsonObject p = st.myParty();
            if (p == null) throw new Fail(409, "no party");
            who = arr(p, "members");
        } else if (st.isFriend(to)) who.add(to);
        else throw new Fail(403, "not friends");
        int sent = 0;
        JsonArray invited = arr(b, "invited");
        for (JsonElement w : who) {
            String u = w.getAsString();
            if (obj(b, "members").has(u) || contains(invited, u)) continue;
            if (obj(b, "members").size() + invited.size() >= BUILD_MAX) throw new Fail(409, "session full");
            invited.add(u);
            sent++;
        }
        st.dirty = true;
        JsonObject o = new JsonObject();
        o.addProperty("sent", sent);
        return o;
    }

    /** Joins a session I am invited to (or already in) and hands out plan and placement. */
    static Object get(Req r) {
        RelayState st = r.st();
        JsonObject b = build(r);
        if (!obj(b, "members").has(st.me())) {
            if (!contains(arr(b, "invited"), st.me())) throw new Fail(403, "not invited");
            RelayState.remove(arr(b, "invited"), st.me());
            obj(obj(b, "members"), st.me());
            st.dirty = true;
        }
        return session(st, b, true);
    }

    /** Leaves a session; the owner leaving ends it. */
    static Object leave(Req r) {
        RelayState st = r.st();
        JsonObject b = member(r);
        obj(b, "members").remove(st.me());
        if (st.me().equals(str(b, "owner", "")) || obj(b, "members").isEmpty()) st.obj("builds").remove(str(b, "id", ""));
        st.dirty = true;
        return new JsonObject();
    }

    static Object areas(Req r) {
        RelayState st = r.st();
        JsonObject b = member(r);
        JsonObject members = obj(b, "members");
        for (Map.Entry<String, JsonElement> e : obj(r.body(), "areas").entrySet()) {
            if (!members.has(e.getKey()) || !e.getValue().isJsonArray() || e.getValue().getAsJsonArray().size() < 2) continue;
            JsonObject m = obj(members, e.getKey());
            m.add("from", e.getValue().getAsJsonArray().get(0));
            m.add("to", e.getValue().getAsJsonArray().get(1));
        }
        b.addProperty("rev", lng(b, "rev", 0) + 1);
        st.dirty = true;
        return session(st, b, false);
    }

    static Object invites(Req r) {
        RelayState st = r.st();
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : st.obj("builds").entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject();
            if (!contains(arr(b, "invited"), st.me())) continue;
            JsonObject i = new JsonObject();
            i.addProperty("id", e.getKey());
            i.addProperty("from_name", st.name(str(b, "owner", "")));
            i.addProperty("name", str(b, "name", ""));
            i.addProperty("t", lng(b, "t", now()));
            out.add(i);
        }
        return reply("invites", out);
    }

    /** Takes a new placement (remembering who moved it) and my progress; answers the session. */
    static Object sync(Req r) {
        RelayState st = r.st();
        JsonObject b = member(r);
        JsonElement pl = r.body().get("placement");
        if (pl != null && pl.isJsonObject()) {
            b.add("placement", pl);
            b.addProperty("edit_by", st.name(st.me()));
            b.addProperty("rev", lng(b, "rev", 0) + 1);
        }
        JsonElement pr = r.body().get("progress");
        if (pr != null && pr.isJsonObject()) {
            JsonObject m = obj(obj(b, "members"), st.me());
            m.addProperty("done", lng(pr.getAsJsonObject(), "done", 0));
            m.addProperty("total", lng(pr.getAsJsonObject(), "total", 0));
        }
        st.dirty = true;
        return session(st, b, false);
    }

    // ---- map sharing --------------------------------------------------------------------------
    // map{"world|dim":{"cx,cz":{by,t,data}}}; a region is 32 x 32 chunks.

    static Object mapPush(Req r) {
        RelayState st = r.st();
        JsonObject chunks = obj(st.obj("map"), r.str("w", "") + "|" + r.str("d", ""));
        for (JsonElement e : arr(r.body(), "chunks")) {
            JsonArray c = e.getAsJsonArray();
            if (c.size() < 3) continue;
            JsonObject o = new JsonObject();
            o.addProperty("by", st.me());
            o.addProperty("t", now());
            o.add("data", c.get(2));
            chunks.add(c.get(0).getAsInt() + "," + c.get(1).getAsInt(), o);
        }
        st.dirty = true;
        return new JsonObject();
    }

    /** Chunks of the asked regions that friends pushed after the "since" time of each region. */
    static Object mapPull(Req r) {
        RelayState st = r.st();
        JsonObject chunks = obj(st.obj("map"), r.str("w", "") + "|" + r.str("d", ""));
        JsonObject since = obj(r.body(), "since");
        JsonObject regions = new JsonObject();
        for (JsonElement e : arr(r.body(), "regions")) {
            int rx = e.getAsJsonArray().get(0).getAsInt(), rz = e.getAsJsonArray().get(1).getAsInt();
            String key = rx + "," + rz;
            double after = dbl(since, key, 0);
            JsonObject c = new JsonObject();
            long t = 0;
            for (Map.Entry<String, JsonElement> ce : chunks.entrySet()) {
                String[] xz = ce.getKey().split(",");
                JsonObject ch = ce.getValue().getAsJsonObject();
                if (Integer.parseInt(xz[0]) >> 5 != rx || Integer.parseInt(xz[1]) >> 5 != rz) continue;
                if (!st.isFriend(str(ch, "by", "")) || lng(ch, "t", 0) <= after) continue;
                c.add(ce.getKey(), ch.get("data"));
                t = Math.max(t, lng(ch, "t", 0));
            }
            if (c.isEmpty()) continue;
            JsonObject reg = new JsonObject();
            reg.addProperty("t", t);
            reg.add("c", c);
            regions.add(key, reg);
        }
        JsonObject o = new JsonObject();
        o.addProperty("friends", st.obj("friends").size());
        o.add("regions", regions);
        return o;
    }

    // ---- gallery, screenshots, replays --------------------------------------------------------

    /** A schematic for the web gallery (kept by name: name, ext, size). */
    static Object galleryUpload(Req r) {
        RelayState st = r.st();
        String ext = r.str("ext", ""), name = r.str("name", "");
        if (!GALLERY_EXT.contains(ext) || name.isBlank()) throw new Fail(400, "bad file type");
        byte[] data = file(r, 3 * 1024 * 1024);
        JsonObject gallery = st.obj("gallery");
        if (!gallery.has(name) && gallery.size() >= GALLERY_MAX) throw new Fail(409, "limit");
        JsonObject g = new JsonObject();
        String id = gallery.has(name) ? str(gallery.getAsJsonObject(name), "id", "") : Social.randomId("g", 10);
        g.addProperty("id", id);
        g.addProperty("ext", ext);
        g.addProperty("size", data.length);
        g.addProperty("t", now());
        gallery.add(name, g);
        st.dirty = true;
        JsonObject o = new JsonObject();
        o.addProperty("path", "/gallery/" + id);
        o.addProperty("login", "");
        return o;
    }

    static Object galleryProgress(Req r) {
        RelayState st = r.st();
        JsonElement g = st.obj("gallery").get(r.str("name", ""));
        if (g == null) throw new Fail(404, "not found");
        JsonObject p = new JsonObject();
        p.add("size", r.body().get("size"));
        p.addProperty("done", lng(r.body(), "done", 0));
        p.addProperty("total", lng(r.body(), "total", 0));
        p.addProperty("t", now());
        g.getAsJsonObject().add("progress", p);
        st.dirty = true;
        return new JsonObject();
    }

    /** A screenshot (kept as title, visibility, size); stored bytes are capped by media_limit. */
    static Object mediaUpload(Req r) {
        RelayState st = r.st();
        String vis = r.str("vis", "");
        if (!VIS.contains(vis)) throw new Fail(400, "bad vis");
        byte[] data = file(r, 8 * 1024 * 1024);
        long used = 0;
        JsonArray media = st.arr("media");
        for (JsonElement m : media) used += lng(m.getAsJsonObject(), "size", 0);
        if (used + data.length > lng(st.root, "media_limit", 50L * 1024 * 1024)) throw new Fail(409, "limit");
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(media.size() + 1));
        m.addProperty("key", Social.randomId("", 12).toLowerCase());
        m.addProperty("title", r.str("title", ""));
        m.addProperty("vis", vis);
        m.addProperty("size", data.length);
        m.addProperty("t", now());
        media.add(m);
        st.dirty = true;
        JsonObject item = new JsonObject();
        item.add("id", m.get("id"));
        item.add("key", m.get("key"));
        return reply("item", item);
    }

    static Object replayUpload(Req r) {
        RelayState st = r.st();
        JsonElement data = r.body().get("data");
        if (data == null || !data.isJsonObject()) throw new Fail(400, "bad replay");
        String id = Social.randomId("r", 10);
        JsonObject x = new JsonObject();
        x.addProperty("name", r.str("name", ""));
        x.addProperty("size", data.toString().length());
        x.addProperty("t", now());
        st.obj("replays").add(id, x);
        st.dirty = true;
        JsonObject o = st.stateReply();
        o.addProperty("url", "/replay/" + id);
        return o;
    }
}
