/*
 * Looks up lyrics for the current track title from an HTTP lyrics service and caches the result
 * per title. Callers use forSong, plain and state, and each goes through entry. entry returns a
 * cached value, or starts one daemon thread running fetch and returns null until that thread
 * finishes. fetch tries an exact lookup, falls back to a search ranked by pick, parses synced LRC
 * with parse, and caches a Cached record, while status holds a short display message. index maps a
 * playback position to a line, and songOffset and setSongOffset keep a per-song time offset in a
 * properties file.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/** Songtexte zur Musik: synchronisierte LRC-Texte von lrclib.net, passend zum Titel der aktuellen Wiedergabe.
 *  {@link #index} findet die aktive Zeile zur Wiedergabeposition. */
public final class Lyrics {
    private Lyrics() {}

    /** Eine Zeile mit Startzeit (ms) und optional Zeiten je Wort. */
    public record Line(long at, String text, long[] words) {
        public Line(long at, String text) { this(at, text, null); }
    }

    /**
     * LOADING, ERROR and NONE are never cached; state() derives them from the title, the cache and
     * the failure marker.
     */
    public enum State { NONE, LOADING, SYNCED, PLAIN, INSTRUMENTAL, MISSING, ERROR }

    private record Cached(State state, List<Line> lines, List<String> plain) {}

