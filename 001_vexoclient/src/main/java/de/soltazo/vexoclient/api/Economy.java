/*
 * Mirrors server-side play time, shop, wallet and creator state into static fields that the rest
 * of the client reads. tick is meant to be called often: it records local activity from movement,
 * turning or an open screen, and at most once per HEARTBEAT_MS it sends a heartbeat carrying an
 * active flag and the enabled module ids. The loaders build a new list or object from each
 * response and swap it in whole, then run their done callback on both success and failure. buy and
 * assignCreator report through ok/fail callbacks, and buy re-fetches the shop afterwards.
 */
package de.soltazo.vexoclient.api;

import static de.soltazo.vexoclient.api.Http.bool;
import static de.soltazo.vexoclient.api.Http.lng;
import static de.soltazo.vexoclient.api.Http.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Play-time heartbeat, shop, wallet and creator calls; the client only mirrors
 *  the state the server returns. */
public final class Economy {
    /**
     * Minimum gap between heartbeats: 60000 ms, one minute.
     */
    private static final long HEARTBEAT_MS = 60000L;
    /**
     * The player counts as active if the last recorded activity was less than 300000 ms (five
     * minutes) ago.
     */
    private static final long ACTIVE_MS = 300000L;

    /**
     * Built only by loadShop: contents holds the display name of every content entry, while
     * itemIds holds only the ids of entries whose type is "item".
     */
    public record Offer(String id, String name, String desc, String category,
                        long priceCoins, long priceEurCents, boolean once,
                        boolean owned, double creatorPct, String creatorName, List<String> contents,
                        List<String> itemIds) {}
    public record Tx(String id, long amount, String kindName, String reason, long t, long balance) {}

    /**
     * Each loader assigns a freshly built list instead of mutating this one, so a reader holding
     * the old reference keeps a consistent snapshot, and volatile makes the new reference visible
     * across threads.
     */
    public static volatile List<Offer> offers = List.of();
    public static volatile List<Tx> wallet = List.of();
    /**
     * Taken from the "payment" flag of shop/list; stays false until a shop load returns it set.
     */
    public static volatile boolean payment = false;

    private Economy() {}

    // ---- play time drip -------------------------------------------------------

