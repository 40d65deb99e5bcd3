// Stand-in for the mod maker's relay server (not available here): the own account (cosmetics,
// nametag, redeem codes), play time, shop and wallet, creator codes, support tickets, voice and
// world-share info, Twitch link, and the open lookups (cosmetics, descriptions, server rules,
// files), answered from the state file (RelayState). Nothing bought is ever granted: purchases
// and redeem codes are refused, and voice chat and world sharing are answered as disabled.
package standin.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import standin.relay.RelayServer.Fail;
import standin.relay.RelayServer.Req;

import static standin.relay.RelayState.arr;
import static standin.relay.RelayState.bool;
import static standin.relay.RelayState.contains;
import static standin.relay.RelayState.lng;
import static standin.relay.RelayState.now;
import static standin.relay.RelayState.obj;
import static standin.relay.RelayState.reply;
import static standin.relay.RelayState.str;

final class Account {
    private Account() {
    }

    static Object me(Req r) {
        return r.st().stateReply();
    }

    // ---- cosmetics and nametag ----------------------------------------------------------------

    /** Only owned items (account.items) can be equipped; null takes the slot off. */
    private static void equipOne(RelayState st, String slot, JsonElement item, boolean apply) {
        if (slot.isEmpty()) throw new Fail(400, "bad slot");
        JsonObject eq = obj(st.account(), "equipped");
        if (item == null || item.isJsonNull()) {
            if (apply) eq.remove(slot);
            return;
        }
        if (!contains(arr(st.account(), "items"), item.getAsString())) throw new Fail(403, "item locked");
        if (apply) eq.add(slot, item);
    }

    static Object equip(Req r) {
        RelayState st = r.st();
        equipOne(st, r.str("slot", ""), r.body().get("item"), true);
        st.changed();
        return st.stateReply();
    }

    static Object equipMany(Req r) {
        RelayState st = r.st();
        JsonObject want = obj(r.body(), "equipped");
        for (Map.Entry<String, JsonElement> e : want.entrySet()) equipOne(st, e.getKey(), e.getValue(), false);
        for (Map.Entry<String, JsonElement> e : want.entrySet()) equipOne(st, e.getKey(), e.getValue(), true);
        st.changed();
        return st.stateReply();
    }

    static Object outfitSave(Req r) {
        RelayState st = r.st();
        long i = lng(r.body(), "index", -1);
        if (i < 0 || i > 2) throw new Fail(400, "bad slot");
        JsonArray outfits = arr(st.account(), "outfits");
        while (outfits.size() < 3) outfits.add(new JsonObject());
        JsonElement o = r.body().get("outfit");
        outfits.set((int) i, o != null && o.isJsonObject() ? o : new JsonObject());
        st.changed();
        return st.stateReply();
    }

    /** The nametag style is a Vexo+ feature. */
    static Object nametag(Req r) {
        RelayState st = r.st();
        if (!st.plus()) throw new Fail(403, "plus required");
        JsonObject n = r.body().deepCopy();
        n.remove("uuid");
        n.remove("token");
        st.account().add("nametag", n);
        st.changed();
        return st.stateReply();
    }

    static Object roleTag(Req r) {
        RelayState st = r.st();
        st.account().addProperty("role_tag", bool(r.body(), "show", true));
        st.changed();
        return st.stateReply();
    }

    /** No code is valid here. */
    static Object redeem(Req r) {
        throw new Fail(400, "invalid code");
    }

    // ---- play time, shop, wallet --------------------------------------------------------------

    /** Counts active play time; no coins are ever credited. */
    static Object heartbeat(Req r) {
        RelayState st = r.st();
        JsonObject play = obj(st.account(), "play");
        if (bool(r.body(), "in_game", false) && bool(r.body(), "active", false)) {
            play.addProperty("today_s", lng(play, "today_s", 0) + 60);
        }
        st.root.add("heartbeat", r.body().get("modules"));
        st.dirty = true;
        JsonObject o = st.stateReply();
        o.add("play", play.deepCopy());
        o.addProperty("balance", st.coins());
        o.add("rewards", new JsonArray());
        return o;
    }

