/*
 * Sends the server a catalog of every module, its cards and each card's settings, once per
 * session, with ids normalized by fid and key. tick throttles attempts to one per two minutes,
 * waits for a logged-in account with a non-empty role, builds the body on the calling thread and
 * posts it on Http.IO. sent turns true after a successful post or a "team only" error, which ends
 * all further attempts.
 */
package de.soltazo.vexoclient.api;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.SubFeature;
import de.soltazo.vexoclient.settings.Setting;

/**
 * Modul-Katalog: meldet dem Server, welche Module, Einzelfeatures und
 * Settings es gibt (jeweils id + Name).
 */
public final class ModCatalog {
	private static boolean sent;
	private static long nextTry;

	private ModCatalog() {}

	/** Settings-Schluessel: "s." + bereinigte id, max. 40 Zeichen. */
	public static String key(Setting<?> s) {
		String id = s.id.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_.]", "_");
		String k = "s." + id;
		// Example: id "HUD.Scale X" becomes "s.hud.scale_x"; the 40-character cut counts the
		// prefix, so at most 38 characters of the id remain.
		return k.length() > 40 ? k.substring(0, 40) : k;
	}

	private static String fid(String id) {
		String f = id.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_.]", "_");
		return f.length() > 40 ? f.substring(0, 40) : f;
	}

	/** Einmal je Session senden, sobald ein Konto mit Rolle eingeloggt ist. */
	public static void tick() {
		if (sent || System.currentTimeMillis() < nextTry) return;
		VexoApi.Account a = VexoApi.account;
		if (a == null || a.role == null || a.role.isEmpty() || !VexoApi.canLogin()) return;
		// nextTry is set before the request, so a failed post is retried no sooner than two
		// minutes later.
		nextTry = System.currentTimeMillis() + 120_000; // alle 2 min erneut, bis es geklappt hat

		JsonObject body = VexoApi.authBody();
		com.google.gson.JsonArray mods = new com.google.gson.JsonArray();
		for (de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
			JsonObject mo = new JsonObject();
			mo.addProperty("id", fid(m.id));
			mo.addProperty("name", m.name);
			mo.addProperty("cat", m.category == null ? "" : m.category.label);
			com.google.gson.JsonArray items = new com.google.gson.JsonArray();
			// items is flat: each card entry is followed by its settings, and each setting names
			// its card by label.
			for (SubFeature c : m.cards()) {
				JsonObject it = new JsonObject();
				it.addProperty("id", fid(c.id));
				it.addProperty("name", c.label);
				it.addProperty("kind", c.alwaysOn ? "card" : "feature");
				items.add(it);
				for (de.soltazo.vexoclient.settings.Setting<?> s : c.settings()) {
					JsonObject st = new JsonObject();
					st.addProperty("id", key(s));
					st.addProperty("name", s.label);
					st.addProperty("kind", "setting");
					st.addProperty("card", c.label);
					items.add(st);
				}
			}
			mo.add("items", items);
			mods.add(mo);
		}
		body.add("modules", mods);
		String base = Http.base(VexoApi.relay());
		Http.IO.execute(() -> {
			try {
				Http.post(base + "/products/catalog", body);
				sent = true;
			} catch (Http.ApiException e) {
				if ("team only".equals(e.error)) sent = true; // "team only" -> nicht erneut versuchen
				VexoClient.LOGGER.debug("Modul-Katalog nicht gesendet: {}", e.error);
			}
		});
	}
}
