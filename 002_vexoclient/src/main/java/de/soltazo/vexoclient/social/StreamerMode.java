package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.twitch.Twitch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2561;

/**
 * Creator-Streamermodus: ersetzt fremde Spielernamen (NICHT deinen eigenen) durch einen
 * anonymen Alias. Als Creator kannst du zusaetzlich deinen Creator-Code einblenden.
 * Aus = nichts wird angefasst (Standard).
 */
public final class StreamerMode {

    private static final String FILE = "vexoclient_streamer.json";

    public static boolean hideNames;      // Namen im Stream anonymisieren
    public static boolean showCode;       // eigenen Creator-Code anzeigen
    private static boolean loaded;

    private StreamerMode() {}

    /** Ist das angemeldete Konto ein Creator? */
    public static boolean creator() {
        var acc = VexoApi.account;
        return acc != null && acc.isCreator();
    }

    /**
     * Anonymisierung aktiv? Entweder ueber den eigenen Schalter (nur fuer Creator)
     * oder weil Twitch die Ausblendung automatisch anfordert.
     */
    public static boolean hidesNames() {
        load();
        // The own switch only counts for creators, while Twitch can turn hiding on regardless.
        return (hideNames && creator()) || Twitch.autoHideNames();
    }

    /** Zeile mit dem Creator-Code - null, wenn showCode aus ist oder das Konto kein Creator ist. */
    public static String codeLine() {
        load();
        if (!showCode || !creator()) return null;
        // This is reached only after creator() has confirmed an account.
        return "CC: " + VexoApi.account.creatorCode;
    }

    /** Alias je UUID, aus deren Hash abgeleitet. */
    public static String alias(UUID id) {
        // Example: a hash of -123456 gives -3456, then 3456, so "Spieler-3456". A null id gives
        // "Spieler-0000", and the same UUID always maps to the same alias.
        int h = id == null ? 0 : Math.abs(id.hashCode() % 10000);
        return String.format("Spieler-%04d", h);
    }

    /** Ersetzt den Namen fremder Spieler durch ihren Alias, solange die Anonymisierung aktiv ist. */
    public static class_2561 hide(class_2561 original, UUID id) {
        // Your own name and a null id are never replaced.
        if (!hidesNames() || id == null || VexoUsers.isSelf(id)) return original;
        return class_2561.method_43470(alias(id));
    }

    private static void load() {
        if (loaded) return;
        // This is set before reading, so a missing or broken file is tried only once and the
        // fields keep their current values.
        loaded = true;
        Path file = VexoPaths.read(FILE);
        try {
            if (Files.exists(file)) {
                JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                hideNames = o.has("hide_names") && o.get("hide_names").getAsBoolean();
                showCode = o.has("show_code") && o.get("show_code").getAsBoolean();
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * This writes the current fields. I/O errors are dropped, so the settings may not persist.
     */
    public static void save() {
        JsonObject o = new JsonObject();
        o.addProperty("hide_names", hideNames);
        o.addProperty("show_code", showCode);
        Path file = VexoPaths.file(FILE);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, o.toString(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
