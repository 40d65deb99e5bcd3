/*
 * Keeps named HUD layouts in an insertion-ordered in-memory map that is filled once from a JSON
 * file on first use and rewritten whole after every change. capture snapshots each draggable HUD
 * module's on/off state, position, a fixed set of style settings and the screen size. applyData
 * pushes such a snapshot back onto the modules, remaps positions to the current screen and routes
 * on/off changes through a caller-supplied callback. Profiles leave as a prefixed Base64 text or a
 * JSON file, and importText accepts the prefixed text or plain JSON. Every public method that
 * reads or changes the map first takes the class lock and calls ensure.
 */
package de.soltazo.vexoclient.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.settings.Setting;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mehrere HUD-Layouts ("Profile"). Ein Profil haelt Position UND Aussehen (Skalierung,
 * Farben, Hintergrund, Eckenradius, Rand) sowie Ein/Aus jedes HUD-Moduls.
 *
 * <p>Profile werden in {@code hud-profiles.json} gespeichert und lassen sich als Text
 * ({@code VEXOHUD1:}-Prefix) oder als Datei weitergeben.</p>
 */
public final class HudProfiles {

    /**
     * Pretty printing is used both for the stored file and for exported texts and files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = VexoPaths.file("hud-profiles.json");
    private static final String PREFIX = "VEXOHUD1:";
    /**
     * Only these setting ids are copied by capture, and ids a module lacks are skipped; applyData
     * restores every style key it finds, not only these.
     */
    private static final String[] STYLE_IDS = {
        "scale", "color", "shadow", "background", "bgcolor", "bgopacity", "corners", "border"};
    /**
     * Guarded by the class lock; insertion order decides the order of names() and of entries in
     * the file.
     */
    private static final Map<String, JsonObject> PROFILES = new LinkedHashMap<>();
    private static boolean loaded;

    private HudProfiles() {}

    private static synchronized void ensure() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or unreadable file is never retried and the map keeps
        // whatever was parsed up to the error.
        loaded = true;
        if (!Files.isRegularFile(FILE)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(r);
            // A root without a "profiles" object yields no profiles, and non-object profile
            // entries are dropped silently.
            if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("profiles")) {
                return;
            }
            JsonElement p = e.getAsJsonObject().get("profiles");
            if (p.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : p.getAsJsonObject().entrySet()) {
                    if (en.getValue().isJsonObject()) {
                        PROFILES.put(en.getKey(), en.getValue().getAsJsonObject());
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            VexoClient.LOGGER.warn("HUD-Profile konnten nicht gelesen werden", ex);
        }
    }

    /**
     * Writes to a temp file in the target directory and then moves it over the real file, so the
     * move stays on one file system. It falls back to a plain replace where atomic moves are
     * unsupported. On failure the error is only logged and the in-memory change stays.
     */
    private static synchronized void write() {
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonObject> e : PROFILES.entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        root.add("profiles", p);
        try {
            Files.createDirectories(FILE.getParent());
            Path tmp = Files.createTempFile(FILE.getParent(), "hud-profiles", ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ex) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            VexoClient.LOGGER.warn("HUD-Profile konnten nicht gespeichert werden", ex);
        }
    }

    public static synchronized List<String> names() {
        ensure();
        // Returns a copy, so callers cannot change the map through the list.
        return new ArrayList<>(PROFILES.keySet());
    }

    /** Speicherzeitpunkt (epoch-ms) eines Profils, 0 wenn unbekannt. */
    public static synchronized long time(String name) {
        ensure();
        JsonObject o = PROFILES.get(name);
        return o != null && o.has("at") ? o.get("at").getAsLong() : 0L;
    }

    /** Kleinster freier Name der Form "Layout n". */
    public static synchronized String freeName() {
        ensure();
        // With "Layout 1" and "Layout 3" stored, the loop stops at 2 and returns "Layout 2".
        int i = 1;
        while (PROFILES.containsKey("Layout " + i)) {
            i++;
        }
        return "Layout " + i;
    }

