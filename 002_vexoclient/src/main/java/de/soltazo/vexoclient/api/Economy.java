/*
 * Client side of the coin economy: each method posts to a server route through VexoApi.call and,
 * on success, stores the parsed reply in one of the volatile statics (offers, wallet, dashboard,
 * payment) or updates the logged-in account's coins. Screens pass done or ok/fail callbacks to
 * learn when a request ends; the load methods run done on failure too. tick runs each client tick,
 * tracks player activity and at most once per minute sends a heartbeat whose reply updates play
 * data and balance and shows reward toasts.
 */
package de.soltazo.vexoclient.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shop, Wallet, Play-Coins, Creator-Dashboard. Heartbeats alle 60 s melden
 * dem Server Spielzeit, Aktivitaet und aktive Module; gutgeschriebene
 * Belohnungen kommen vom Server zurueck.
 */
public final class Economy {
	public record Offer(String id, String name, String desc, String category,
			long priceCoins, long priceEurCents, boolean once, boolean owned,
			double creatorPct, String creatorName, List<String> contents, List<String> itemIds) {}

	public record Tx(String id, long amount, String kindName, String reason, long t, long balance) {}

	public static volatile List<Offer> offers = List.of();
	public static volatile List<Tx> wallet = List.of();
	public static volatile JsonObject dashboard;
	public static volatile boolean payment;

	private static final long HEARTBEAT_MS = 60_000;
	private static final long ACTIVE_MS = 5 * 60_000;
	private static long nextBeat;
	private static long lastActive;
	private static double lx, lz;
	private static float lyaw;

	private Economy() {}