    private static boolean owned(RelayState st, JsonObject offer) {
        int items = 0;
        for (JsonElement c : arr(offer, "contents")) {
            JsonObject x = c.getAsJsonObject();
            if (!"item".equals(str(x, "type", ""))) continue;
            if (!contains(arr(st.account(), "items"), str(x, "id", ""))) return false;
            items++;
        }
        return items > 0;
    }

    static Object shopList(Req r) {
        RelayState st = r.st();
        JsonArray offers = new JsonArray();
        for (JsonElement e : st.arr("offers")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("owned", owned(st, o));
            offers.add(o);
        }
        JsonObject o = st.stateReply();
        o.add("offers", offers);
        o.addProperty("payment", false);
        o.addProperty("balance", st.coins());
        return o;
    }

    /** Every purchase is refused; the checks only pick which refusal the mod shows. */
    static Object shopBuy(Req r) {
        RelayState st = r.st();
        JsonObject offer = null;
        for (JsonElement e : st.arr("offers")) {
            if (r.str("offer", "").equals(str(e.getAsJsonObject(), "id", ""))) offer = e.getAsJsonObject();
        }
        if (offer == null) throw new Fail(404, "offer not available");
        long price = lng(offer, "price_coins", 0);
        if (price != lng(r.body(), "expect_price", -1)) throw new Fail(409, "price changed");
        if (bool(offer, "once", false) && owned(st, offer)) throw new Fail(409, "already owned");
        if (st.coins() < price) throw new Fail(409, "not enough coins");
        throw new Fail(403, "offer not available");
    }

    static Object walletList(Req r) {
        JsonObject o = r.st().stateReply();
        o.add("tx", r.st().arr("wallet").deepCopy());
        return o;
    }

    // ---- creator codes ------------------------------------------------------------------------
    // creator_codes{CODE:{name,status,logo}}; account.creator{code,status,...} makes me a creator.

    private static JsonObject creator(RelayState st) {
        JsonObject c = obj(st.account(), "creator");
        if (str(c, "code", "").isEmpty() || !"active".equals(str(c, "status", ""))) throw new Fail(403, "not a creator");
        return c;
    }

    static Object creatorUnassign(Req r) {
        RelayState st = r.st();
        st.account().remove("creator_ref");
        st.changed();
        return st.stateReply();
    }

    static Object creatorIcon(Req r) {
        RelayState st = r.st();
        String choice = r.str("choice", "");
        boolean known = false;
        for (JsonElement e : arr(st.account(), "icon_options")) known |= choice.equals(str(e.getAsJsonObject(), "id", ""));
        if (!known) throw new Fail(403, "icon not available");
        st.account().addProperty("icon_choice", choice);
        st.changed();
        return st.stateReply();
    }

    static Object creatorFanLogo(Req r) {
        RelayState st = r.st();
        creator(st).addProperty("fan_logo", bool(r.body(), "on", true));
        st.changed();
        return st.stateReply();
    }

    /** Supports a creator; no creator rewards are handed out here. */
    static Object creatorAssign(Req r) {
        RelayState st = r.st();
        String code = r.str("code", "").trim().toUpperCase(Locale.ROOT);
        JsonElement ce = st.obj("creator_codes").get(code);
        if (ce == null) throw new Fail(404, "invalid creator code");
        JsonObject c = ce.getAsJsonObject();
        String status = str(c, "status", "active");
        if (!status.equals("active")) throw new Fail(409, "creator code " + status); // paused, revoked, expired, used up
        if (code.equals(str(obj(st.account(), "creator"), "code", ""))) throw new Fail(409, "own creator code");
        if (st.account().has("creator_ref")) throw new Fail(409, "creator already set");
        JsonObject ref = new JsonObject();
        ref.addProperty("name", str(c, "name", ""));
        ref.addProperty("code", code);
        ref.addProperty("status", status);
        ref.addProperty("logo", str(c, "logo", ""));
        st.account().add("creator_ref", ref);
        st.changed();
        JsonObject o = st.stateReply();
        JsonObject cr = new JsonObject();
        cr.addProperty("name", str(c, "name", ""));
        o.add("creator", cr);
        o.add("rewards", new JsonArray());
        return o;
    }