    /** Zeilen-Zeitstempel [mm:ss.xx]. */
    private static final Pattern TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:[.:](\\d{1,3}))?]");
    /** Wort-Zeitstempel <mm:ss.xx>. */
    private static final Pattern WORD = Pattern.compile("<(\\d{1,2}):(\\d{2})(?:[.:](\\d{1,3}))?>");
    /**
     * Access-ordered map capped at 60 titles: adding a 61st evicts the least recently read one.
     * Every access locks CACHE, because get also reorders the entries.
     */
    private static final Map<String, Cached> CACHE = new LinkedHashMap<>(32, 0.75f, true) {
        @Override protected boolean removeEldestEntry(final Map.Entry<String, Cached> e) { return size() > 60; }
    };
    /**
     * Title currently being fetched; while it is set, entry starts no second thread for the same
     * title.
     */
    private static volatile String loading = "";
    /**
     * Last title whose fetch threw an exception. Together with failedAt it drives the ERROR state
     * and the 20 s retry wait.
     */
    private static volatile String failed = "";
    private static volatile long failedAt;
    private static volatile String status = "";
    /**
     * Keys come from key(title). songOffset loads the file into this table once.
     */
    private static final Properties OFFSETS = new Properties();
    private static boolean offsetsLoaded;

    public static List<Line> forSong(final String title) {
        final Cached e = entry(title);
        return e == null ? List.of() : e.lines();
    }

    public static List<String> plain(final String title) {
        final Cached e = entry(title);
        return e == null ? List.of() : e.plain();
    }

    public static State state(final String title) {
        if (title == null || title.isBlank()) return State.NONE;
        final Cached e = entry(title);
        if (e != null) return e.state();
        // A title that last failed stays ERROR until a fetch for it succeeds and is cached, even
        // while a retry runs.
        return title.equals(failed) ? State.ERROR : State.LOADING;
    }

    /** Eintrag aus dem Cache; fehlt er, wird er im Hintergrund geladen (nach Fehler erst nach 20 s erneut). */
    private static Cached entry(final String title) {
        if (title == null || title.isBlank()) return null;
        synchronized (CACHE) {
            final Cached e = CACHE.get(title);
            if (e != null) return e;
        }
        // No new thread starts within 20 s of a failure. Example: after a failure at 100 000 ms, a
        // call at 115 000 waits and a call at 120 000 retries.
        final boolean retryWait = title.equals(failed) && System.currentTimeMillis() - failedAt < 20_000L;
        // Only one loading title is remembered, so switching titles during a load starts another
        // thread for the new title.
        if (!title.equals(loading) && !retryWait) {
            loading = title;
            status = "Songtext wird geladen ...";
            // The duration is read now, on the calling thread, and handed to fetch for the exact
            // lookup and the ranking.
            final long dur = NowPlaying.durationMs();
            final Thread t = new Thread(() -> fetch(title, dur), "VexoClient-Songtext");
            t.setDaemon(true);
            t.start();
        }
        return null;
    }

    public static String status() {
        return status;
    }

    /** Index der an dieser Position aktiven Zeile (-1 davor). */
    public static int index(final List<Line> lines, final long pos) {
        // Binary search for the last line whose at is at or before pos, which requires lines
        // sorted by at, as parse returns them. Example: starts 0, 5000 and 9000 with pos 7000 give
        // 1, and pos -1 gives -1.
        int lo = 0, hi = lines.size() - 1, idx = -1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            if (lines.get(mid).at() <= pos) { idx = mid; lo = mid + 1; } else hi = mid - 1;
        }
        return idx;
    }

    // === Zeitversatz je Song ============================
    private static Path offsetFile() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("vexoclient").resolve("songtext-versatz.properties");
    }

    /** Gespeicherter Zeitversatz (ms) für diesen Song; die Datei wird beim ersten Aufruf gelesen. */
    public static synchronized int songOffset(final String title) {
        // The flag is set before reading, so a missing or unreadable file is tried only once, and
        // later changes on disk are not picked up.
        if (!offsetsLoaded) {
            offsetsLoaded = true;
            try (InputStream in = Files.newInputStream(offsetFile())) {
                OFFSETS.load(in);
            } catch (Exception ignored) {}
        }
        // A missing key gives 0, and so does a stored value that is not a number.
        try { return Integer.parseInt(OFFSETS.getProperty(key(title), "0")); }
        catch (NumberFormatException e) { return 0; }
    }

    /** Zeitversatz merken (0 entfernt ihn), auf +/-10 s begrenzt, und speichern. */
    public static synchronized void setSongOffset(final String title, final int ms) {
        // Called only so that the file is loaded before the table is changed and written back.
        songOffset(title);
        // Example: 15 000 is stored as 10 000 and -12 000 as -10 000, while 0 removes the key
        // instead.
        if (ms == 0) OFFSETS.remove(key(title));
        else OFFSETS.setProperty(key(title), String.valueOf(Math.max(-10_000, Math.min(10_000, ms))));
        // Höchstens 500 Einträge behalten.
        while (OFFSETS.size() > 500) OFFSETS.remove(OFFSETS.keys().nextElement());
        // The whole table is rewritten on each change. Write errors are ignored, so the in-memory
        // value still applies for this run.
        try {
            final Path f = offsetFile();
            Files.createDirectories(f.getParent());
            try (OutputStream out = Files.newOutputStream(f)) {
                OFFSETS.store(out, "VexoClient: Songtext-Zeitversatz je Song (ms)");
            }
        } catch (Exception ignored) {}
    }

    private static String key(final String title) {
        // Example: "Artist - Song!" becomes "artist_song_", so different titles can share one key.
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    private static void fetch(final String title, final long durMs) {
        // If " - " is missing or sits at position 0, the whole title is the song and artist stays
        // empty, which skips the exact lookup.
        String artist = "", song = title;
        final int dash = title.indexOf(" - "); // "Interpret - Titel"
        if (dash > 0) { artist = title.substring(0, dash).trim(); song = title.substring(dash + 3).trim(); }
        // Zusätze wie "(feat. X)" oder "- Remaster" entfernen, sonst wird nichts gefunden
        final String cleanSong = song
                .replaceAll("(?i)\\s*[(\\[](feat|ft|with|remaster|live|radio edit|sped up|slowed)[^)\\]]*[)\\]]", "")
                .replaceAll("(?i)\\s+-\\s+(remaster|live|radio edit|sped up|slowed).*$", "")
                .trim();
        // Keeps only the first listed artist by cutting everything from a comma, an ampersand,
        // feat, ft or " x " onward.
        final String cleanArtist = artist.replaceAll("(?i)\\s*(,|&| feat\\.? | ft\\.? | x ).*$", "").trim();

        JsonObject best = null;
        try {
            // 1. exakter Treffer über Interpret, Titel und Dauer
            if (!artist.isEmpty()) {
                // The duration is sent in whole seconds; 213 600 ms becomes 214.
                final String url = "https://lrclib.net/api/get?artist_name=" + enc(cleanArtist)
                        + "&track_name=" + enc(cleanSong)
                        + (durMs > 0 ? "&duration=" + Math.round(durMs / 1_000.0) : "");
                // A 404 yields null and leads on to the search. Any other non-200 status throws
                // and marks the title as failed.
                final JsonElement e = get(url);
                if (e != null && e.isJsonObject()) best = e.getAsJsonObject();
            }
            // 2. Suche und besten Treffer wählen (bevorzugt mit LRC)
            if (best == null || (str(best, "syncedLyrics").isEmpty() && !bool(best, "instrumental"))) {
                // The search runs when the exact lookup found nothing, or found something with
                // neither synced lyrics nor the instrumental flag. best is passed as the fallback,
                // so a plain-text exact hit survives when the search has no usable item.
                final JsonElement e = get("https://lrclib.net/api/search?q=" + enc((cleanArtist + " " + cleanSong).trim()));
                if (e != null && e.isJsonArray()) best = pick(e.getAsJsonArray(), durMs, best);
            }

            Cached entry;
            // Checked in order: nothing found, instrumental, synced lines, then plain text with at
            // least one non-blank line.
            if (best == null) entry = new Cached(State.MISSING, List.of(), List.of());
            else if (bool(best, "instrumental")) entry = new Cached(State.INSTRUMENTAL, List.of(), List.of());
            else {
                final List<Line> lines = parse(str(best, "syncedLyrics"));
                if (!lines.isEmpty()) entry = new Cached(State.SYNCED, lines, List.of());
                else {
                    final List<String> plain = new ArrayList<>();
                    // Blank lines are kept so stanza breaks remain. PLAIN is chosen only if at
                    // least one line has text.
                    for (String l : str(best, "plainLyrics").split("\r?\n")) plain.add(l.trim());
                    entry = plain.stream().anyMatch(l -> !l.isEmpty())
                            ? new Cached(State.PLAIN, List.of(), plain)
                            : new Cached(State.MISSING, List.of(), List.of());
                }
            }
            status = switch (entry.state()) {
                case SYNCED -> ""; case PLAIN -> "Songtext ohne Zeiten";
                case INSTRUMENTAL -> "Instrumental"; case MISSING -> "Kein Songtext gefunden";
                default -> "";
            };
            // Stored under the original, untrimmed title, the same key that entry looks up.
            synchronized (CACHE) { CACHE.put(title, entry); }
        } catch (Exception e) {
            // Any exception, such as a non-200 status or bad JSON, leaves no cache entry. state
            // then reports ERROR, and entry retries after 20 s.
            status = "Songtext nicht erreichbar";
            failed = title; failedAt = System.currentTimeMillis();
        }
        // Cleared only if no newer title has taken over loading in the meantime.
        if (title.equals(loading)) loading = "";
    }

    /** Bester Treffer der ersten 20: LRC vor reinem Text, dann passende Dauer, dann Reihenfolge. */
    private static JsonObject pick(final JsonArray arr, final long durMs, final JsonObject fallback) {
        JsonObject best = fallback;
        // Lower score wins. Synced lyrics add 0 and plain ones 1000, plus the duration difference,
        // plus 0.5 per list position. For a 200 s track, synced lyrics lasting 203 s at position 2
        // score 3 + 1 = 4, while synced lyrics lasting 210 s at position 0 score 310.
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < Math.min(arr.size(), 20); i++) {
            if (!arr.get(i).isJsonObject()) continue;
            final JsonObject o = arr.get(i).getAsJsonObject();
            final boolean synced = !str(o, "syncedLyrics").isEmpty();
            final boolean plain = !str(o, "plainLyrics").isEmpty();
            if (!synced && !plain && !bool(o, "instrumental")) continue; // ohne Inhalt
            double score = synced ? 0 : 1_000; // LRC bevorzugen
            final JsonElement d = o.get("duration");
            if (durMs > 0 && d != null && d.isJsonPrimitive()) {
                // diff is the absolute duration difference in seconds.
                final double diff = Math.abs(d.getAsDouble() * 1_000 - durMs) / 1_000;
                score += diff > 6 ? 300 + diff : diff; // >6 s = vermutlich andere Fassung
            }
            score += i * 0.5; // bei Gleichstand frühere Treffer bevorzugen
            if (score < bestScore) { bestScore = score; best = o; }
        }
        return best;
    }

    private static boolean bool(final JsonObject o, final String k) {
        final JsonElement e = o.get(k);
        // isBoolean vor getAsBoolean, damit Werte wie "1" nicht als Wahrheitswert gelten
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }
    private static String str(final JsonObject o, final String k) {
        // A missing key or a JSON null gives an empty string.
        final JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    private static String enc(final String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonElement get(final String url) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        // These timeouts bound how long the background thread can block on one request.
        c.setConnectTimeout(5_000); c.setReadTimeout(8_000);
        c.setRequestProperty("User-Agent", "VexoClient (Minecraft-Mod; https://github.com/)");
        c.setRequestProperty("Accept", "application/json");
        final int code = c.getResponseCode();
        if (code == 404) return null; // nicht gefunden, kein Fehler
        if (code != 200) throw new IllegalStateException("HTTP " + code);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static long ms(final Matcher m) {
        // Converts minutes and seconds to ms and scales the fraction by its digit count. [01:02.5]
        // gives 60 000 + 2 000 + 500 = 62 500, while .05 gives 50 and .005 gives 5.
        long ms = Long.parseLong(m.group(1)) * 60_000 + Long.parseLong(m.group(2)) * 1_000;
        if (m.group(3) != null) {
            final String f = m.group(3);
            ms += f.length() == 1 ? Long.parseLong(f) * 100
                    : f.length() == 2 ? Long.parseLong(f) * 10 : Long.parseLong(f);
        }
        return ms;
    }

    /** LRC parsen: mehrere Zeitstempel je Zeile möglich, optional Wort-Zeiten <mm:ss.xx>. */
    static List<Line> parse(final String lrc) {
        if (lrc == null || lrc.isBlank()) return List.of();
        final List<Line> out = new ArrayList<>();
        for (String raw : lrc.split("\r?\n")) {
            final Matcher m = TAG.matcher(raw);
            final List<Long> times = new ArrayList<>();
            int end = 0;
            // "[00:10.00][00:40.00]Hey" yields the times 10 000 and 40 000 for one text. A stamp
            // later in the line ends the loop and stays in the text.
            while (m.find() && m.start() == end) { times.add(ms(m)); end = m.end(); } // nur direkt aufeinanderfolgende Stempel am Anfang
            String body = raw.substring(end);
            long[] words = null;
            if (body.indexOf('<') >= 0) {
                final Matcher w = WORD.matcher(body);
                final List<Long> wt = new ArrayList<>();
                final StringBuilder text = new StringBuilder();
                int last = 0;
                // The first word after a word tag takes that tag's time, and later words in the
                // same run get -1.
                long pending = -1; // Zeit für das nächste Wort (-1 = keine)
                while (w.find()) {
                    final String chunk = body.substring(last, w.start()).trim();
                    if (!chunk.isEmpty()) for (String word : chunk.split("\\s+")) {
                        wt.add(pending); pending = -1;
                        text.append(text.length() > 0 ? " " : "").append(word);
                    }
                    pending = ms(w); last = w.end();
                }
                final String rest = body.substring(last).trim();
                if (!rest.isEmpty()) for (String word : rest.split("\\s+")) {
                    wt.add(pending); pending = -1;
                    text.append(text.length() > 0 ? " " : "").append(word);
                }
                // Wörter ohne eigene Zeit übernehmen die des vorigen Worts
                if (!wt.isEmpty() && wt.stream().anyMatch(t -> t >= 0)) {
                    words = new long[wt.size()];
                    // Untimed words before the first word tag take the line's first start time, or
                    // 0 if it has none. For a line at 5 000 with "a <00:06.00>b c", the words get
                    // 5 000, 6 000 and 6 000.
                    long prev = times.isEmpty() ? 0 : times.get(0);
                    for (int i = 0; i < words.length; i++) {
                        final long v = wt.get(i);
                        words[i] = v >= 0 ? v : prev; prev = words[i];
                    }
                }
                // Word tags are removed from the displayed text, and the words are joined by
                // single spaces.
                body = text.toString();
            }
            final String text = body.trim();
            // When a line repeats under several stamps, only the first copy keeps the word times.
            // A line without a leading stamp adds nothing.
            for (int i = 0; i < times.size(); i++)
                out.add(new Line(times.get(i), text, i == 0 ? words : null));
        }
        // List.sort is stable, so lines with equal stamps keep their order from the file.
        out.sort((o1, o2) -> Long.compare(o1.at(), o2.at())); // index braucht sortierte Zeilen
        return out;
    }
}
