/*
 * Keeps a bounded in-memory history of timestamped chat lines, reads it lazily from
 * chat_history.txt and writes it back as tab-separated lines after every 15 additions, on
 * disconnect and at JVM shutdown. New lines arrive through add, which ChatTweaks.decorate calls
 * for each line shown with count 1. A join only stamps a time, and tick later replays the newest
 * lines once. /chatsuche scans the same history newest first. The deque and counters are guarded
 * by the class lock, while replay and search print from a copy or hit list outside it.
 */
package de.soltazo.vexoclient.module;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Rettet den Chat über den Neustart hinweg.
 *
 * Die letzten Zeilen bleiben in einer Datei liegen und kommen beim Wiederbetreten
 * zurück — mit Datum, grau, damit sie nicht mit dem echten Gespräch verwechselt
 * werden. Dazu eine Suche über den ganzen Verlauf mit /chatsuche.
 */
public final class ChatMemory {

    /**
     * Returns null until a ChatTweaks has been constructed, so every caller checks for null.
     */
    private static ChatTweaks cfg() {
        return ChatTweaks.instanceOrNull();
    }

    /**
     * Cap on stored lines, enforced in add and after load; the oldest lines are dropped first.
     */
    private static final int MAX = 1000;
    /**
     * Used for replay and search prefixes as day.month. hour:minute, without a year.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM. HH:mm");

    // [millis, zeile]
    private static final ArrayDeque<String[]> LINES = new ArrayDeque<>();
    /**
     * Set before the read is attempted, so a missing or broken file is not read again. Until it is
     * set, save does nothing.
     */
    private static boolean loaded;
    /**
     * Lines added since the last save; save resets it.
     */
    private static int unsaved;
    /**
     * Epoch millis at which tick replays the history; 0 means no replay is pending.
     */
    private static long showAt;

    /** Gesetzt, während eigene Zeilen ausgegeben werden; solche Zeilen werden nicht gespeichert. */
    public static volatile boolean printing;

    /** Ausgabeziel für eigene Zeilen; standardmäßig verworfen, bis es von außen gesetzt wird. */
    public static Consumer<String> out = s -> {};

    private ChatMemory() { }

    /* ---------------- speichern ---------------- */

    /** Hängt eine Zeile an. Gesamtzahl bleibt bei {@link #MAX}; nach 15 neuen Zeilen wird gespeichert. */
    public static synchronized void add(String plain) {
        var c = cfg();
        // Skips lines printed by this class, blank or null lines, and everything while the module
        // is missing, disabled or has history keeping off.
        if (printing || c == null || !c.enabled || !c.keepHistory()
                || plain == null || plain.isBlank()) return;
        // The file is read first so new lines land after stored ones and the next save keeps the
        // stored history.
        load();
        // Each entry must fit one file line, so "a\nb" is stored as "a b".
        LINES.addLast(new String[]{Long.toString(System.currentTimeMillis()),
                plain.replace('\n', ' ')});
        while (LINES.size() > MAX) LINES.removeFirst();
        // Writes every 15th new line; the disconnect and shutdown hooks write the rest.
        if (++unsaved >= 15) save();
    }