	/** Jeden Client-Tick: In-Game-Heartbeat + Aktivitaetserkennung + Belohnungs-Toasts. */
	public static void tick(net.minecraft.class_310 mc) {
		if (mc.field_1724 == null || mc.field_1687 == null) return;
		long now = System.currentTimeMillis();
		net.minecraft.class_746 p = mc.field_1724;
		// lastActive is refreshed when the player moves more than 0.05 in x or z, turns more than
		// 0.5 in yaw, or field_1755 is non-null.
		if (Math.abs(p.method_23317() - lx) > 0.05 || Math.abs(p.method_23321() - lz) > 0.05
				|| Math.abs(p.method_36454() - lyaw) > 0.5f || mc.field_1755 != null) {
			lastActive = now;
			// The reference point moves only when a threshold is crossed, so slow motion below
			// 0.05 per tick still adds up and eventually counts as activity.
			lx = p.method_23317(); lz = p.method_23321(); lyaw = p.method_36454();
		}
		if (now < nextBeat || !VexoApi.canLogin() || VexoApi.account == null) return;
		// nextBeat advances before the call and no error handler is given, so a failed heartbeat
		// still waits the full 60 s; since nextBeat starts at 0, the first beat goes out on the
		// first tick where login is possible.
		nextBeat = now + HEARTBEAT_MS;
		JsonObject body = new JsonObject();
		body.addProperty("in_game", true);
		// Example: with the last movement at 0 s, a heartbeat at 290 s reports active true and one
		// at 310 s reports false.
		body.addProperty("active", now - lastActive < ACTIVE_MS);
		JsonArray mods = new JsonArray();
		for (de.soltazo.vexoclient.module.Module m : de.soltazo.vexoclient.module.ModuleManager.MODULES)
			if (m.enabled && !m.planned) mods.add(m.id);
		body.add("modules", mods);
		VexoApi.call("play/heartbeat", body, res -> {
			VexoApi.Account a = VexoApi.account;
			if (a != null) {
				a.applyPlay(res.getAsJsonObject("play"));
				// The balance is replaced only if the reply carries it; otherwise the current
				// coins stay.
				a.coins = res.has("balance") ? res.get("balance").getAsLong() : a.coins;
			}
			com.google.gson.JsonElement got = res.get("rewards");
			if (got != null && got.isJsonArray())
				for (com.google.gson.JsonElement e : got.getAsJsonArray()) {
					JsonObject r = e.getAsJsonObject();
					de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
							"+" + r.get("coins").getAsLong() + " Coins", r.get("name").getAsString());
				}
			// revision is bumped after every heartbeat reply, with or without rewards.
			VexoApi.revision++;
		}, null);
	}

	public static void loadShop(Runnable done) {
		VexoApi.call("shop/list", null, res -> {
			List<Offer> out = new ArrayList<>();
			for (com.google.gson.JsonElement e : res.getAsJsonArray("offers")) {
				JsonObject o = e.getAsJsonObject();
				List<String> contents = new ArrayList<>();
				List<String> itemIds = new ArrayList<>();
				com.google.gson.JsonArray c = o.getAsJsonArray("contents");
				// contents keeps every entry's name, "?" when missing, while itemIds collects ids
				// only from entries whose type is item.
				if (c != null) for (com.google.gson.JsonElement x : c) {
					contents.add(Http.str(x.getAsJsonObject(), "name", "?"));
					if ("item".equals(Http.str(x.getAsJsonObject(), "type", ""))) itemIds.add(Http.str(x.getAsJsonObject(), "id", ""));
				}
				// creator_pct may be absent or JSON null; both cases become 0.
				out.add(new Offer(Http.str(o, "id", ""), Http.str(o, "name", ""), Http.str(o, "desc", ""),
						Http.str(o, "category", ""), Http.lng(o, "price_coins", 0), Http.lng(o, "price_eur_cents", 0),
						Http.bool(o, "once", false), Http.bool(o, "owned", false),
						o.has("creator_pct") && !o.get("creator_pct").isJsonNull() ? o.get("creator_pct").getAsDouble() : 0,
						Http.str(o, "creator_name", ""),
						contents, itemIds));
			}
			// The list is swapped in whole, so a reader of the volatile field sees either the
			// complete old list or the complete new one.
			offers = out;
			payment = Http.bool(res, "payment", false);
			VexoApi.Account a = VexoApi.account;
			if (a != null) a.coins = Http.lng(res, "balance", a.coins);
			if (done != null) done.run();
		}, msg -> { if (done != null) done.run(); });
	}

	public static void buy(Offer o, Consumer<String> ok, Consumer<String> fail) {
		JsonObject body = new JsonObject();
		body.addProperty("offer", o.id());
		// A fresh idem UUID is made on every buy call, and expect_price carries the coin price of
		// the offer the client holds.
		body.addProperty("idem", java.util.UUID.randomUUID().toString());
		body.addProperty("expect_price", o.priceCoins());
		VexoApi.call("shop/buy", body, res -> {
			VexoApi.Account a = VexoApi.account;
			if (a != null) a.coins = Http.lng(res, "balance", a.coins);
			// The shop is reloaded after a purchase so owned flags and the balance are refreshed;
			// ok then receives the offer name.
			loadShop(null);
			ok.accept(o.name());
		}, fail);
	}

	public static void loadWallet(Runnable done) {
		VexoApi.call("wallet/list", null, res -> {
			List<Tx> out = new ArrayList<>();
			for (com.google.gson.JsonElement e : res.getAsJsonArray("tx")) {
				JsonObject t = e.getAsJsonObject();
				out.add(new Tx(Http.str(t, "id", ""), Http.lng(t, "amount", 0), Http.str(t, "kind_name", ""),
						Http.str(t, "reason", ""), Http.lng(t, "t", 0), Http.lng(t, "balance", 0)));
			}
			wallet = out;
			if (done != null) done.run();
		}, msg -> { if (done != null) done.run(); });
	}

	public static void unassignCreator(Runnable ok, Consumer<String> fail) {
		VexoApi.call("creator/unassign", new JsonObject(), res -> ok.run(), fail);
	}

	public static void setIcon(String choice, Runnable ok, Consumer<String> fail) {
		JsonObject body = new JsonObject();
		body.addProperty("choice", choice);
		VexoApi.call("creator/icon", body, res -> ok.run(), fail);
	}

	/** Fan-Logo an- oder abschalten. */
	public static void setFanLogo(boolean on, Runnable ok, Consumer<String> fail) {
		JsonObject body = new JsonObject();
		body.addProperty("on", on);
		VexoApi.call("creator/fan_logo", body, res -> ok.run(), fail);
	}

	public static void assignCreator(String code, Consumer<String> ok, Consumer<String> fail) {
		JsonObject body = new JsonObject();
		// The code is trimmed and upper-cased before sending: " ab12 " goes out as AB12.
		body.addProperty("code", code.trim().toUpperCase(java.util.Locale.ROOT));
		VexoApi.call("creator/assign", body, res -> {
			String name = Http.str(res.getAsJsonObject("creator"), "name", "");
			// Freigeschaltete Creator-Belohnungen als Toast melden
			StringBuilder rw = new StringBuilder();
			com.google.gson.JsonElement arr = res.get("rewards");
			// Reward names are joined with ", ": Hat and Cape give "Hat, Cape"; the toast appears
			// only if the joined text is non-empty.
			if (arr != null && arr.isJsonArray())
				for (com.google.gson.JsonElement e : arr.getAsJsonArray())
					rw.append(rw.length() == 0 ? "" : ", ").append(Http.str(e.getAsJsonObject(), "name", ""));
			if (rw.length() > 0)
				de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.PLUS,
						"Creator-Belohnung", rw + " freigeschaltet - unter Kosmetik anlegen.");
			ok.accept(name);
		}, fail);
	}

	public static void loadDashboard(Runnable done) {
		VexoApi.call("creator/dashboard", null, res -> {
			// The reply object is stored as is, without parsing.
			dashboard = res;
			if (done != null) done.run();
		}, msg -> { if (done != null) done.run(); });
	}
}
