package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.gui.VexoToasts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/** Launcher-Nachrichten: liest <game-dir>/vexoclient/launcher_notice.json ({id,title,text})
 *  und zeigt eine neue Nachricht einmal als Toast. */
public final class LauncherNotice {
    private LauncherNotice() {}

    private static long lastId = -1;       // zuletzt gezeigte id (-1 = noch nichts gelesen)
    private static long lastModified;      // Änderungszeit der zuletzt gelesenen Datei
    private static int ticks;

    public static void tick(final class_310 mc) {
        // The file is checked only on every 100th call.
        if (++ticks % 100 != 0) return; // nur alle 100 Ticks prüfen
        final Path f = FabricLoader.getInstance()
                .getGameDir().resolve("vexoclient").resolve("launcher_notice.json");
        try {
            if (!Files.isRegularFile(f)) {
                // With no file at the first check lastId becomes 0. A file that appears later then
                // counts as new and is shown whatever its id.
                if (lastId < 0) lastId = 0; // keine Notice vorhanden
                return;
            }
            // Unveränderte Datei nicht erneut einlesen.
            final long m = Files.getLastModifiedTime(f).toMillis();
            // lastModified is stored before parsing. A file that fails to parse is not read again
            // until its time changes.
            if (m == lastModified) return;
            lastModified = m;
            final JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            final long id = o.has("id") ? o.get("id").getAsLong() : 0L;
            final boolean first = lastId < 0;
            // New content with an unchanged id shows nothing.
            if (id == lastId) return;
            lastId = id;
            // Beim ersten Lesen nur Nachrichten zeigen, deren id höchstens 2 Minuten zurückliegt.
            if (first && System.currentTimeMillis() - id > 120_000L) return;
            final String title = o.has("title") ? o.get("title").getAsString() : "VexoClient";
            final String text = o.has("text") ? o.get("text").getAsString() : "";
            // Control characters and § are stripped from both title and text.
            VexoToasts.push(VexoToasts.Kind.INFO, title.replaceAll("[\\p{Cntrl}§]", ""), text.replaceAll("[\\p{Cntrl}§]", ""));
        } catch (Exception ignored) {}
    }
}
