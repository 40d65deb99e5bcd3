/*
 * Tracks which song is playing on this machine and how far into it playback is, so that callers
 * can read title(), positionMs() and related getters. Each call to title() or ad() stamps wantedAt
 * and starts a low-priority daemon poller if none is alive; it polls once a second until no one
 * has asked for a minute. On Windows each poll combines window titles with a long-running
 * PowerShell helper whose output lines a reader thread passes to pickSession, which ranks
 * sessions, detects ads and advances a local position clock. Other systems query osascript or
 * playerctl on every poll. Every result goes through set, which normalises the title and treats
 * short gaps as a pause.
 */
package de.soltazo.vexoclient.social;

import de.soltazo.vexoclient.VexoClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class NowPlaying {

    private NowPlaying() {}

    /**
     * Title shown to callers, where an empty string means nothing is playing; only set writes it.
     */
    private static volatile String title = "";
    private static volatile String source = "";
    /**
     * Time of the last title() or ad() call; the poller ends once this is 60 seconds old.
     */
    private static volatile long wantedAt;
    /**
     * Position in ms at time posAt for the track named by posTitle; -1 until a media session has
     * reported one.
     */
    private static volatile long posBase = -1;
    private static volatile long posAt;
    private static volatile boolean paused;
    /**
     * Time the title last changed, used as a rough elapsed-time estimate when no exact position
     * exists.
     */
    private static volatile long changedAt;
    private static volatile String posTitle = "";
    private static volatile long durationMs;
    private static volatile boolean ad;
    /**
     * Time a non-empty title was last set; an empty poll within 7 seconds of it freezes the track
     * as paused instead of clearing it.
     */
    private static volatile long lastSeen;
    /**
     * Best title from the latest media session report, empty when there is none or during an ad;
     * poll prefers it over window titles.
     */
    private static volatile String mediaTitle = "";

    public static String title() {
        wantedAt = System.currentTimeMillis();
        ensure();
        return title;
    }

    /**
     * Uses the session clock when it belongs to the shown title, capped at the duration when that
     * is known; otherwise it falls back to the time since the title changed, e.g. a title set 30 s
     * ago gives 30000. Returns -1 when nothing plays.
     */
    public static long positionMs() {
        String t = title;
        if (t.isEmpty()) return -1;
        if (posBase >= 0 && t.equals(posTitle)) {
            long pos = paused ? posBase : clockNow(System.currentTimeMillis());
            long d = durationMs;
            return d > 0 ? Math.min(pos, d) : pos;
        }
        return changedAt > 0 ? System.currentTimeMillis() - changedAt : -1;
    }

    /**
     * True only when the position comes from a media session for the shown title, not from the
     * changedAt estimate.
     */
    public static boolean exact() {
        return posBase >= 0 && title.equals(posTitle);
    }

    /**
     * Zero when the timing data belongs to a different track than the shown title.
     */
    public static long durationMs() {
        return title.equals(posTitle) ? durationMs : 0;
    }

    public static String source() {
        return source;
    }

    public static boolean ad() {
        wantedAt = System.currentTimeMillis();
        ensure();
        return ad;
    }

    /**
     * A pause flag left over from another track is ignored.
     */
    public static boolean paused() {
        return paused && title.equals(posTitle);
    }

    /**
     * Last track passed to clock; a different track string resets the clock there.
     */
    private static volatile String lastTrack = "";
    private static volatile long trackChangedAt;

    /**
     * Poller thread; it is only checked and replaced inside the synchronized ensure, so a second
     * one is not started while it lives.
     */
    private static Thread thread;

    private static volatile String debug = "";

    public static String debug() {
        return debug;
    }

    private static synchronized void ensure() {
        // A live poller keeps looping because wantedAt was just refreshed by the caller.
        if (thread != null && thread.isAlive()) return;
        thread = new Thread(() -> {
            try {
                // Keeps polling while some caller asked within the last minute; after that the
                // thread ends and a later call starts a new one.
                while (System.currentTimeMillis() - wantedAt < 60_000) {
                    try {
                        // A failing poll clears the title instead of ending the loop.
                        poll();
                    } catch (Exception e) {
                        set("", "");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } finally {
                // On exit the helper process is stopped and lastSeen is zeroed first, so the
                // following set clears the title instead of freezing it as paused.
                stopMedia();
                mediaTitle = "";
                lastSeen = 0;
                set("", "");
            }
        }, "VexoClient-Musik");
        // Daemon, so it never keeps the JVM alive.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private static void poll() throws Exception {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            // Window titles are read on every poll; the media helper is consulted unless it has
            // been marked failed.
            String[] win = windowSong();
            boolean media = !mediaFailed && pollWindowsMedia();
            // Priority: an ad blanks everything, then the media session title, then a matching
            // window title; the tasklist fallback runs only when neither the media helper nor
            // window listing works.
            if (ad) {
                set("", "");
            } else if (!mediaTitle.isEmpty()) {
                set(mediaTitle, mediaSource);
            } else if (win != null) {
                set(win[0], win[1]);
            } else if (!media && !WinTitles.available()) {
                pollWindowsTitle();
            } else {
                set("", "");
            }
            // Status text for debug(); it is logged only when it differs from the previous poll.
            String d = "Fenster: " + (WinTitles.available() ? (win == null ? "kein Song" : "ok") : WinTitles.error)
                    + " · Medien: " + (mediaFailed ? "nicht verfügbar" + (mediaError.isEmpty() ? "" : " (" + mediaError + ")") : (mediaLines > 0 ? "ok" : "startet ..."));
            if (!d.equals(debug)) {
                VexoClient.LOGGER.info("Musik-Erkennung: {} | erkannt: {}", d, title.isEmpty() ? "-" : source + ": " + title);
            }
            debug = d;
        } else if (os.contains("mac")) {
            // AppleScript returns 'artist - name' only while the first player is running and
            // playing; blank output falls through to the second player.
            String t = run(List.of("osascript", "-e", "if application \"Spotify\" is running then tell application \"Spotify\" to if player state is playing then return (artist of current track) & \" - \" & (name of current track)"));
            if (!t.trim().isEmpty()) {
                set(t.trim(), "Spotify");
                return;
            }
            t = run(List.of("osascript", "-e", "if application \"Music\" is running then tell application \"Music\" to if player state is playing then return (artist of current track) & \" - \" & (name of current track)"));
            set(t.trim(), "Apple Music");
        } else {
            // Lists every player's status, name and 'artist - title'; the first line whose status
            // is playing wins, otherwise the title is cleared.
            String out = run(List.of("playerctl", "-a", "metadata", "--format", "{{status}}|{{playerName}}|{{artist}} - {{title}}"));
            for (String line : out.split("\n")) {
                // Limit 3 keeps any '|' inside the song text in the last field.
                String[] p = line.split("\\|", 3);
                if (p.length == 3 && p[0].trim().equalsIgnoreCase("playing")) {
                    set(p[2].trim(), p[1].trim());
                    return;
                }
            }
            set("", "");
        }
    }

    /**
     * Scans windows for a player whose title looks like 'artist - song' and returns {title,
     * source}, or null. Desktop players are matched by executable and skipped while the title is
     * just the app name; any other window, such as a browser, is matched by a title suffix.
     */
    private static String[] windowSong() {
        if (!WinTitles.available()) return null;
        for (WinTitles.Win w : WinTitles.windows()) {
            String t = w.title();
            String low = t.toLowerCase(Locale.ROOT);
            switch (w.exe()) {
                case "spotify.exe" -> { if (t.contains(" - ") && !low.startsWith("spotify")) return new String[]{t, "Spotify"}; }
                case "amazon music.exe", "amazonmusic.exe" -> { if (t.contains(" - ") && !low.startsWith("amazon music")) return new String[]{t, "Amazon Music"}; }
                case "tidal.exe" -> { if (t.contains(" - ") && !low.equals("tidal")) return new String[]{t, "TIDAL"}; }
                case "deezer.exe" -> { if (t.contains(" - ") && !low.startsWith("deezer")) return new String[]{t, "Deezer"}; }
                default -> {
                    if (low.contains(" - youtube music")) return new String[]{t.substring(0, low.indexOf(" - youtube music")), "YouTube Music"};
                    // A title of the form 'A • B - suffix' becomes 'A - B' with the trailing app
                    // suffix removed.
                    if (low.contains("spotify") && t.contains(" • ")) return new String[]{t.substring(0, t.indexOf(" • ")) + " - " + t.substring(t.indexOf(" • ") + 3).replaceAll("(?i)\\s*-\\s*spotify.*$", ""), "Spotify"};
                }
            }
        }
        return null;
    }

    /**
     * Applies the same control-character removal and 80-character cap as set, but not its dash
     * trimming; posTitle is built with it.
     */
    private static String cleanTitle(String t) {
        t = t == null ? "" : t.replaceAll("[\\p{Cntrl}]", "").trim();
        if (t.length() > 80) t = t.substring(0, 80);
        return t;
    }

    private static void set(String t, String src) {
        t = t == null ? "" : t.replaceAll("[\\p{Cntrl}]", "").trim();
        // Drops a dangling dash that is left when the artist or song is empty, e.g. '- Song'
        // becomes 'Song'.
        if (t.startsWith("- ")) t = t.substring(2).trim();
        if (t.endsWith(" -")) t = t.substring(0, t.length() - 2).trim();
        if (t.length() > 80) t = t.substring(0, 80);
        long now = System.currentTimeMillis();
        // An empty result within 7 s of a real title is treated as a pause: the position is frozen
        // and the title kept. Ads skip this, so the title clears at once.
        if (t.isEmpty() && !ad && !title.isEmpty() && now - lastSeen < 7000) {
            // Freezes only once; repeated empty polls keep the first frozen position.
            if (!paused || !title.equals(posTitle)) {
                long p = positionMs();
                if (p >= 0) {
                    posBase = p;
                    posAt = now;
                    posTitle = title;
                }
                paused = true;
                // The clock is stopped at its current value, so clockNow stays constant while
                // paused.
                clockPos = clockNow(now);
                clockAt = now;
                clockPlaying = false;
            }
            return;
        }
        // Only real titles renew the 7-second grace window.
        if (!t.isEmpty()) lastSeen = now;
        // A title frozen above that returns without a media session runs on from its frozen position.
        if (!t.isEmpty() && paused && mediaTitle.isEmpty()) {
            if (posBase >= 0) clockPos = posBase;
            clockAt = now;
            posAt = now;
            clockPlaying = true;
            paused = false;
        }
        // changedAt moves only on an actual change, so repeated polls of the same song keep the
        // elapsed estimate growing.
        if (!t.equals(title)) changedAt = now;
        title = t;
        source = t.isEmpty() ? "" : src;
    }

    /**
     * PowerShell helper run as a long-lived child. It loads the system media transport controls
     * API, then once a second writes 'NP' followed by one tab-led entry per playing or paused
     * session: app id, artist, title, position ms, last update as Unix ms, end ms and status,
     * joined by character 31. Errors become 'ERR ' lines, and the loop stops once process __PID__
     * is gone.
     */
    private static final String SCRIPT = String.join("\n",
            "$ErrorActionPreference='Stop'",
            "$o=New-Object System.IO.StreamWriter([Console]::OpenStandardOutput(),(New-Object System.Text.UTF8Encoding $false))",
            "$o.AutoFlush=$true",
            "trap { $o.WriteLine('ERR ' + ($_.Exception.Message -replace '[\\r\\n]',' ')); continue }",
            "Add-Type -AssemblyName System.Runtime.WindowsRuntime",
            "$at=[System.WindowsRuntimeSystemExtensions].GetMethods()|?{$_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'}|Select-Object -First 1",
            "function Aw($op,$t){$x=$at.MakeGenericMethod($t).Invoke($null,@($op));$x.Wait(-1)|Out-Null;$x.Result}",
            "$M=[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]",
            "$P=[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties,Windows.Media.Control,ContentType=WindowsRuntime]",
            "$mgr=Aw ($M::RequestAsync()) $M",
            "$sep=[string][char]31",
            "while($true){",
            " if(-not (Get-Process -Id __PID__ -ErrorAction SilentlyContinue)){break}",
            " $line='NP'",
            " try{",
            "  foreach($s in $mgr.GetSessions()){",
            "   try{",
            "    $st=$s.GetPlaybackInfo().PlaybackStatus.ToString()",
            "    if($st -ne 'Playing' -and $st -ne 'Paused'){continue}",
            "    $a='';$t=''",
            "    try{$p=Aw ($s.TryGetMediaPropertiesAsync()) $P;$a=([string]$p.Artist) -replace '[\\t\\r\\n]',' ';$t=([string]$p.Title) -replace '[\\t\\r\\n]',' '}catch{}",
            "    $pos=-1;$upd=0;$end=0",
            "    try{$tl=$s.GetTimelineProperties();$pos=[long]$tl.Position.TotalMilliseconds;$upd=[long]$tl.LastUpdatedTime.ToUnixTimeMilliseconds();$end=[long]$tl.EndTime.TotalMilliseconds}catch{}",
            "    $line+=\"`t\"+$s.SourceAppUserModelId+$sep+$a+$sep+$t+$sep+$pos+$sep+$upd+$sep+$end+$sep+$st",
            "   }catch{}",
            "  }",
            " }catch{}",
            " $o.WriteLine($line)",
            " Start-Sleep -Milliseconds 1000",
            "}");

    /**
     * Current helper process, or null; startMedia sets it and stopMedia clears it.
     */
    private static Process media;
    private static volatile long mediaStartedAt;
    /**
     * NP lines read from the current helper; zero means it has not reported yet.
     */
    private static volatile int mediaLines;
    /**
     * Once true, this class never clears it, so later polls skip the helper.
     */
    private static volatile boolean mediaFailed;
    /**
     * Restarts after a helper died having reported; beyond 3 the helper is given up.
     */
    private static int mediaRestarts;
    private static boolean hookAdded;
    /**
     * When false, sessions from apps outside the known music list are ignored.
     */
    public static volatile boolean allMedia = true;

    private static volatile String mediaSource = "";

    /**
     * Tells whether media data is there or may soon be. A live helper counts while it has reported
     * or is under 10 s old. A dead helper that never reported, or the fourth death after
     * reporting, marks media as failed; otherwise a new helper starts.
     */
    private static boolean pollWindowsMedia() {
        Process p = media;
        if (p != null && p.isAlive()) return mediaLines > 0 || System.currentTimeMillis() - mediaStartedAt < 10_000;
        if (p != null && (mediaLines == 0 || ++mediaRestarts > 3)) {
            mediaFailed = true;
            media = null;
            return false;
        }
        return startMedia();
    }

    private static boolean startMedia() {
        try {
            // The helper watches this JVM's pid and exits by itself once it is gone.
            String script = SCRIPT.replace("__PID__", Long.toString(ProcessHandle.current().pid()));
            // -EncodedCommand takes Base64 of UTF-16LE text, which avoids quoting the multi-line
            // script on the command line.
            String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
            Process p = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass", "-WindowStyle", "Hidden", "-EncodedCommand", encoded)
                    .redirectErrorStream(true).start();
            p.getOutputStream().close();
            media = p;
            mediaLines = 0;
            mediaStartedAt = System.currentTimeMillis();
            // The shutdown hook is registered once, however often the helper restarts.
            if (!hookAdded) {
                hookAdded = true;
                Runtime.getRuntime().addShutdownHook(new Thread(NowPlaying::stopMedia, "VexoClient-Musik-Ende"));
            }
            // Output is read on its own daemon thread, so the one-second poll never blocks on the
            // pipe.
            Thread reader = new Thread(() -> readMedia(p), "VexoClient-Musik-Leser");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (Exception e) {
            mediaFailed = true;
            return false;
        }
    }

    /**
     * Runs until the helper's output ends: ERR lines feed the debug text, NP lines are counted and
     * parsed, and any other line is skipped.
     */
    private static void readMedia(Process p) {
        try (var r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("ERR ")) {
                    mediaError = line.substring(4);
                    VexoClient.LOGGER.info("Musik-Erkennung (Windows-Medien): {}", mediaError);
                    continue;
                }
                if (!line.startsWith("NP")) continue;
                mediaLines++;
                pickSession(line);
            }
        } catch (Exception e) {
        }
    }

    private static volatile String mediaError = "";

    /**
     * Last non-empty artist and title per app id, reused when a session outside the first music
     * app reports a blank title.
     */
    private static final Map<String, String[]> LAST_PROPS = new ConcurrentHashMap<>();

    /**
     * Start of the current ad run, or zero; the ad flag drops after 180 s of it.
     */
    private static long adSince;
    /**
     * Consecutive reports that show an ad, capped at 9.
     */
    private static int adHits;

    /**
     * Maps a session app id to a display name: known substrings come first; otherwise '.exe' and a
     * '_' plus 13 lowercase alphanumerics plus '!...' suffix are removed and the last dotted part
     * is capitalised, e.g. 'Foo.Bar_abcdefghijklm!App' gives 'Bar'; an empty result gives
     * 'Medien'.
     */
    static String appName(String id) {
        String a = id.toLowerCase(Locale.ROOT);
        String[][] known = {{"chrome", "Chrome"}, {"msedge", "Edge"}, {"firefox", "Firefox"}, {"opera", "Opera"},
                {"brave", "Brave"}, {"vivaldi", "Vivaldi"}, {"vlc", "VLC"}, {"zunemusic", "Medienplayer"},
                {"zunevideo", "Filme & TV"}, {"wmplayer", "Windows Media Player"}, {"discord", "Discord"},
                {"twitch", "Twitch"}, {"netflix", "Netflix"}, {"disney", "Disney+"}, {"primevideo", "Prime Video"},
                {"foobar", "foobar2000"}, {"aimp", "AIMP"}, {"musicbee", "MusicBee"}, {"winamp", "Winamp"},
                {"potplayer", "PotPlayer"}, {"mpc", "MPC"}};
        for (String[] k : known) if (a.contains(k[0])) return k[1];
        String n = id.replaceAll("(?i)\\.exe$", "").replaceAll("_[a-z0-9]{13}!.*$", "");
        int dot = n.lastIndexOf('.');
        // A trailing dot keeps the whole name instead of giving an empty string.
        n = (dot < 0 || dot >= n.length() - 1) ? n : n.substring(dot + 1);
        return n.isEmpty() ? "Medien" : Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * Picks one session from an NP line by lowest rank: known music apps 0-6, others 10, plus 100
     * when paused, so a playing browser (10) beats a paused music app (100).
     */
    static void pickSession(String line) {
        String bestTitle = "";
        String bestSource = "";
        int bestRank = Integer.MAX_VALUE;
        long bestPos = -1;
        long bestDur = 0;
        boolean bestPaused = false;
        boolean adSeen = false;
        long bestUpd = 0;
        long bestRaw = -1;
        String[] sessions = line.split("\t");
        // Index 0 is the 'NP' marker, so sessions start at 1.
        for (int i = 1; i < sessions.length; i++) {
            // Limit -1 keeps trailing empty fields, so the field positions stay aligned.
            String[] f = sessions[i].split("\u001f", -1);
            if (f.length < 3) continue;
            String app = f[0].toLowerCase(Locale.ROOT);
            String artist = f[1].trim();
            String song = f[2].trim();
            boolean spotify = app.contains("spotify");
            String status = f.length >= 7 ? f[6].trim() : "";
            // A playing ad in the first music app is only noted and is never chosen.
            if (spotify && status.equalsIgnoreCase("Playing") && isAd(artist, song)) {
                adSeen = true;
                continue;
            }
            // A blank title reuses cached properties for other apps; the first music app is
            // skipped instead.
            if (song.isEmpty()) {
                String[] last = spotify ? null : LAST_PROPS.get(f[0]);
                if (last != null) {
                    artist = last[0];
                    song = last[1];
                } else {
                    continue;
                }
            } else {
                LAST_PROPS.put(f[0], new String[]{artist, song});
            }
            String src;
            int rank;
            if (app.contains("spotify")) {
                src = "Spotify";
                rank = 0;
            } else if (app.contains("amazon")) {
                src = "Amazon Music";
                rank = 1;
            } else if (app.contains("applemusic") || app.contains("apple.music") || app.contains("itunes")) {
                src = "Apple Music";
                rank = 2;
            } else if (app.contains("deezer")) {
                src = "Deezer";
                rank = 3;
            } else if (app.contains("tidal")) {
                src = "TIDAL";
                rank = 4;
            } else if (app.contains("soundcloud")) {
                src = "SoundCloud";
                rank = 5;
            } else if (app.contains("youtube") && app.contains("music")) {
                src = "YouTube Music";
                rank = 6;
            } else if (allMedia) {
                src = appName(f[0]);
                rank = 10;
            } else {
                continue;
            }
            boolean isPaused = f.length >= 7 && f[6].trim().equalsIgnoreCase("Paused");
            if (isPaused) rank += 100;
            // Strict less-than keeps the first session among equal ranks.
            if (rank < bestRank) {
                bestRank = rank;
                bestPaused = isPaused;
                bestSource = src;
                bestTitle = artist.isEmpty() ? song : artist + " - " + song;
                bestPos = -1;
                if (f.length >= 6) {
                    try {
                        // These values go to clock below as the raw position, update time and
                        // duration.
                        long pos = Long.parseLong(f[3].trim());
                        long upd = Long.parseLong(f[4].trim());
                        bestDur = Long.parseLong(f[5].trim());
                        bestUpd = upd;
                        bestRaw = pos;
                        if (pos >= 0 && upd > 0) bestPos = isPaused ? pos : pos + Math.max(0, System.currentTimeMillis() - upd);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // An ad counts only when nothing else is playing or the best session is paused.
        boolean adNow = adSeen && (bestTitle.isEmpty() || bestRank >= 100);
        long t0 = System.currentTimeMillis();
        // Debounce: two ad reports in a row set the flag, e.g. ad, ad gives adHits 2; one clean
        // report resets it to 0.
        adHits = adNow ? Math.min(adHits + 1, 9) : 0;
        adNow = adHits >= 2;
        if (adNow && adSince == 0) adSince = t0;
        else if (!adNow) adSince = 0;
        // After 180 s of continuous ad reports the flag drops, although adHits stays high.
        ad = adNow && t0 - adSince < 180_000;
        long now = System.currentTimeMillis();
        // Written on the reader thread and read by poll and set through volatile fields; during an
        // ad the title is blanked so poll clears it.
        mediaTitle = ad ? "" : bestTitle;
        mediaSource = bestSource;
        paused = !bestTitle.isEmpty() && bestPaused;
        if (bestTitle.isEmpty()) {
            // lastTrack resets only when nothing is shown, so the next track counts as first and
            // takes its reported position.
            if (!ad && title.isEmpty()) lastTrack = "";
            return;
        }
        // Advances the local clock, then copies it into posBase, posAt and durationMs for the
        // getters.
        clock(bestTitle, !bestPaused, bestRaw, bestUpd, bestDur, now);
        posBase = clockNow(now);
        posAt = now;
        durationMs = clockDur;
        posTitle = cleanTitle(bestTitle);
    }

    /**
     * Local playback clock: clockPos at time clockAt, advancing while clockPlaying; clockUpd is
     * the last accepted session update time and clockDur the duration, or 0.
     */
    private static volatile long clockPos;
    private static volatile long clockAt;
    private static volatile long clockUpd = Long.MIN_VALUE;
    private static volatile long clockDur;
    private static volatile boolean clockPlaying;

    /**
     * E.g. clockPos 10000, playing, 2500 ms after clockAt gives 12500, capped at clockDur when
     * known.
     */
    static long clockNow(long now) {
        long p = clockPlaying ? clockPos + Math.max(0, now - clockAt) : clockPos;
        return clockDur > 0 ? Math.min(p, clockDur) : p;
    }

    static void clock(String track, boolean playing, long raw, long upd, long dur, long now) {
        // A report is fresh only with a valid position and an update time not seen before; stale
        // reports can only toggle play state.
        boolean fresh = raw >= 0 && upd > 0 && upd != clockUpd;
        if (!track.equals(lastTrack)) {
            boolean first = lastTrack.isEmpty();
            lastTrack = track;
            trackChangedAt = now;
            // For the first track, or a new track with fresh timing, the reported position is
            // used, extrapolated since the update while playing; otherwise the track starts at 0,
            // since the timing is unchanged from the previous track.
            if (first || fresh) {
                if (raw >= 0 && upd > 0) {
                    clockPos = playing ? raw + Math.max(0, now - upd) : raw;
                    clockDur = dur > 0 ? dur : 0;
                } else {
                    clockPos = 0;
                    clockDur = 0;
                }
                clockUpd = upd;
                clockAt = now;
                clockPlaying = playing;
                return;
            }
            clockPos = 0;
            clockDur = 0;
            clockUpd = upd;
            clockAt = now;
            clockPlaying = playing;
            return;
        }
        if (fresh) {
            // On resume, time counts from now rather than from the update stamp, so the paused
            // time is not added.
            long since = !clockPlaying && playing ? Math.max(upd, now) : upd;
            long rep = playing ? raw + Math.max(0, now - since) : raw;
            clockUpd = upd;
            clockPos = rep;
            clockAt = now;
            if (dur > 0) clockDur = dur;
        } else if (playing != clockPlaying) {
            clockPos = clockNow(now);
            clockAt = now;
        }
        clockPlaying = playing;
    }

    private static long positionMsRaw() {
        return posBase < 0 ? 0 : (paused ? posBase : posBase + Math.min(5_000, System.currentTimeMillis() - posAt));
    }

    /**
     * Flags titles equal to the app name or common English and German ad words, or an empty artist
     * whose title contains them, e.g. artist '' and title 'Werbung 30s' gives true.
     */
    static boolean isAd(String artist, String song) {
        String a = artist.trim().toLowerCase(Locale.ROOT);
        String t = song.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty() && a.isEmpty()) return false;
        if (a.equals("spotify") || t.equals("spotify") || t.equals("advertisement") || t.equals("werbung")
                || t.equals("anzeige") || t.equals("spotify free") || t.equals("spotify premium") || t.startsWith("advertisement "))
            return true;
        return a.isEmpty() && (t.contains("spotify") || t.contains("werbung"));
    }

    /**
     * Synchronized because the poller's exit and the shutdown hook both call it; mediaFailed is
     * left as it is.
     */
    private static synchronized void stopMedia() {
        Process p = media;
        media = null;
        if (p != null) p.destroy();
        mediaLines = 0;
        mediaRestarts = 0;
        mediaTitle = "";
    }

    /** Fallback: window title of the Spotify process. */
    private static void pollWindowsTitle() throws Exception {
        String t = windowsTitle("Spotify.exe");
        set(t, "Spotify");
    }

    private static String windowsTitle(String exe) throws Exception {
        // tasklist /v puts the window title in the last CSV column; /nh drops the header row.
        String out = run(List.of("tasklist", "/v", "/fo", "csv", "/nh", "/fi", "imagename eq " + exe));
        for (String line : out.split("\r?\n")) {
            List<String> cols = csv(line);
            if (cols.size() >= 9) {
                String t = cols.get(cols.size() - 1).trim();
                if (t.contains(" - ") && !t.toLowerCase(Locale.ROOT).startsWith("spotify")) return t;
            }
        }
        return "";
    }

    /**
     * Splits on commas outside quotes, and the quotes themselves are dropped, e.g. '"a,b",c' gives
     * ['a,b', 'c'].
     */
    private static List<String> csv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean q = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') q = !q;
            else if (c == ',' && !q) {
                out.add(cur.toString());
                cur.setLength(0);
            } else cur.append(c);
        }
        out.add(cur.toString());
        return out;
    }

    /**
     * Runs a command with stderr merged and returns up to about 20000 characters of its lines; on
     * Windows it decodes with the platform encoding, or UTF-8 when that charset is unsupported.
     */
    private static String run(List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process p = pb.start();
        Charset cs = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")
                ? Charset.forName(System.getProperty("sun.jnu.encoding", "UTF-8"), StandardCharsets.UTF_8)
                : StandardCharsets.UTF_8;
        StringBuilder sb = new StringBuilder();
        try (var r = new BufferedReader(new InputStreamReader(p.getInputStream(), cs))) {
            String l;
            while ((l = r.readLine()) != null && sb.length() < 20000) sb.append(l).append('\n');
        }
        // Output is read before waiting, so the child cannot stall on a full pipe; a process still
        // alive 5 s later is killed.
        if (!p.waitFor(5, TimeUnit.SECONDS)) p.destroyForcibly();
        return sb.toString();
    }
}
