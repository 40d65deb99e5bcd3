/*
 * Loads and saves the client's settings as one pretty-printed JSON object, copying values into the
 * static fields of GlobalConfig and into every module of ModuleManager.MODULES. load reads the
 * file, keeps a deep copy of the parsed root in lastRoot, and reads module sections straight from
 * the root when there is no "modules" object. save rebuilds the document on top of a copy of
 * lastRoot, so keys and module sections it does not manage survive, then writes through a temp
 * file and a move. Named profiles live under "profiles" inside lastRoot, use the same per-module
 * "enabled"/"settings" shape, and every profile change ends in save.
 */
package de.soltazo.vexoclient.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.gui.VexoMainMenu;
import de.soltazo.vexoclient.module.ModuleManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** JSON-Konfig des VexoClient (vexoclient.json). */
public final class ConfigManager {

    /**
     * Used only by save to write the document.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Datei, in die wir speichern – im gemeinsamen Ordner. */
    private static final Path FILE = VexoPaths.file("vexoclient.json");
    /**
     * Last document read or written; profile methods change it in place, and save starts from it.
     * It starts empty, so a save before a successful load keeps no unknown keys from the file.
     */
    private static JsonObject lastRoot = new JsonObject();
    /**
     * Written as "version" on every save; load never reads it.
     */
    private static final int VERSION = 2;

    /** Setting-Ids alter Configs ohne "modules"-Bereich (für die Migration). */
    private static final String[] LEGACY = {"scale", "color", "background", "value"};

    private ConfigManager() {
    }