    /** Einlesen erst bei Bedarf (speichern, suchen, anzeigen) — nicht beim Start. */
    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            var p = VexoPaths.read("chat_history.txt");
            if (!Files.exists(p)) return;
            for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                int tab = l.indexOf('\t');
                // Splits at the first tab only, so the text may itself contain tabs. Lines without
                // a tab or starting with one are skipped.
                if (tab > 0) LINES.addLast(new String[]{l.substring(0, tab), l.substring(tab + 1)});
            }
            while (LINES.size() > MAX) LINES.removeFirst();
        } catch (IOException | RuntimeException e) {
            // History then starts empty, but loaded stays true and the next save overwrites the
            // file.
            VexoClient.LOGGER.debug("Chat-Verlauf konnte nicht geladen werden", e);
        }
    }

    public static synchronized void save() {
        // Without this check, a save before any load would replace the stored file with an empty
        // history.
        if (!loaded) return;
        unsaved = 0;
        StringBuilder sb = new StringBuilder();
        // Writes millis, tab, text, newline: the exact form load parses.
        for (String[] l : LINES) sb.append(l[0]).append('\t').append(l[1]).append('\n');
        try {
            Path p = VexoPaths.file("chat_history.txt");
            // Creates the folder on the first save.
            Files.createDirectories(p.getParent());
            Files.writeString(p, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            VexoClient.LOGGER.debug("Chat-Verlauf konnte nicht gespeichert werden", e);
        }
    }

    /**
     * Turns stored millis into local time in the DAY pattern. An unparsable timestamp, e.g. from a
     * hand-edited file, yields "?".
     */
    private static String when(String millis) {
        try {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(millis)),
                    ZoneId.systemDefault()).format(DAY);
        } catch (RuntimeException e) {
            return "?";
        }
    }

    /** Zeigt eine eigene Zeile im echten Chat. Läuft über {@link #printing}, damit sie nicht wieder gespeichert wird. */
    private static void print(String s) {
        // The static flag is seen by add and ChatTweaks.decorate while out.accept runs. finally
        // clears it even if accept throws.
        printing = true;
        try { out.accept(s); } finally { printing = false; }
    }

    /* ---------------- nach dem Betreten ---------------- */

    /** Beim Betreten merken, erst nach kurzer Pause zeigen. */
    public static void onJoin() {
        // Only stamps a time 1500 ms ahead; tick does the output.
        showAt = System.currentTimeMillis() + 1500;
    }

    public static void tick() {
        // This zero check keeps the per-tick cost small. showAt is cleared before the config
        // check, so each join replays at most once, even when the feature is off.
        if (showAt == 0 || System.currentTimeMillis() < showAt) return;
        showAt = 0;
        var c = cfg();
        if (c == null || !c.enabled || !c.keepHistory()) return;

        List<String[]> last;
        synchronized (ChatMemory.class) {
            load();
            // Copied under the lock so printing does not hold it and the deque may change
            // meanwhile.
            last = new ArrayList<>(LINES);
        }
        // Asks for restoreLines but never more than stored: 15 requested with 4 stored shows 4.
        // Zero prints nothing, not even the header.
        int n = Math.min(c.restoreLines(), last.size());
        if (n <= 0) return;
        print("\u00A78\u2500\u2500 Verlauf der letzten Sitzung \u2500\u2500");
        // Takes the last n entries, oldest first.
        for (String[] l : last.subList(last.size() - n, last.size())) {
            print("\u00A78[" + when(l[0]) + "] \u00A77" + l[1]);
        }
        print("\u00A78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /* ---------------- /chatsuche ---------------- */

    public static void search(String q) {
        // A null or whitespace-only query prints the usage line. Both sides are lowercased with
        // Locale.ROOT, so matching ignores case.
        String s = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            print("\u00A7eChat-Suche: /chatsuche <Wort>");
            return;
        }
        List<String[]> hits = new ArrayList<>();
        synchronized (ChatMemory.class) {
            load();
            var it = LINES.descendingIterator();
            // Walks newest first and stops at 15 hits, so older matches are not shown.
            while (it.hasNext() && hits.size() < 15) {
                String[] l = it.next();
                if (l[1].toLowerCase(Locale.ROOT).contains(s)) hits.add(l);
            }
        }
        if (hits.isEmpty()) {
            // Echoes the trimmed query in the user's own casing.
            print("\u00A7eChat-Suche: nichts gefunden für \u201E" + q.trim() + "\u201C");
            return;
        }
        print("\u00A7eChat-Suche \u201E" + q.trim() + "\u201C \u2013 " + hits.size()
                + " Treffer (neueste oben):");
        for (String[] l : hits) print("\u00A78[" + when(l[0]) + "] \u00A7f" + l[1]);
    }

    /**
     * Without an argument, /chatsuche shows usage via search(""). greedyString takes the rest of
     * the line, spaces included, as one query.
     */
    public static <S> void registerCommand(CommandDispatcher<S> d) {
        d.register(LiteralArgumentBuilder.<S>literal("chatsuche")
                .executes(c -> { search(""); return 1; })
                .then(RequiredArgumentBuilder.<S, String>argument("text", StringArgumentType.greedyString())
                        .executes(c -> { search(StringArgumentType.getString(c, "text")); return 1; })));
    }

    /**
     * Each call registers every callback and the shutdown save thread again.
     */
    public static void registerHooks() {
        ClientCommandRegistrationCallback.EVENT.register((d, reg) -> registerCommand(d));
        ClientPlayConnectionEvents.JOIN.register((h, s, client) -> onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((h, client) -> save());
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        Runtime.getRuntime().addShutdownHook(new Thread(ChatMemory::save, "VexoClient-ChatVerlauf"));
    }
}