    /**
     * Aktuelles HUD-Setup (Position + Aussehen + Ein/Aus je HUD-Modul) samt Zeitpunkt und
     * Bildgroesse beim Erfassen, damit es bei anderer Aufloesung umgerechnet werden kann.
     */
    public static JsonObject capture(int screenW, int screenH) {
        // Not synchronized, since it only reads module fields and builds a new object. "w" and "h"
        // are later used by applyData to rescale positions.
        JsonObject wrap = new JsonObject();
        wrap.addProperty("at", System.currentTimeMillis());
        wrap.addProperty("w", screenW);
        wrap.addProperty("h", screenH);
        JsonObject mods = new JsonObject();
        for (de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            // Modules that are planned, not HUD or not draggable are left out of the snapshot.
            if (!m.planned && m.hud() && m.draggable()) {
                JsonObject o = new JsonObject();
                o.addProperty("enabled", m.enabled);
                o.addProperty("x", m.x);
                o.addProperty("y", m.y);
                JsonObject s = new JsonObject();
                for (String id : STYLE_IDS) {
                    Setting<?> st = m.setting(id);
                    if (st != null) {
                        s.add(id, st.toJson());
                    }
                }
                o.add("style", s);
                mods.add(m.id, o);
            }
        }
        wrap.add("modules", mods);
        return wrap;
    }

    public static synchronized void save(String name, int screenW, int screenH) {
        ensure();
        // Overwrites a profile of the same cleaned name. A name that cleans to an empty string is
        // stored under the empty key, because save does not reject it as rename does.
        PROFILES.put(clean(name), capture(screenW, screenH));
        write();
    }

    public static synchronized void delete(String name) {
        ensure();
        // The file is rewritten only if something was actually removed.
        if (PROFILES.remove(name) != null) {
            write();
        }
    }