    /** Nothing is ever bought here, so a creator has no earnings or purchases. */
    static Object creatorDashboard(Req r) {
        RelayState st = r.st();
        creator(st);
        JsonObject o = st.stateReply();
        JsonObject sums = new JsonObject();
        sums.addProperty("pending", 0);
        sums.addProperty("available", 0);
        sums.addProperty("cancelled", 0);
        o.add("sums", sums);
        o.addProperty("redemptions", 0);
        o.add("purchases", new JsonArray());
        o.addProperty("status_hint", "");
        return o;
    }

    // ---- support tickets ----------------------------------------------------------------------
    // tickets[{id,kind,subject,status,unread_user,t,meta,messages[{from,by,text,t}]}]

    private static JsonObject ticket(Req r) {
        for (JsonElement e : r.st().arr("tickets")) {
            if (lng(e.getAsJsonObject(), "id", 0) == lng(r.body(), "id", -1)) return e.getAsJsonObject();
        }
        throw new Fail(404, "ticket not found");
    }

    private static JsonObject line(RelayState st, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("from", "user");
        m.addProperty("by", st.name(st.me()));
        m.addProperty("text", text);
        m.addProperty("t", now());
        return m;
    }

    static Object supportList(Req r) {
        return reply("tickets", r.st().arr("tickets").deepCopy());
    }

    static Object supportRead(Req r) {
        ticket(r).addProperty("unread_user", 0);
        r.st().changed();
        return new JsonObject();
    }

    static Object supportReply(Req r) {
        JsonObject t = ticket(r);
        String text = r.str("text", "").trim();
        if ("closed".equals(str(t, "status", ""))) throw new Fail(409, "ticket closed");
        if (text.length() < 2) throw new Fail(400, "text too short");
        arr(t, "messages").add(line(r.st(), text));
        r.st().changed();
        return reply("ticket", t.deepCopy());
    }

    /** A new ticket; at most three an hour. */
    static Object supportNew(Req r) {
        RelayState st = r.st();
        String text = r.str("text", "").trim();
        if (text.length() < 5) throw new Fail(400, "text too short");
        long id = 0, recent = 0;
        for (JsonElement e : st.arr("tickets")) {
            id = Math.max(id, lng(e.getAsJsonObject(), "id", 0));
            if (lng(e.getAsJsonObject(), "t", 0) > now() - 3600) recent++;
        }
        if (recent >= 3) throw new Fail(429, "too many tickets");
        JsonObject t = new JsonObject();
        t.addProperty("id", id + 1);
        t.addProperty("kind", "bug".equals(r.str("kind", "")) ? "bug" : "support");
        t.addProperty("subject", r.str("subject", ""));
        t.addProperty("status", "open");
        t.addProperty("unread_user", 0);
        t.addProperty("t", now());
        t.add("meta", obj(r.body(), "meta"));
        arr(t, "messages").add(line(st, text));
        st.arr("tickets").add(t);
        st.changed();
        return reply("ticket", t.deepCopy());
    }

    // ---- voice, tunnel, module catalog, Twitch ------------------------------------------------

    /** community/voice/info and community/tunnel/info: there is no voice or tunnel server here. */
    static Object disabled(Req r) {
        JsonObject o = r.st().stateReply();
        o.addProperty("enabled", false);
        o.addProperty("host", "");
        o.addProperty("port", 0);
        return o;
    }

    /** The module catalog is taken from team accounts only (account.role set). */
    static Object catalog(Req r) {
        RelayState st = r.st();
        if (str(st.account(), "role", "").isEmpty()) throw new Fail(403, "team only");
        st.root.add("catalog", r.body().get("modules"));
        st.dirty = true;
        return new JsonObject();
    }

    private static JsonObject twitchReply(RelayState st) {
        JsonObject t = obj(st.account(), "twitch");
        JsonObject v = new JsonObject();
        v.addProperty("linked", bool(t, "linked", false));
        v.addProperty("login", str(t, "login", ""));
        v.addProperty("show_name", bool(t, "show_name", true));
        v.addProperty("live_tag", bool(t, "live_tag", true));
        return reply("twitch", v);
    }

    static Object twitchMe(Req r) {
        return twitchReply(r.st());
    }

    static Object twitchSettings(Req r) {
        RelayState st = r.st();
        JsonObject t = obj(st.account(), "twitch");
        t.addProperty("show_name", bool(r.body(), "show_name", true));
        t.addProperty("live_tag", bool(r.body(), "live_tag", true));
        st.dirty = true;
        return twitchReply(st);
    }