    // --- fehlende/falsch getypte JSON-Werte fallen auf den Standardwert zurück ---

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        // A missing key, an array, an object or JSON null gives def; any primitive is passed to
        // getAsBoolean.
        return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : def;
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        // Numbers and booleans come back in their string form; only a missing key or a
        // non-primitive gives def.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    /**
     * A non-numeric string primitive falls back to def.
     */
    private static int integer(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        try {
            // A primitive "abc" makes getAsInt throw NumberFormatException, which the catch turns
            // into def.
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static void loadStrings(JsonObject o, String key, java.util.Collection<String> into) {
        // Clearing first means a missing or non-array key leaves the collection empty, not at its
        // earlier contents; non-primitive items are skipped.
        into.clear();
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return;
        for (JsonElement item : e.getAsJsonArray()) {
            if (item.isJsonPrimitive()) into.add(item.getAsString());
        }
    }

    /**
     * Keeps the collection's iteration order, so the insertion order of the favourites set and the
     * recent list is written unchanged.
     */
    private static JsonArray strings(java.util.Collection<String> from) {
        JsonArray array = new JsonArray();
        for (String s : from) array.add(s);
        return array;
    }

    public static void load() {
        // The path to read may differ from FILE; in that case data comes from there, and the next
        // save writes it to FILE.
        Path src = VexoPaths.read("vexoclient.json");
        // No file: nothing changes, lastRoot stays empty and every default stays in place.
        if (!Files.exists(src)) return;
        if (!src.equals(FILE)) {
            // Einstellungen vom alten Ort werden übernommen.
            VexoClient.LOGGER.info("VexoClient-Einstellungen werden in den gemeinsamen Ordner uebernommen: {}", FILE);
        }
        // Any IOException or RuntimeException from parsing or from the global section ends in the
        // catch below. Values already assigned before the failure stay set.
        try (Reader reader = Files.newBufferedReader(src)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed == null || !parsed.isJsonObject()) {
                throw new IllegalStateException("Konfiguration ist kein JSON-Objekt");
            }
            JsonObject root = parsed.getAsJsonObject();
            // Copied so that save can carry over keys this class does not know.
            lastRoot = root.deepCopy();
            // Without "modules" the module sections sit directly in the root and the global
            // settings are not read. A "modules" key that is not an object makes getAsJsonObject
            // throw, which leads to the .broken copy.
            boolean legacy = !root.has("modules");
            JsonObject mods = legacy ? root : root.getAsJsonObject("modules");

            if (!legacy) {
                GlobalConfig.sortActiveFirst = bool(root, "sortActiveFirst", false);
                GlobalConfig.listView = bool(root, "listView", false);
                // Clamped to 0..2: a stored 5 gives min(2, 5) = 2, and -1 gives max(0, -1) = 0.
                GlobalConfig.menuView = Math.max(0, Math.min(2, integer(root, "menuView", 2)));
                GlobalConfig.description = str(root, "description", "");
                GlobalConfig.relayUrl = str(root, "relayUrl", "");
                // The default is the current value, so a file without "token" keeps the random
                // token created when GlobalConfig was initialised instead of getting an empty
                // string.
                GlobalConfig.token = str(root, "token", GlobalConfig.token);
                // Clamped to 0..4; a missing value gives 4.
                GlobalConfig.emoteSort = Math.max(0, Math.min(4, integer(root, "emoteSort", 4)));
                // Without an "emoteSlots" array the slots keep their defaults from GlobalConfig.
                if (root.has("emoteSlots") && root.get("emoteSlots").isJsonArray()) {
                    JsonArray arr = root.getAsJsonArray("emoteSlots");
                    for (int i = 0; i < GlobalConfig.emoteSlots.length; i++) {
                        // Slots beyond the stored length, and non-primitive entries, become empty.
                        // For example, 20 stored entries and 32 slots leave slots 20 to 31 empty
                        // before addNewEmotes runs.
                        GlobalConfig.emoteSlots[i] = i < arr.size() && arr.get(i).isJsonPrimitive()
                                ? arr.get(i).getAsString() : "";
                    }
                    // Nur bei älteren Configs (weniger gespeicherte Slots) neue Emotes einsortieren –
                    // ein bewusst geleertes Raster bleibt so leer.
                    if (arr.size() < GlobalConfig.emoteSlots.length) addNewEmotes();
                }
                loadStrings(root, "emoteFavs", GlobalConfig.emoteFavs);
                loadStrings(root, "emoteRecent", GlobalConfig.emoteRecent);

                GlobalConfig.showCosmetics = bool(root, "showCosmetics", true);
                GlobalConfig.showOwnCosmetics = bool(root, "showOwnCosmetics", true);
                GlobalConfig.showAuras = bool(root, "showAuras", true);
                GlobalConfig.showNametagFx = bool(root, "showNametagFx", true);
                GlobalConfig.showWings = bool(root, "showWings", true);
                GlobalConfig.showIngameOverlay = bool(root, "showIngameOverlay", true);
                GlobalConfig.showCustomEmotes = bool(root, "showCustomEmotes", true);
                GlobalConfig.vexoMainMenu = bool(root, "vexoMainMenu", true);
                GlobalConfig.highContrast = bool(root, "highContrast", false);
                GlobalConfig.lastSeenVersion = str(root, "lastSeenVersion", "");
                // Clamped to 0..3; a missing value gives 0.
                GlobalConfig.menuBg = Math.max(0, Math.min(3, integer(root, "menuBg", 0)));
                // Hand-editiert oder von einer alten Version: immer in den erlaubten Bereich zwingen.
                try {
                    // Clamped to 1.0..1.5: a stored 2.0 becomes 1.5 and 0.5 becomes 1.0. A value
                    // that getAsFloat cannot read throws, and the catch sets 1.0.
                    GlobalConfig.hudBoost = Math.max(1.0f, Math.min(1.5f, root.has("hudBoost")
                            ? root.get("hudBoost").getAsFloat() : 1.0f));
                } catch (RuntimeException ignored) {
                    GlobalConfig.hudBoost = 1.0f;
                }
                // Flag des Hauptmenüs direkt setzen
                VexoMainMenu.enabled = GlobalConfig.vexoMainMenu;
                GlobalConfig.friendToasts = bool(root, "friendToasts", true);
                GlobalConfig.vexoJoinMessage = bool(root, "vexoJoinMessage", true);
                GlobalConfig.pauseBranding = bool(root, "pauseBranding", true);
                GlobalConfig.showVexoBadges = bool(root, "showVexoBadges", true);
                GlobalConfig.showOwnNametag = bool(root, "showOwnNametag", true);
                GlobalConfig.showRoleTags = bool(root, "showRoleTags", true);
                GlobalConfig.shareServer = bool(root, "shareServer", true);
            }

            // Runs for both layouts. A module without a section keeps its current values, and an
            // error in one module is logged while the remaining modules still load.
            final java.util.List<de.soltazo.vexoclient.module.Module> list = ModuleManager.MODULES;
            for (int i = 0; i < list.size(); i++) {
                final de.soltazo.vexoclient.module.Module m = list.get(i);
                JsonElement me = mods.get(m.id);
                if (me == null || !me.isJsonObject()) continue;
                try {
                    loadModule(m, me.getAsJsonObject(), legacy);
                } catch (RuntimeException e) {
                    VexoClient.LOGGER.warn("Einstellungen von '{}' konnten nicht geladen werden", m.name, e);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Failures inside a single module never get here because loadModule is wrapped
            // separately.
            VexoClient.LOGGER.warn("Konfiguration konnte nicht geladen werden - Sicherung wird angelegt", e);
            try {
                // The unreadable source is kept next to FILE, replacing an earlier .broken copy;
                // if the copy fails it is ignored.
                Files.copy(src, FILE.resolveSibling("vexoclient.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
        }
    }

    private static void loadModule(de.soltazo.vexoclient.module.Module m, JsonObject o, boolean legacy) {
        // Planned modules and modules whose persistEnabled() is false always end up disabled,
        // whatever the file says; a missing "enabled" also gives false.
        m.enabled = !m.planned && m.persistEnabled() && bool(o, "enabled", false);
        // Missing or unreadable coordinates keep the module's current position.
        m.x = integer(o, "x", m.x);
        m.y = integer(o, "y", m.y);
        m.favorite = !m.planned && bool(o, "favorite", false);

        JsonElement se = o.get("settings");
        if (se != null && se.isJsonObject()) {
            JsonObject s = se.getAsJsonObject();
            // Settings are matched by id: ids in the file that no setting has are ignored, and
            // settings missing from the file or stored as JSON null keep their current value.
            final java.util.List<de.soltazo.vexoclient.settings.Setting<?>> all = m.settings();
            for (int i = 0; i < all.size(); i++) {
                final de.soltazo.vexoclient.settings.Setting<?> st = all.get(i);
                JsonElement v = s.get(st.id);
                if (v == null || v.isJsonNull()) continue;
                try {
                    st.fromJson(v);
                } catch (RuntimeException e) {
                    VexoClient.LOGGER.warn("Setting '{}' von '{}' ungueltig, Standardwert bleibt", st.id, m.name);
                }
            }
        } else if (legacy) {
            for (String id : LEGACY) {
                de.soltazo.vexoclient.settings.Setting<?> st = m.setting(id);
                JsonElement v = o.get(id);
                if (st == null || v == null || v.isJsonNull()) continue;
                try {
                    st.fromJson(v);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * synchronized makes concurrent save calls run one after another.
     */
    public static synchronized void save() {
        // Unbekannte Keys nicht wegschmeissen.
        JsonObject root = lastRoot.has("modules") ? lastRoot.deepCopy() : new JsonObject();
        // Auch bei alten Configs ohne "modules" die gespeicherten Profile nicht verlieren.
        if (!root.has("profiles") && lastRoot.has("profiles")) root.add("profiles", lastRoot.get("profiles").deepCopy());
        // Every global value overwrites the key of the same name in the copied root.
        root.addProperty("version", VERSION);
        root.addProperty("sortActiveFirst", GlobalConfig.sortActiveFirst);
        root.addProperty("listView", GlobalConfig.listView);
        root.addProperty("menuView", GlobalConfig.menuView);
        root.addProperty("description", GlobalConfig.description);
        root.addProperty("relayUrl", GlobalConfig.relayUrl);
        root.addProperty("token", GlobalConfig.token);
        root.addProperty("emoteSort", GlobalConfig.emoteSort);
        root.add("emoteFavs", strings(GlobalConfig.emoteFavs));
        root.add("emoteSlots", strings(java.util.Arrays.asList(GlobalConfig.emoteSlots)));
        root.add("emoteRecent", strings(GlobalConfig.emoteRecent));
        root.addProperty("showCosmetics", GlobalConfig.showCosmetics);
        root.addProperty("showOwnCosmetics", GlobalConfig.showOwnCosmetics);
        root.addProperty("showAuras", GlobalConfig.showAuras);
        root.addProperty("showNametagFx", GlobalConfig.showNametagFx);
        root.addProperty("showWings", GlobalConfig.showWings);
        root.addProperty("showIngameOverlay", GlobalConfig.showIngameOverlay);
        root.addProperty("showCustomEmotes", GlobalConfig.showCustomEmotes);
        root.addProperty("vexoMainMenu", GlobalConfig.vexoMainMenu);
        root.addProperty("highContrast", GlobalConfig.highContrast);
        root.addProperty("hudBoost", GlobalConfig.hudBoost);
        root.addProperty("lastSeenVersion", GlobalConfig.lastSeenVersion);
        root.addProperty("menuBg", GlobalConfig.menuBg);
        root.addProperty("friendToasts", GlobalConfig.friendToasts);
        root.addProperty("vexoJoinMessage", GlobalConfig.vexoJoinMessage);
        root.addProperty("pauseBranding", GlobalConfig.pauseBranding);
        root.addProperty("showVexoBadges", GlobalConfig.showVexoBadges);
        root.addProperty("showOwnNametag", GlobalConfig.showOwnNametag);
        root.addProperty("showRoleTags", GlobalConfig.showRoleTags);
        root.addProperty("shareServer", GlobalConfig.shareServer);

        // Starts with all old sections, including ids not in MODULES; each managed, non-planned
        // module then replaces its own section completely.
        JsonObject mods = new JsonObject();
        JsonElement old = root.get("modules");
        if (old != null && old.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : old.getAsJsonObject().entrySet()) {
                mods.add(e.getKey(), e.getValue()); // nicht verwaltete Modul-Sections bewahren
            }
        }
        final java.util.List<de.soltazo.vexoclient.module.Module> list = ModuleManager.MODULES;
        for (int i = 0; i < list.size(); i++) {
            final de.soltazo.vexoclient.module.Module m = list.get(i);
            // Skipping planned modules leaves their previously stored section exactly as it was.
            if (m.planned) {
                continue;
            }
            JsonObject o = new JsonObject();
            // Modules whose persistEnabled() is false are always stored as disabled.
            o.addProperty("enabled", m.persistEnabled() && m.enabled);
            o.addProperty("x", m.x);
            o.addProperty("y", m.y);
            o.addProperty("favorite", m.favorite);
            JsonObject s = new JsonObject();
            final java.util.List<de.soltazo.vexoclient.settings.Setting<?>> all = m.settings();
            for (int k = 0; k < all.size(); k++) {
                s.add(all.get(k).id, all.get(k).toJson());
            }
            o.add("settings", s);
            mods.add(m.id, o);
        }
        root.add("modules", mods);
        // Updated before writing, so after a failed write the new values remain in lastRoot and
        // are written by the next save.
        lastRoot = root.deepCopy();

        // atomisch schreiben: Temp-Datei im gleichen Ordner, dann Move
        final Path tmp;
        try {
            // The temp file is created in the same folder as FILE, so the move below stays on one
            // file system.
            Files.createDirectories(FILE.getParent());
            tmp = Files.createTempFile(FILE.getParent(), "vexoclient", ".json.tmp");
        } catch (IOException e) {
            VexoClient.LOGGER.warn("Konfiguration konnte nicht gespeichert werden", e);
            return;
        }
        // If writing fails, FILE is left untouched and only the temp file is removed.
        try (Writer writer = Files.newBufferedWriter(tmp)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            VexoClient.LOGGER.warn("Konfiguration konnte nicht gespeichert werden", e);
            deleteQuietly(tmp);
            return;
        }
        try {
            try {
                // Tries an atomic replace first and falls back to a plain replace where the file
                // system does not support atomic moves.
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            VexoClient.LOGGER.warn("Konfiguration konnte nicht gespeichert werden", e);
            deleteQuietly(tmp); // kein .tmp-Müll nach fehlgeschlagenem Speichern
        }
    }

    private static void deleteQuietly(Path p) {
        // Any error while deleting is ignored, so the caller's own failure handling goes on.
        try { Files.deleteIfExists(p); } catch (IOException ignored) { }
    }

    /** Einsortieren neuer Emotes (ab Index 16) für Nutzer mit älterer Config in freie Slots. */
    private static void addNewEmotes() {
        // Names already in any slot are skipped, so an emote is never placed twice. Example: 16
        // stored slots, 16 empty slots and 20 names put names 16 to 19 into slots 16 to 19.
        java.util.Set<String> used = new java.util.HashSet<>(java.util.Arrays.asList(GlobalConfig.emoteSlots));
        int slot = 0;
        for (int n = 16; n < de.soltazo.vexoclient.module.Emotes.NAMES.length; n++) {
            String name = de.soltazo.vexoclient.module.Emotes.NAMES[n];
            if (used.contains(name)) continue;
            while (slot < GlobalConfig.emoteSlots.length && !GlobalConfig.emoteSlots[slot].isEmpty()) slot++;
            if (slot >= GlobalConfig.emoteSlots.length) break;
            GlobalConfig.emoteSlots[slot] = name;
        }
    }

    // --- Profile: benannte Snapshots aller Modul-Einstellungen -------------------

    /** Vordefinierte Profilnamen. */
    public static final String[] PROFILES = {"PvP", "Bauen", "Survival", "Eigenes 1", "Eigenes 2"};

    /**
     * Creates and attaches an empty "profiles" object when it is missing or not an object, so
     * callers can add to it and the next save writes it.
     */
    private static JsonObject profiles() {
        JsonElement e = lastRoot.get("profiles");
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            lastRoot.add("profiles", e);
        }
        return e.getAsJsonObject();
    }

    /** Zeitstempel (ms) eines Profils oder 0, wenn noch nicht gespeichert. */
    public static long profileTime(String name) {
        JsonElement e = profiles().get(name);
        if (e == null || !e.isJsonObject()) return 0L;
        JsonElement at = e.getAsJsonObject().get("at");
        // 0 means the profile was never saved; a stored profile without "at" gives 1 so it still
        // counts as saved.
        return at != null && at.isJsonPrimitive() ? at.getAsLong() : 1L; // Alt-Snapshots ohne Zeitstempel
    }

    /** Aktuellen Snapshot aller Modul-Einstellungen erzeugen. */
    public static JsonObject snapshot() {
        // Builds the same shape that saveProfile stores, without x, y or favorite, and stores
        // nothing itself.
        JsonObject snap = new JsonObject();
        for (final de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            if (m.planned) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.persistEnabled() && m.enabled);
            JsonObject s = new JsonObject();
            for (final de.soltazo.vexoclient.settings.Setting<?> st : m.settings()) s.add(st.id, st.toJson());
            o.add("settings", s);
            snap.add(m.id, o);
        }
        JsonObject wrap = new JsonObject();
        wrap.addProperty("at", System.currentTimeMillis());
        wrap.add("modules", snap);
        return wrap;
    }

    /** User-Profil aus einem geteilten Snapshot speichern und direkt anwenden. */
    public static boolean importShared(String name, JsonObject wrap,
                                       java.util.function.BiConsumer<de.soltazo.vexoclient.module.Module, Boolean> toggle) {
        // Rejects input without a "modules" object. The given object itself gets a fresh "at" and
        // is stored, replacing any profile of that name; it is written out before being applied,
        // and applyProfile saves again.
        if (wrap == null || !wrap.has("modules") || !wrap.get("modules").isJsonObject()) return false;
        wrap.addProperty("at", System.currentTimeMillis());
        profiles().add(name, wrap);
        save();
        return applyProfile(name, toggle);
    }

    /** Aktuelle Einstellungen unter einem Profilnamen sichern. */
    public static void saveProfile(String name) {
        // Replaces any earlier profile of this name, then saves the whole config.
        JsonObject snap = new JsonObject();
        for (final de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            if (m.planned) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.persistEnabled() && m.enabled);
            JsonObject s = new JsonObject();
            for (final de.soltazo.vexoclient.settings.Setting<?> st : m.settings()) {
                s.add(st.id, st.toJson());
            }
            o.add("settings", s);
            snap.add(m.id, o);
        }
        JsonObject wrap = new JsonObject();
        wrap.addProperty("at", System.currentTimeMillis());
        wrap.add("modules", snap);
        profiles().add(name, wrap);
        save();
    }

    /** Profil anwenden: Einstellungen setzen, Module (de)aktivieren. */
    public static boolean applyProfile(String name, java.util.function.BiConsumer<de.soltazo.vexoclient.module.Module, Boolean> toggle) {
        JsonElement e = profiles().get(name);
        // Returns false without any change when the profile or its "modules" object is missing.
        if (e == null || !e.isJsonObject()) return false;
        JsonElement mods = e.getAsJsonObject().get("modules");
        if (mods == null || !mods.isJsonObject()) return false;
        for (final de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            JsonElement me = mods.getAsJsonObject().get(m.id);
            // Modules missing from the profile, and planned modules, keep their current settings
            // and state.
            if (m.planned || me == null || !me.isJsonObject()) {
                continue;
            }
            JsonObject o = me.getAsJsonObject();
            JsonElement se = o.get("settings");
            if (se != null && se.isJsonObject()) {
                for (final de.soltazo.vexoclient.settings.Setting<?> st : m.settings()) {
                    JsonElement v = se.getAsJsonObject().get(st.id);
                    if (v != null && !v.isJsonNull()) {
                        // An invalid value is logged at debug level and skipped; the other
                        // settings are still applied.
                        try { st.fromJson(v); } catch (RuntimeException ex) {
                            VexoClient.LOGGER.debug("Profil-Einstellung {} ungueltig", st.id);
                        }
                    }
                }
            }
            // State changes go through the toggle callback and only when the target differs;
            // modules whose persistEnabled() is false always get the target off.
            boolean on = m.persistEnabled() && bool(o, "enabled", false);
            if (on != m.enabled) {
                toggle.accept(m, on);
            }
        }
        // Saves even when no setting or state changed.
        save();
        return true;
    }
}
