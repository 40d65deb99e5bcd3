/*
 * Decides whether client modules and their single features are unlocked. When VexoApi.account
 * holds products, rule() returns the live Rule from there. Otherwise it falls back to a map cached
 * in a volatile static field, loaded lazily from vexoclient_products.json, and derives the lock
 * state so that only free and active products pass. parse turns a server products object into
 * Rules keyed by target. update strips per-account results from those Rules and rewrites the file
 * only when the set changed. featureLock, featureOff, hidden, locked and denied all go through
 * rule(), so each behaves the same online and offline.
 */
package de.soltazo.vexoclient.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modulfreischaltungen.
 *
 * Mit Konto gelten die Live-Regeln aus VexoApi.account. Ohne Konto dient
 * der Offline-Cache vexoclient_products.json: dort ist nur erlaubt, was
 * frei und aktiv ist, alles andere gilt als "offline" gesperrt.
 *
 * Nur "vexo:"-Ziele werden übernommen.
 */
public final class Products {
    /**
     * Loaded through VexoPaths.read and saved through VexoPaths.file.
     */
    private static final String FILE = "vexoclient_products.json";

    /**
     * target has the form "vexo:" plus the module id. allowed, lock, reason and featureLocks are
     * per-account results; the other fields are what the offline cache keeps.
     */
    public record Rule(String id, String name, String target, String access, String status,
                       boolean allowed, String lock, String reason, List<String> offFeatures,
                       Map<String, String> featureAccess, Map<String, String> featureLocks) {}

    /**
     * volatile, so a map replaced by update() is visible to any thread that reads it through
     * cached(). It stays null until the first load or update.
     */
    private static volatile Map<String, Rule> cache; // target -> Regel
    /**
     * Wall-clock milliseconds of the last toast; starting at 0 lets the first denied() call
     * through.
     */
    private static long lastDeniedToast;

    private Products() {}

    /** Produkte ("vexo:"-Ziele) zu Regeln. */
    static Map<String, Rule> parse(JsonObject products) {
        Map<String, Rule> out = new HashMap<>();
        if (products == null) return out;
        for (Map.Entry<String, JsonElement> e : products.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject o = e.getValue().getAsJsonObject();
            String target = Http.str(o, "target", "");
            if (!target.startsWith("vexo:")) continue;
            // Missing fields take defaults: name becomes the product key, access "code", status
            // "active", and allowed false, so a product without "allowed" counts as locked.
            out.put(target, new Rule(e.getKey(), Http.str(o, "name", e.getKey()), target,
                    Http.str(o, "access", "code"), Http.str(o, "status", "active"),
                    Http.bool(o, "allowed", false), Http.str(o, "lock", ""),
                    Http.str(o, "reason", ""), strList(o, "off_features"),
                    featureAccess(o), featureLocks(o)));
        }
        return out;
    }

    /** Live-Regeln in den Offline-Cache. allowed/lock/reason und Feature-Sperren
     *  werden nicht gespeichert, nur Stufe, Status und Feature-Stufen. */
    static void update(Map<String, Rule> live) {
        Map<String, Rule> pub = new HashMap<>();
        // Stores allowed false, an empty lock and reason, and no feature locks, so the file never
        // records an account's unlocks. rule() recomputes these offline.
        for (Rule r : live.values()) pub.put(r.target(), new Rule(r.id(), r.name(), r.target(),
                r.access(), r.status(), false, "", "", r.offFeatures(), r.featureAccess(), Map.of()));
        // Record equality compares maps and lists by content, so an unchanged server answer leaves
        // the file alone. While the cache is still null, the first update always saves.
        if (!pub.equals(cache)) {
            cache = pub;
            save(pub);
        }
    }