    /** Linking needs the access token checked with Twitch, which is not reachable here. */
    static Object twitchLink(Req r) {
        throw new Fail(503, "twitch unavailable");
    }

    static Object twitchUnlink(Req r) {
        RelayState st = r.st();
        JsonObject t = obj(st.account(), "twitch");
        t.addProperty("linked", false);
        t.addProperty("login", "");
        st.dirty = true;
        return new JsonObject();
    }

    static Object twitchLive(Req r) {
        RelayState st = r.st();
        if (bool(r.body(), "live", false)) {
            JsonObject l = new JsonObject();
            l.addProperty("l", str(obj(st.account(), "twitch"), "login", ""));
            l.addProperty("v", lng(r.body(), "viewers", 0));
            st.account().add("live", l);
        } else st.account().remove("live");
        st.dirty = true;
        return new JsonObject();
    }

    /** Twitch is off unless the state file's twitch_config says otherwise. */
    static Object twitchConfig(Req r) {
        JsonObject c = r.st().obj("twitch_config").deepCopy();
        if (!c.has("enabled")) c.addProperty("enabled", false);
        if (!c.has("client_id")) c.addProperty("client_id", "");
        return c;
    }

    // ---- open lookups -------------------------------------------------------------------------

    static Object serverRules(Req r) {
        JsonElement e = r.st().obj("server_rules").get(r.query().getOrDefault("host", "").toLowerCase(Locale.ROOT));
        JsonObject s = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonObject o = new JsonObject();
        o.add("rules", obj(s, "rules").deepCopy());
        o.addProperty("name", str(s, "name", ""));
        return o;
    }

    /** The look of every known player (own account and players{}); Vexo+ only per testAccount. */
    static Object cosmetics(Req r) {
        RelayState st = r.st();
        JsonObject out = new JsonObject();
        for (String id : r.query().getOrDefault("uuids", "").split(",")) {
            JsonObject p = st.player(id);
            if (p == null) continue;
            JsonObject o = new JsonObject();
            o.add("equipped", obj(p, "equipped").deepCopy());
            o.addProperty("plus", id.equals(st.me()) && st.plus());
            o.add("nametag", p.has("nametag") ? p.get("nametag").deepCopy() : JsonNull.INSTANCE);
            o.addProperty("role", str(p, "role", ""));
            out.add(id, o);
        }
        return out;
    }

    /** The own profile text, shared code flag, icon flag and music title. */
    static Object descPost(Req r) {
        RelayState st = r.st();
        if (st.me().isEmpty() || !st.me().equals(r.str("uuid", ""))) throw new Fail(403, "bad token");
        JsonObject a = st.account();
        a.addProperty("desc", r.str("text", ""));
        a.addProperty("music", r.str("music", ""));
        a.addProperty("show_code", bool(r.body(), "show_code", false));
        a.addProperty("show_icon", bool(r.body(), "icon", false));
        st.dirty = true;
        return new JsonObject();
    }

    /** Descriptions under the uuid, plus _music, _live, _clan, _role, _icon and _cc maps. */
    static Object descGet(Req r) {
        RelayState st = r.st();
        JsonObject o = new JsonObject();
        String[] maps = {"_music", "_live", "_clan", "_role", "_icon", "_cc"};
        String[] keys = {"music", "live", "clan", "role", "icon", "cc"};
        for (String m : maps) o.add(m, new JsonObject());
        for (String id : r.query().getOrDefault("uuids", "").split(",")) {
            JsonObject p = st.player(id);
            if (p == null) continue;
            if (p.has("desc")) o.add(id, p.get("desc"));
            for (int i = 0; i < maps.length; i++) {
                JsonElement v = p.get(keys[i]);
                if (v != null && !v.isJsonNull()) o.getAsJsonObject(maps[i]).add(id, v.deepCopy());
            }
        }
        return o;
    }

    /** GET /files/...: files from the folder "files" beside the state file. */
    static Object file(Req r) throws Exception {
        Path dir = r.st().file.toAbsolutePath().resolveSibling("files").normalize();
        Path f = dir.resolve(r.path().substring("files/".length())).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) throw new Fail(404, "not found");
        return Files.readAllBytes(f);
    }
}