    public static synchronized boolean rename(String from, String to) {
        ensure();
        to = clean(to);
        // from must match a stored key exactly, while to is cleaned first. Renaming to the same
        // name fails, because to already exists.
        if (to.isEmpty() || PROFILES.containsKey(to) || !PROFILES.containsKey(from)) {
            return false;
        }
        // Reihenfolge behalten
        java.util.Map<String, JsonObject> copy = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : PROFILES.entrySet()) {
            copy.put(e.getKey().equals(from) ? to : e.getKey(), e.getValue());
        }
        PROFILES.clear();
        PROFILES.putAll(copy);
        write();
        return true;
    }

    private static String clean(String n) {
        // Control characters are removed, the rest is trimmed and cut to 24 characters, so "
        // HUD\n " becomes "HUD".
        String s = n == null ? "" : n.replaceAll("[\\p{Cntrl}]", "").trim();
        return s.length() > 24 ? s.substring(0, 24) : s;
    }

    /** Profil per Namen anwenden. {@code false}, wenn es kein solches Profil gibt. */
    public static boolean apply(String name, int screenW, int screenH,
            java.util.function.BiConsumer<de.soltazo.vexoclient.module.Module, Boolean> toggle) {
        JsonObject wrap;
        // Only the lookup is locked; applyData then works outside the lock on the stored object.
        synchronized (HudProfiles.class) {
            ensure();
            wrap = PROFILES.get(name);
        }
        return wrap != null && applyData(wrap, screenW, screenH, toggle);
    }

    /**
     * Profil live uebernehmen: Aussehen + Position + Ein/Aus je HUD-Modul. Module ohne
     * Eintrag bleiben unberuehrt. Positionen werden auf die AKTUELLE Bildgroesse
     * umgerechnet. Ein/Aus geht ueber {@code toggle}.
     */
    public static boolean applyData(JsonObject wrap, int screenW, int screenH,
            java.util.function.BiConsumer<de.soltazo.vexoclient.module.Module, Boolean> toggle) {
        JsonElement me = wrap.get("modules");
        if (me == null || !me.isJsonObject()) {
            return false;
        }
        // Bezugsgroesse beim Erfassen; fehlt sie, gilt die aktuelle Bildgroesse
        int ow = wrap.has("w") ? Math.max(1, wrap.get("w").getAsInt()) : screenW;
        int oh = wrap.has("h") ? Math.max(1, wrap.get("h").getAsInt()) : screenH;
        JsonObject mods = me.getAsJsonObject();
        for (de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            JsonElement e = mods.get(m.id);
            // Unlike capture, hud() and draggable() are not checked here, so any non-planned
            // module with an entry is changed.
            if (m.planned || e == null || !e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            try {
                JsonElement se = o.get("style");
                if (se != null && se.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> s : se.getAsJsonObject().entrySet()) {
                        Setting<?> st = m.setting(s.getKey());
                        // JSON null values are skipped and leave the setting as it is.
                        if (st != null && !s.getValue().isJsonNull()) {
                            st.fromJson(s.getValue());
                        }
                    }
                }
                if (o.has("x") && o.has("y")) {
                    m.x = remap(o.get("x").getAsInt(), ow, screenW);
                    m.y = remap(o.get("y").getAsInt(), oh, screenH);
                }
                // A missing "enabled" means off. Switching off always goes through toggle, but
                // switching on only happens for modules whose persistEnabled() is true.
                boolean on = o.has("enabled") && o.get("enabled").getAsBoolean();
                if (on != m.enabled && (!on || m.persistEnabled())) {
                    toggle.accept(m, on);
                }
            } catch (RuntimeException ex) {
                VexoClient.LOGGER.debug("HUD-Profil: Eintrag {} ungueltig", m.id);
            }
        }
        // Persists the changed module state. The result is true even if no module matched.
        ConfigManager.save();
        return true;
    }

    /**
     * Koordinate vom alten Bild aufs neue mappen: nahe dem Anfang bleibt sie gleich, nahe
     * dem Ende bleibt der Abstand zum Rand gleich, dazwischen wird proportional skaliert.
     */
    private static int remap(int v, int oldSize, int newSize) {
        if (oldSize == newSize) {
            return v;
        }
        // With oldSize 1000 and newSize 2000: v=100 (rel 0.1) stays 100, v=900 (rel 0.9) becomes
        // 2000-100=1900, and v=500 becomes round(0.5*2000)=1000.
        float rel = (float) v / oldSize;
        if (rel < 0.4f) {
            return v;
        }
        if (rel > 0.6f) {
            return newSize - (oldSize - v);
        }
        return Math.round(rel * newSize);
    }

    /** Profil als Weitergabe-Text ({@code VEXOHUD1:}-Prefix). "" wenn unbekannt. */
    public static synchronized String export(String name) {
        ensure();
        JsonObject o = PROFILES.get(name);
        if (o == null) {
            return "";
        }
        // The name is added only to a copy, so the stored profile never carries it; importText
        // strips it again.
        JsonObject copy = o.deepCopy();
        copy.addProperty("name", name);
        return PREFIX + java.util.Base64.getEncoder().encodeToString(
            GSON.toJson(copy).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Profil als JSON-Datei im Ordner hud-profile/ des Einstellungs-Ordners.
     * Null bei unbekanntem Profil oder IO-Fehler.
     */
    public static Path exportFile(String name) {
        JsonObject o;
        synchronized (HudProfiles.class) {
            ensure();
            o = PROFILES.get(name);
        }
        if (o == null) {
            return null;
        }
        try {
            Path dir = VexoPaths.file("hud-profile");
            Files.createDirectories(dir);
            // Characters other than letters, digits, space, underscore and hyphen become
            // underscores, so different names can map to the same file. An existing file is
            // overwritten.
            Path f = dir.resolve(name.replaceAll("[^A-Za-z0-9 _-]", "_") + ".json");
            JsonObject copy = o.deepCopy();
            copy.addProperty("name", name);
            Files.writeString(f, GSON.toJson(copy), StandardCharsets.UTF_8);
            return f;
        } catch (IOException ex) {
            VexoClient.LOGGER.warn("HUD-Profil-Export fehlgeschlagen", ex);
            return null;
        }
    }

    /** Profil-Text (JSON oder Code {@code VEXOHUD1:...}) als neues Profil laden. Namen werden
     *  bei Kollision durchnummeriert. Liefert den vergebenen Namen, null bei Fremdtext. */
    public static synchronized String importText(String text) {
        ensure();
        if (text == null) {
            return null;
        }
        String t = text.trim();
        try {
            if (t.startsWith(PREFIX)) {
                // Invalid Base64 throws IllegalArgumentException, which the RuntimeException
                // handler turns into null.
                t = new String(java.util.Base64.getDecoder()
                    .decode(t.substring(PREFIX.length()).trim()), StandardCharsets.UTF_8);
            }
            // The length limit is checked after decoding, so it applies to both the coded text and
            // plain JSON.
            if (t.length() > 200_000) {
                return null;
            }
            JsonElement e = JsonParser.parseString(t);
            if (!e.isJsonObject() || !e.getAsJsonObject().has("modules")
                    || !e.getAsJsonObject().get("modules").isJsonObject()) {
                return null;
            }
            JsonObject o = e.getAsJsonObject();
            // A "name" that is not a primitive makes getAsString throw, and the import returns
            // null.
            String base = o.has("name") ? clean(o.get("name").getAsString()) : "";
            o.remove("name");
            if (base.isEmpty()) {
                base = "Import";
            }
            // Kollision: "Import 2", "Import 3", ...
            String n = base;
            // If "Import" and "Import 2" exist, the loop ends with "Import 3".
            for (int i = 2; PROFILES.containsKey(n); i++) {
                n = base + " " + i;
            }
            // The import time replaces any stored "at", so time() reports when the profile was
            // imported.
            o.addProperty("at", System.currentTimeMillis());
            PROFILES.put(n, o);
            write();
            return n;
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
