/*
 * Caches the feature rules for the current server, fetched from the relay and keyed by the host
 * that PrinterPermission.server reports. tick must run regularly: it resets state when the host
 * changes or goes away, and starts a background GET to /servers/rules at most every ten minutes.
 * That result replaces RULES and the partner name. get, denied and allowed read the map, with
 * missing features counting as NONE. warnOnce shows a single toast per host and feature, and
 * failed fetches are retried after about a minute.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.printer.PrinterPermission;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * Holt die Feature-Regeln (allow/deny) des aktuellen Servers vom Relay und haelt sie
 * zusammen mit dem Partnernamen bereit.
 */
public final class ServerRules {

    public enum Rule { NONE, ALLOW, DENY }

    /**
     * Filled by the Http.IO worker and read on the client thread.
     */
    private static final Map<String, Rule> RULES = new ConcurrentHashMap<>();
    private static volatile String host = "";
    private static volatile String partner = "";
    /**
     * A value of 0 means a fetch is due at once.
     */
    private static volatile long fetchedAt;
    private static volatile boolean fetching;
    /**
     * Keys are "host|feature"; the set is never cleared, so a warning is not repeated on returning
     * to the same host.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private ServerRules() {}

    public static Rule get(String feature) {
        return RULES.getOrDefault(feature, Rule.NONE);
    }

    /** Feature auf diesem Server explizit verboten. */
    public static boolean denied(String feature) {
        return get(feature) == Rule.DENY;
    }

    /** Feature auf diesem Server explizit erlaubt. */
    public static boolean allowed(String feature) {
        return get(feature) == Rule.ALLOW;
    }

    public static String partnerName() {
        return partner;
    }

    /** Einmal pro Server und Feature EINEN Hinweis zeigen, statt laufend zu stoeren. */
    public static void warnOnce(String feature, String label) {
        if (WARNED.add(host + "|" + feature))
            VexoToasts.push(
                    VexoToasts.Kind.INFO,
                    label + " ist hier aus",
                    (partner.isEmpty() ? "Dieser Server" : partner) + " erlaubt das nicht (Serverregel) - so wirst du nicht gebannt.");
    }

    public static void tick(class_310 mc) {
        String h = PrinterPermission.server(mc);
        if (h == null || h.isEmpty()) {
            // Resets only once, on the first tick after leaving a server.
            if (!host.isEmpty()) { host = ""; partner = ""; RULES.clear(); }
            return;
        }
        long now = System.currentTimeMillis();
        if (!h.equals(host)) { host = h; partner = ""; RULES.clear(); fetchedAt = 0; }
        // Example: with fetchedAt 0 the threshold is 0 and the fetch starts now; otherwise 600000
        // ms must pass.
        if (fetching || now - fetchedAt < (fetchedAt == 0 ? 0 : 600_000)) return; // 10 min Takt
        var s = VexoApi.session();
        if (s == null || s.relay().isEmpty()) return;
        fetching = true;
        // Set before the request so later ticks do not fetch again while waiting.
        fetchedAt = now;
        String url = Http.base(s.relay()) + "/servers/rules?host="
                + URLEncoder.encode(h, StandardCharsets.UTF_8);
        String forHost = h;
        Http.IO.execute(() -> {
            try {
                // On failure fetchedAt is moved 540000 ms back, so the 10-minute check lets a
                // retry through after about one minute.
                JsonObject res = Http.get(url);
                // A reply for an earlier host is discarded; the finally block still clears
                // fetching.
                if (!forHost.equals(host)) return; // Server inzwischen gewechselt
                RULES.clear();
                if (res.has("rules") && res.get("rules").isJsonObject())
                    for (var e : res.getAsJsonObject("rules").entrySet()) {
                        String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString().toLowerCase(Locale.ROOT) : "";
                        // Values are case-insensitive, so "DENY" gives DENY; anything else,
                        // including non-primitive values, gives NONE.
                        RULES.put(e.getKey(), "allow".equals(v) ? Rule.ALLOW : "deny".equals(v) ? Rule.DENY : Rule.NONE);
                    }
                // Control characters and the § formatting sign are stripped so the name cannot
                // carry formatting codes into the toast.
                partner = res.has("name") ? res.get("name").getAsString().replaceAll("[\\p{Cntrl}§]", "") : "";
            } catch (Exception ignored) { fetchedAt = System.currentTimeMillis() - 540_000; /* ~1 min Retry */ }
            finally { fetching = false; }
        });
    }
}