    /** Live-Regel, sonst die Regel aus dem Offline-Cache: erlaubt nur bei Stufe
     *  "free" und Status "active", sonst gesperrt als "offline". Nicht freie
     *  Features gelten offline ebenfalls als gesperrt. */
    public static Rule rule(String moduleId) {
        String target = "vexo:" + moduleId;
        VexoApi.Account a = VexoApi.account;
        // With account products present, the offline cache is not consulted at all.
        if (a != null && a.products != null) return a.products.get(target);
        Rule c = cached().get(target);
        if (c == null) return null;
        // Example offline: access "code" with status "active" gives allowed false and lock
        // "offline"; access "free" with status "active" gives allowed true with no lock.
        boolean ok = "free".equals(c.access()) && "active".equals(c.status());
        return new Rule(c.id(), c.name(), c.target(), c.access(), c.status(), ok,
                ok ? "" : "offline",
                ok ? "" : "Keine Verbindung zum VexoClient-Server - Freischaltung kann "
                        + "nicht geprüft werden",
                c.offFeatures(), c.featureAccess(), offlineLocks(c.featureAccess()));
    }

    private static List<String> strList(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        // Array elements that are not primitives are skipped silently.
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    private static Map<String, String> featureAccess(JsonObject o) {
        Map<String, String> out = new HashMap<>();
        JsonObject fa = Http.obj(o, "feature_access");
        if (fa != null) for (Map.Entry<String, JsonElement> e : fa.entrySet())
            if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
        return out;
    }

    /** Gesperrte Einzel-Features aus dem "features"-Objekt (Feature -> Sperrkennung). */
    private static Map<String, String> featureLocks(JsonObject o) {
        Map<String, String> out = new HashMap<>();
        JsonObject f = Http.obj(o, "features");
        // A feature whose object lacks "allowed" or has it false is locked, with lock id "locked"
        // by default. For example, {"glow":{"allowed":false}} maps glow to "locked".
        if (f != null) for (Map.Entry<String, JsonElement> e : f.entrySet())
            if (e.getValue().isJsonObject()
                    && !Http.bool(e.getValue().getAsJsonObject(), "allowed", false))
                out.put(e.getKey(), Http.str(e.getValue().getAsJsonObject(), "lock", "locked"));
        return out;
    }

    /** Offline ist jedes nicht freie Feature als "offline" gesperrt. */
    private static Map<String, String> offlineLocks(Map<String, String> access) {
        Map<String, String> out = new HashMap<>();
        // Only features listed in feature_access can get an offline lock. A feature at level
        // "plus" becomes "offline"; a feature at level "free" stays open.
        for (Map.Entry<String, String> e : access.entrySet())
            if (!"free".equals(e.getValue())) out.put(e.getKey(), "offline");
        return out;
    }

    /** Sperrkennung eines Features, null wenn nicht gesperrt. */
    public static String featureLock(String moduleId, String featureId) {
        Rule r = rule(moduleId);
        // Returns null both for unknown modules and for features that are not locked.
        return r == null || r.featureLocks() == null ? null : r.featureLocks().get(featureId);
    }

    /** Ob der Server das Feature abgeschaltet hat. */
    public static boolean featureOff(String moduleId, String featureId) {
        Rule r = rule(moduleId);
        return r != null && r.offFeatures() != null && r.offFeatures().contains(featureId);
    }

    /** Ob das Modul ausgeblendet wird (inaktiv, deaktiviert oder rollengebunden). */
    public static boolean hidden(String moduleId) {
        Rule r = rule(moduleId);
        // && binds tighter than ||, so the last clause means role-bound access together with an
        // offline lock. Such modules are hidden offline instead of being shown as locked.
        return r != null && ("inactive".equals(r.status()) || "disabled".equals(r.status())
                || "inactive".equals(r.lock()) || "role".equals(r.lock())
                || "role".equals(r.access()) && "offline".equals(r.lock()));
    }

    public static boolean locked(String moduleId) {
        Rule r = rule(moduleId);
        // A module without any rule counts as not locked.
        return r != null && !r.allowed();
    }

    /** Sperrgrund als Anzeigetext, leer wenn erlaubt. */
    public static String lockText(Rule r) {
        if (r == null || r.allowed()) return "";
        // A null lock is treated as empty and falls through to the default text.
        return switch (r.lock() == null ? "" : r.lock()) {
            case "code" -> "Freischaltcode nötig (Launcher > Kosmetik > Code einlösen)";
            case "plus" -> "Nur mit Vexo+";
            case "beta" -> "Nur für Beta-Tester";
            case "role" -> r.reason().isEmpty() ? "Nur für bestimmte Rollen" : r.reason();
            case "inactive" -> "Derzeit nicht verfügbar";
            case "offline" -> "Offline: Freischaltung kann nicht geprüft werden";
            default -> r.reason().isEmpty() ? "Gesperrt" : r.reason();
        };
    }

    /** Sperr-Meldung als Toast, höchstens alle 1,5 s. */
    public static void denied(String moduleName, String moduleId) {
        long now = System.currentTimeMillis();
        // Calls within 1500 ms of the last shown toast return early and do not move the timestamp.
        if (now - lastDeniedToast < 1500) return;
        lastDeniedToast = now;
        // If the module has no rule, lockText gets null and the toast body is empty.
        VexoToasts.push(VexoToasts.Kind.ERROR, moduleName + " gesperrt", lockText(rule(moduleId)));
    }

    private static Map<String, Rule> cached() {
        Map<String, Rule> c = cache;
        // The loaded map, even an empty one, is stored, so the file is read at most once until
        // update() replaces it.
        if (c == null) c = cache = load();
        return c;
    }

    private static Map<String, Rule> load() {
        Map<String, Rule> out = new HashMap<>();
        Path f = VexoPaths.read(FILE);
        // A missing file yields an empty rule set.
        if (!Files.exists(f)) return out;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonElement root = JsonParser.parseReader(r);
            // Expects {"products":{target:{...}}}; the "version" field that save writes is not
            // read here.
            JsonObject o = root.isJsonObject() ? Http.obj(root.getAsJsonObject(), "products") : null;
            if (o != null) for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getValue().isJsonObject() || !e.getKey().startsWith("vexo:")) continue;
                JsonObject x = e.getValue().getAsJsonObject();
                // Loaded rules start with allowed false and no locks; rule() derives the real
                // offline state.
                out.put(e.getKey(), new Rule(Http.str(x, "id", ""), Http.str(x, "name", ""),
                        e.getKey(), Http.str(x, "access", "code"), Http.str(x, "status", "active"),
                        false, "", "", strList(x, "off_features"), featureAccess(x), Map.of()));
            }
        } catch (Exception e) {
            // On a read or parse error, entries added before the failure are still returned.
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
        }
        return out;
    }

    private static void save(Map<String, Rule> rules) {
        JsonObject o = new JsonObject(), p = new JsonObject();
        for (Rule r : rules.values()) {
            JsonObject x = new JsonObject();
            x.addProperty("id", r.id());
            x.addProperty("name", r.name());
            x.addProperty("access", r.access());
            x.addProperty("status", r.status());
            JsonArray off = new JsonArray();
            for (String f : r.offFeatures()) off.add(f);
            x.add("off_features", off);
            JsonObject fa = new JsonObject();
            for (Map.Entry<String, String> f : r.featureAccess().entrySet()) fa.addProperty(f.getKey(), f.getValue());
            x.add("feature_access", fa);
            // Keyed by target, which is the same key load() filters on with the "vexo:" prefix.
            p.add(r.target(), x);
        }
        o.addProperty("version", 1);
        o.add("products", p);
        Path f = VexoPaths.file(FILE);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Creates the parent directories before writing, so the first save works even if the
            // config folder does not exist yet.
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                gson.toJson(o, w);
            }
        } catch (Exception e) {
            // A failed save is only logged; update() has already replaced the in-memory cache, so
            // the new rules still apply for this session.
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