    private static long nextBeat, lastActive;
    /**
     * Last position and yaw recorded as activity; nextBeat starts at 0, so the first eligible tick
     * sends a heartbeat at once.
     */
    private static double lx, lz; private static float lyaw;

    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        long now = System.currentTimeMillis();
        LocalPlayer p = mc.player;
        // The reference point moves only when a threshold is crossed, so slow drift accumulates:
        // five 0.02-block steps add up to 0.10, which exceeds 0.05 and counts as activity.
        if (Math.abs(p.getX() - lx) > 0.05 || Math.abs(p.getZ() - lz) > 0.05
                || Math.abs(p.getYRot() - lyaw) > 0.5f || mc.gui.screen() != null) {
            lastActive = now; lx = p.getX(); lz = p.getZ(); lyaw = p.getYRot();
        }
        // nextBeat advances only after this gate passes, so while logged out the check repeats
        // every tick instead of waiting a minute.
        if (now < nextBeat || !VexoApi.canLogin() || VexoApi.account == null) return;
        // Scheduled before the response arrives, so a failed call still waits the full interval
        // before the next try.
        nextBeat = now + HEARTBEAT_MS;
        JsonObject body = new JsonObject();
        body.addProperty("in_game", true);
        // Example: last activity at 0 ms sends true at 299999 ms and false at 300000 ms.
        body.addProperty("active", now - lastActive < ACTIVE_MS);
        JsonArray mods = new JsonArray();
        for (var m : de.soltazo.vexoclient.module.ModuleManager.MODULES)
            if (m.enabled && !m.planned) mods.add(m.id);
        body.add("modules", mods);
        VexoApi.call("play/heartbeat", body, res -> {
            VexoApi.Account a = VexoApi.account;
            if (a != null) {
                a.applyPlay(res.getAsJsonObject("play"));
                // Keeps the current coin count when the response has no balance.
                a.coins = res.has("balance") ? res.get("balance").getAsLong() : a.coins;
            }
            // Each reward entry becomes an INFO toast such as "+50 Coins" with the reward's name.
            JsonElement got = res.get("rewards");
            if (got != null && got.isJsonArray()) {
                // reward drops -> toasts
                for (JsonElement e : got.getAsJsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    de.soltazo.vexoclient.gui.VexoToasts.push(
                            de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
                            "+" + r.get("coins").getAsLong() + " Coins", r.get("name").getAsString());
                }
            }
            VexoApi.revision++;
        }, null);
    }

    // ---- shop -----------------------------------------------------------------

    public static void loadShop(Runnable done) {
        VexoApi.call("shop/list", null, res -> {
            List<Offer> out = new ArrayList<>();
            for (JsonElement e : res.getAsJsonArray("offers")) {
                JsonObject o = e.getAsJsonObject();
                List<String> contents = new ArrayList<>();
                List<String> itemIds = new ArrayList<>();
                JsonArray c = o.getAsJsonArray("contents");
                if (c != null) for (JsonElement x : c) {
                    // Entries without a name are shown as "?".
                    contents.add(str(x.getAsJsonObject(), "name", "?"));
                    if ("item".equals(str(x.getAsJsonObject(), "type", "")))
                        itemIds.add(str(x.getAsJsonObject(), "id", ""));
                }
                out.add(new Offer(str(o, "id", ""), str(o, "name", ""), str(o, "desc", ""),
                        str(o, "category", ""), lng(o, "price_coins", 0), lng(o, "price_eur_cents", 0),
                        bool(o, "once", false), bool(o, "owned", false),
                        o.has("creator_pct") && !o.get("creator_pct").isJsonNull() ? o.get("creator_pct").getAsDouble() : 0,
                        str(o, "creator_name", ""), contents, itemIds));
            }
            offers = out;
            payment = bool(res, "payment", false);
            VexoApi.Account a = VexoApi.account;
            // Keeps the current coins when the response has no balance.
            if (a != null) a.coins = lng(res, "balance", a.coins);
            // The failure handler below also runs done, so callers can rely on it firing once
            // either way.
            if (done != null) done.run();
        }, msg -> { if (done != null) done.run(); });
    }

    /** Buys one offer, sending a fresh idempotency key and the expected price. */
    public static void buy(Offer o, java.util.function.Consumer<String> ok,
                           java.util.function.Consumer<String> fail) {
        JsonObject body = new JsonObject();
        body.addProperty("offer", o.id());
        // A new UUID is generated on every call of buy; this method does not retry with the same
        // key.
        body.addProperty("idem", java.util.UUID.randomUUID().toString());
        body.addProperty("expect_price", o.priceCoins());
        VexoApi.call("shop/buy", body, res -> {
            VexoApi.Account a = VexoApi.account;
            if (a != null) a.coins = lng(res, "balance", a.coins);
            // The shop reload runs without waiting, so ok fires before the refreshed offers
            // arrive.
            loadShop(null);
            ok.accept(o.name());
        }, fail);
    }

    // ---- wallet ---------------------------------------------------------------

    public static void loadWallet(Runnable done) {
        VexoApi.call("wallet/list", null, res -> {
            List<Tx> out = new ArrayList<>();
            for (JsonElement e : res.getAsJsonArray("tx")) {
                JsonObject t = e.getAsJsonObject();
                out.add(new Tx(str(t, "id", ""), lng(t, "amount", 0), str(t, "kind_name", ""),
                        str(t, "reason", ""), lng(t, "t", 0), lng(t, "balance", 0)));
            }
            wallet = out;
            if (done != null) done.run();
        }, msg -> { if (done != null) done.run(); });
    }

    // ---- creator ---------------------------------------------------------------

    public static void unassignCreator(Runnable ok, java.util.function.Consumer<String> fail) {
        // Sends an empty object as the body, where the loaders pass null.
        VexoApi.call("creator/unassign", new JsonObject(), res -> ok.run(), fail);
    }

    public static void setIcon(String choice, Runnable ok, java.util.function.Consumer<String> fail) {
        JsonObject body = new JsonObject();
        body.addProperty("choice", choice);
        VexoApi.call("creator/icon", body, res -> ok.run(), fail);
    }

    public static void setFanLogo(boolean on, Runnable ok, java.util.function.Consumer<String> fail) {
        JsonObject body = new JsonObject();
        body.addProperty("on", on);
        VexoApi.call("creator/fan_logo", body, res -> ok.run(), fail);
    }

    public static void assignCreator(String code, java.util.function.Consumer<String> ok,
                                     java.util.function.Consumer<String> fail) {
        JsonObject body = new JsonObject();
        // The code is normalised before sending: " ab12 " becomes "AB12".
        body.addProperty("code", code.trim().toUpperCase(java.util.Locale.ROOT));
        VexoApi.call("creator/assign", body, res -> {
            String name = str(res.getAsJsonObject("creator"), "name", "");
            StringBuilder rw = new StringBuilder();
            JsonElement arr = res.get("rewards");
            // Joins reward names with ", ", e.g. "Hat, Cape"; the toast appears only if the joined
            // text is non-empty.
            if (arr != null && arr.isJsonArray())
                for (JsonElement e : arr.getAsJsonArray())
                    rw.append(rw.length() == 0 ? "" : ", ").append(str(e.getAsJsonObject(), "name", ""));
            if (rw.length() > 0)
                de.soltazo.vexoclient.gui.VexoToasts.push(
                        de.soltazo.vexoclient.gui.VexoToasts.Kind.PLUS,
                        "Creator-Belohnung", rw + " freigeschaltet - unter Kosmetik anlegen.");
            // ok receives the creator name, or "" when the response has none.
            ok.accept(name);
        }, fail);
    }

    /**
     * Raw creator/dashboard response, null until the first successful load.
     */
    public static volatile JsonObject dashboard;

    public static void loadDashboard(Runnable done) {
        VexoApi.call("creator/dashboard", null, res -> {
            dashboard = res;
            if (done != null) done.run();
        }, msg -> { if (done != null) done.run(); });
    }
}
