/*
 * Renders the desktop's current media, read from NowPlaying, as a draggable HUD element in one of
 * two layouts. The card shows a coloured badge, the title, the artist and a progress bar. The
 * narrow island shows the current lyric line from Lyrics with the sung word highlighted.
 * drawContent runs every frame: it measures the frame time, eases the shared appear and barsLevel
 * values, then either draws the card itself or hands off to drawIsland. The settings registered in
 * the constructor write the style, width and toggle fields, and baseWidth/baseHeight read the same
 * fields so the element's size follows them.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.Lyrics;
import de.soltazo.vexoclient.social.NowPlaying;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Now Playing as a HUD module - the desktop's currently playing music
 * (Spotify etc. via the Windows media session) shown as a compact card:
 * coloured app icon, title, artist, a live progress bar with times. Drag it
 * anywhere; optionally shares the title over your head to other VexoClient
 * users.
 */
public final class MusicModule extends Module {

    /**
     * Read by shared(); while false, other players get an empty string even when music is playing.
     */
    public boolean share = false;
    /**
     * When true the element fades out with no title, unless the HUD editor is open or an ad is
     * running.
     */
    private boolean hideIdle = true;

    /** Music title others see over your head. */
    public static String shared() {
        MusicModule m = ModuleManager.MUSIC;
        // An empty string means nothing is shared; the module must be both enabled and set to
        // share.
        return m.enabled && m.share ? NowPlaying.title() : "";
    }

    MusicModule() {
        super("music", "Musik-Anzeige", false, 6, 300);
        addSetting(Setting.toggle("share",
                "Anderen \u00fcber meinem Kopf zeigen", () -> share, v -> share = v)
                .tip("Andere VexoClient-Spieler sehen \u201e\u266a K\u00fcnstler - Titel\u201c unter deinem Namen."));
        addSetting(Setting.toggle("allmedia", "Alle Medien zeigen (Browser, YouTube, VLC ...)",
                () -> NowPlaying.allMedia, v -> NowPlaying.allMedia = v)
                .tip("Zeigt alles, was Windows gerade abspielt - wie die Medien-Anzeige bei der Lautst\u00e4rke. Aus = nur Musik-Apps (Spotify, Amazon Music, Apple Music, Deezer, TIDAL ...)."));
        addSetting(Setting.toggle("hideidle", "Ausblenden, wenn nichts l\u00e4uft", () -> hideIdle, v -> hideIdle = v)
                .tip("Songtexte: Teil \u201eSongtext\u201c in der Sammel-Mod \u201eMusik\u201c (Liste wie Spotify, Edit-Stil, Karaoke, Himmel)."));
        // Index 0 is the card and index 1 the island; baseWidth, baseHeight and drawContent all
        // compare style against 1.
        addSetting(Setting.choice("style", "Stil", new String[]{"Karte", "Insel (mit Songtext-Zeile)"},
                () -> style, v -> style = v)
                .tip("Insel: schmale Leiste wie auf dem Handy - Cover, aktuelle Songtext-Zeile mit markiertem Wort, Fortschritt. Am besten oben mittig."));
        // Applies only when style is 1; the card layout uses the separate width slider instead.
        addSetting(Setting.slider("islandw", "Insel: Breite", 200, 460, 10, " px",
                () -> islandW, v -> islandW = v));
        addSetting(Setting.toggle("progress", "Fortschritt und Zeit zeigen",
                () -> progress, v -> progress = v));
        addSetting(Setting.slider("width", "Breite", 130, 320, 10, " px",
                () -> maxWidth, v -> maxWidth = v));
    }

    @Override protected int style() { return 4; }

    private boolean progress = true;
    private int style = 1;
    private float maxWidth = 190f, islandW = 300f;
    private long scrollStart = System.currentTimeMillis();
    /**
     * Milliseconds the current title has been shown while not paused; drives the card's title
     * scroll and resets when the title text changes.
     */
    private long scrollEl;
    /**
     * Horizontal offset of the island lyric line in pixels, eased toward a target each frame and
     * reset to 0 whenever no lyric line is shown.
     */
    private float islandScroll;
    /**
     * Eased 0..1 activity level shared by both layouts: it moves toward 1 while playing and toward
     * 0 when paused, idle or during an ad, and it scales the equaliser bar heights.
     */
    private float barsLevel;
    /**
     * Title seen on the previous card frame, used to detect a song change.
     */
    private String last = "";
    // smooth show/hide like the volume OSD
    private float appear;
    /**
     * Nanosecond timestamp of the previous drawContent call, used for the per-frame delta.
     */
    private long lastFrame = System.nanoTime();

    @Override
    public int baseWidth(class_310 mc) { return style == 1 ? Math.round(islandW) : Math.round(maxWidth); }

    @Override
    public int baseHeight(class_310 mc) { return style == 1 ? 30 : (progress ? 48 : 38); }

    /**
     * Matches the source name case-insensitively by substring, and the first match in this order
     * wins; a null or unrecognised source gets the default colour.
     */
    private static int sourceColor(String src) {
        String s = src == null ? "" : src.toLowerCase();
        if (s.contains("spotify"))    return 0xFF1DB954;  // green
        if (s.contains("amazon"))     return 0xFF25D1DA;  // cyan
        if (s.contains("apple"))      return 0xFFFA2D48;  // red
        if (s.contains("youtube"))    return 0xFFFF0033;  // red
        if (s.contains("deezer"))     return 0xFFA238FF;  // purple
        if (s.contains("tidal"))      return 0xFF33FFEE;  // cyan
        if (s.contains("soundcloud")) return 0xFFFF5500;
        return 0xFF7C5CFF;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        String t = NowPlaying.title();
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        // smooth show/hide
        long nowNs = System.nanoTime();
        // Frame delta in seconds, capped at 0.1 so a long stall moves every animation at most one
        // tenth of a second's worth in a single step.
        float dt = Math.min(0.1f, (nowNs - lastFrame) / 1_000_000_000f);
        lastFrame = nowNs;
        // an ad keeps the card visible
        boolean show = !t.isEmpty() || !hideIdle || editor || NowPlaying.ad();
        // Exponential easing: each frame closes dt*10 of the remaining gap, which is about 17% at
        // 60 fps (dt ≈ 0.0167). The factor is capped at 1 so the value never overshoots.
        appear += ((show ? 1f : 0f) - appear) * Math.min(1f, dt * 10f);
        // Below 2% opacity nothing is drawn, and the scroll and bar state stay frozen until the
        // element reappears.
        if (appear < 0.02f) return;
        boolean adNow = NowPlaying.ad();
        // empty title during an ad: just name it
        if (t.isEmpty() && adNow) t = "Werbung - gleich geht's weiter";

        // The island receives the eased appear value and the substituted ad title; the card-only
        // scroll state is not advanced.
        if (style == 1) { drawIsland(context, mc, t, adNow, dt); return; }

        // Pause counts only for a real track, so an ad or an empty title is never shown as paused.
        boolean paused = !adNow && !t.isEmpty() && NowPlaying.paused();

        // title scroll when too long; resets on a new song
        if (!t.equals(last)) { last = t; scrollEl = 0; }
        else if (!paused) scrollEl += Math.round(dt * 1000);

        // Global alpha for this frame, applied to every colour through alpha().
        int a = Math.round(255 * appear);
        int w = Math.round(maxWidth), h = baseHeight(mc);
        if (background) {
            VexoUI.shadow(context, 0, 0, w, h, 5, Math.round(90 * appear));
            VexoUI.rrect(context, 0, 0, w, h, 10, alpha(0xE6121119, a));
            VexoUI.rline(context, 0, 0, w, h, 10, alpha(0x1EFFFFFF, a));
        }

        // app-coloured icon badge with animated bars
        String src = adNow ? "Spotify"
                : t.isEmpty() ? "Musik" : NowPlaying.source();
        // During an ad the badge uses the Spotify colour; with no title, "Musik" matches nothing
        // and gets the default colour.
        int col = sourceColor(src);
        int cx = 5, cy = 5;
        // Keeps the app colour's RGB, swaps its alpha for a fixed translucent one, and then scales
        // that alpha by the appear fade.
        VexoUI.rrect(context, cx, cy, 28, 28, 8, alpha(0x40000000 | (col & 0xFFFFFF), a));
        VexoUI.rline(context, cx, cy, 28, 28, 8, alpha(0x70000000 | (col & 0xFFFFFF), a));
        boolean moving = !t.isEmpty() && !paused && !adNow;
        barsLevel += ((moving ? 1f : 0f) - barsLevel) * Math.min(1f, dt * 6f);
        double time = System.currentTimeMillis() / 1000.0;
        // Each of the four bars has its own sine frequency and phase so they move out of step; the
        // dance value stays between 0.35 and 1.
        for (int i = 0; i < 4; i++) {
            // the dance, faded to a quiet short stub when not playing
            float dance = (float) (0.35 + 0.65 * Math.abs(
                    Math.sin(time * (2.1 + i * 0.7) + i * 1.3)));
            // Blends from a resting height of 0.18 toward the dance value by barsLevel. For
            // example, dance 0.9 with barsLevel 0.5 gives 0.18 + 0.72*0.5 = 0.54, which is
            // round(16*0.54) = 9 px.
            float lvl = 0.18f + (dance - 0.18f) * barsLevel;
            // The 2 px minimum keeps every bar visible at rest.
            int bh = Math.max(2, Math.round(16 * lvl));
            int bx = cx + 7 + i * 4;
            VexoUI.rrect(context, bx, cy + 22 - bh, 3, bh, 1,
                    alpha(col | 0xFF000000, Math.round(a * (0.45f + 0.55f * barsLevel))));
        }
        // pause mark over the calmed bars
        if (paused) {
            VexoUI.rrect(context, cx + 9, cy + 8, 4, 12, 1, alpha(0xFFFFFFFF, a));
            VexoUI.rrect(context, cx + 15, cy + 8, 4, 12, 1, alpha(0xFFFFFFFF, a));
        }

        // Text starts right of the 28 px badge; avail is the width left after an 8 px right
        // margin, e.g. 190 - 40 - 8 = 142 px at the default width.
        int tx = 40, avail = w - tx - 8;

        // app label (small, dim) + paused tag
        String artist = "";
        String song = t.isEmpty() ? "Gerade l\u00e4uft nichts" : t;
        int dash = song.indexOf(" - ");
        // Splits "Artist - Title" at the first " - ". If there is no dash, or it sits at index 0,
        // the whole string stays the song and artist stays empty.
        if (!t.isEmpty() && dash > 0) { artist = song.substring(0, dash).trim(); song = song.substring(dash + 3).trim(); }
        String label = src.toUpperCase() + (paused ? "  \u00b7  PAUSIERT" : "");
        VexoUI.ts(context, mc.field_1772, label, tx, 5, 0.65f,
                alpha(paused ? 0xFFFFC83D : (col | 0xFF000000), a), true);

        // song title - scrolling when it doesn't fit
        int tw = VexoUI.twb(mc.field_1772, song);
        // Clips the title row to the text area so a scrolled title cannot spill over the badge or
        // border; method_44380 below closes this region.
        context.method_44379(tx, 12, tx + avail, 24);
        if (tw > avail) {
            // One scroll cycle holds 2500 ms at the start, then moves one pixel per 35 ms across
            // span, then holds 1500 ms at the end. For tw 182 and avail 142: span is 60 and the
            // cycle is 2500+2100+1500 = 6100 ms, so at pos 3200 the offset is 700/35 = 20 px.
            int span = (tw - avail) + 20;
            long cycle = 2500 + span * 35L + 1500;
            long pos = scrollEl % cycle;
            int off = pos < 2500 ? 0 : (int) Math.min(span, (pos - 2500) / 35);
            VexoUI.tb(context, mc.field_1772, song, tx - off, 14, alpha(0xFFFFFFFF, a));
        } else VexoUI.tb(context, mc.field_1772, song, tx, 14, alpha(0xFFFFFFFF, a));
        context.method_44380();

        // Without an artist, an idle card in the HUD editor shows NowPlaying.debug(); in every
        // other case the second line stays empty.
        String second = !artist.isEmpty() ? artist
                : (t.isEmpty() && editor ? NowPlaying.debug() : "");
        // The text is drawn at 0.8 scale, so it is fitted to avail / 0.8 unscaled pixels and then
        // fills exactly avail on screen.
        if (!second.isEmpty())
            VexoUI.ts(context, mc.field_1772, VexoUI.fit(mc.field_1772, second, Math.round(avail / 0.8f)),
                    tx, 26, 0.8f, alpha(0xFFA9A7BC, a), false);

        // progress bar + times
        if (progress) {
            long dur = NowPlaying.durationMs();
            long p = NowPlaying.positionMs();
            int by = h - 8, bx0 = 6, bw = w - 12;
            VexoUI.rrect(context, bx0, by, bw, 3, 1, alpha(0x26FFFFFF, a));
            // Times appear only for a real track with a non-negative position. The filled bar also
            // needs a positive duration, so a track of unknown length shows just the elapsed time.
            if (!t.isEmpty() && !adNow && p >= 0) {
                if (dur > 0) {
                    // The fraction is clamped to 1 for positions past the end, and the fill is at
                    // least 2 px. For example, 60 s of 240 s on a 178 px bar gives round(44.5) =
                    // 45 px.
                    int pw = Math.max(2, Math.round(bw * Math.min(1f, (float) p / dur)));
                    VexoUI.rrect(context, bx0, by, pw, 3, 1, alpha(paused ? 0xFFB9B6CC : (col | 0xFF000000), a));
                }
                String times = time(p) + (dur > 0 ? " / " + time(dur) : "");
                // The measured width is scaled by 0.6 to match the text scale, so the times end 6
                // px from the right edge.
                float ttw = VexoUI.tw(mc.field_1772, times) * 0.6f;
                VexoUI.ts(context, mc.field_1772, times, w - 6 - ttw, by - 7, 0.6f, alpha(0xFF8E8AA6, a), false);
            }
        }
    }

    // ---- Insel (Dynamic-Island-Leiste: Cover, aktuelle Songtext-Zeile, Fortschritt) ----
    private void drawIsland(class_332 ctx, class_310 mc, String t, boolean adNow, float dt) {
        int a = Math.round(255 * appear);
        int w = Math.round(islandW);
        final int h = 30;
        boolean paused = !adNow && !t.isEmpty() && NowPlaying.paused();
        String src = adNow ? "Spotify" : (t.isEmpty() ? "Musik" : NowPlaying.source());
        int col = sourceColor(src);

        if (background) {
            VexoUI.shadow(ctx, 0, 0, w, h, 6, Math.round(110 * appear));
            VexoUI.rrect(ctx, 0, 0, w, h, 15, alpha(0xF2120F1A, a));
            VexoUI.rline(ctx, 0, 0, w, h, 15, alpha(0x30FFFFFF, a));
        }
        // Cover-Platzhalter (App-Farbe)
        VexoUI.rrect(ctx, 5, 4, 22, 22, 11, alpha(0x55000000 | (col & 0xFFFFFF), a));
        boolean moving = !t.isEmpty() && !paused && !adNow;
        barsLevel += ((moving ? 1f : 0f) - barsLevel) * Math.min(1f, dt * 6f);
        double time = System.currentTimeMillis() / 1000.0;
        // When paused, two pause bars replace the equaliser; barsLevel is still eased so the bars
        // rise smoothly on resume.
        if (paused) {
            VexoUI.rrect(ctx, 12, 10, 3, 10, 1, alpha(0xFFFFFFFF, a));
            VexoUI.rrect(ctx, 17, 10, 3, 10, 1, alpha(0xFFFFFFFF, a));
        } else {
            for (int i = 0; i < 3; i++) {
                float dance = (float) (0.35 + 0.65 * Math.abs(Math.sin(time * (2.3 + i * 0.8) + i)));
                int bh = Math.max(2, Math.round(11 * (0.2f + (dance - 0.2f) * barsLevel)));
                VexoUI.rrect(ctx, 11 + i * 4, 20 - bh, 2, bh, 1, alpha(0xFFFFFFFF, a));
            }
        }

        // vier Punkte statt Lautstärke-Segmente
        for (int i = 0; i < 4; i++) {
            // While playing, the dots pulse in a wave offset by 0.7 rad per dot; negative sine
            // halves clamp to the 0.45 floor. Otherwise they sit at a fixed 35%.
            float pulse = moving ? (float) (0.45 + 0.55 * Math.max(0, Math.sin(time * 4 - i * 0.7))) : 0.35f;
            VexoUI.rrect(ctx, w - 30 + i * 6, 13, 4, 4, 2, alpha(0xFFA78BFA, Math.round(a * pulse)));
        }

        // Songtext-Zeile: aktuelle Zeile, gesungenes Wort markiert
        int x0 = 34, x1 = w - 36, areaW = x1 - x0;
        String song = t;
        List<Lyrics.Line> lines =
                (t.isEmpty() || adNow) ? List.of() : Lyrics.forSong(t);
        // A negative lyric position from the lyrics module means there is no usable position,
        // which suppresses the lyric line.
        long lp = ModuleManager.LYRICS.lyricPos(t);
        // idx is -1 when there are no lyrics or no position; otherwise Lyrics.index picks the line
        // for lp.
        int idx = (!lines.isEmpty() && lp >= 0) ? Lyrics.index(lines, lp) : -1;
        String line = idx >= 0 ? lines.get(idx).text().trim() : "";
        ctx.method_44379(x0, 2, x1, h - 2);
        if (!line.isEmpty()) {
            String[] words = line.split("\\s+");
            float sung = LyricsModule.sungAt(lines, lp, idx, words);
            // sung is a fractional word position; its floor, capped to the last word, is the
            // highlighted word.
            int cur = Math.min(words.length - 1, (int) Math.floor(sung));
            float space = VexoUI.tw(mc.field_1772, " ");
            float total = 0, curX = 0, curW = 0;
            // The first pass measures the whole line and where the current word starts, counting a
            // space between words but none after the last.
            for (int i = 0; i < words.length; i++) {
                float ww = VexoUI.tw(mc.field_1772, words[i]);
                if (i == cur) { curX = total; curW = ww; }
                total += ww + (i + 1 < words.length ? space : 0);
            }
            // lange Zeilen scrollen, damit das Zielwort mittig steht
            float target = total <= areaW ? 0 : Math.max(0, Math.min(total - areaW, curX + curW / 2 - areaW * 0.45f));
            islandScroll += (target - islandScroll) * Math.min(1f, dt * 8f);
            float x = x0 - islandScroll;
            for (int i = 0; i < words.length; i++) {
                float ww = VexoUI.tw(mc.field_1772, words[i]);
                if (i == cur) VexoUI.rrect(ctx, Math.round(x - 3), 7, Math.round(ww + 6), 15, 6,
                        alpha(0x553C3489, a));
                int c = i < cur ? 0xFFFFFFFF : (i == cur ? 0xFFFFFFFF : 0xFF8E8AA6);
                VexoUI.ts(ctx, mc.field_1772, words[i], x, 11, 1f, alpha(c, a), false);
                x += ww + space;
            }
        } else {
            // keine Zeile gerade: gekürzter Titel
            String shown = t.isEmpty() ? "Gerade l\u00e4uft nichts" : song;
            // Reset so the next lyric line starts unscrolled.
            islandScroll = 0;
            VexoUI.ts(ctx, mc.field_1772, VexoUI.fit(mc.field_1772, shown, areaW), x0, 11, 1f,
                    alpha(paused ? 0xFFB9B6CC : 0xFFFFFFFF, a), false);
        }
        ctx.method_44380();

        // Fortschrittsbalken am unteren Rand
        long dur = NowPlaying.durationMs(), p = NowPlaying.positionMs();
        VexoUI.rrect(ctx, x0, h - 4, x1 - x0, 2, 1, alpha(0x22FFFFFF, a));
        // The fill needs a known duration, a non-negative position and a real track; otherwise
        // only the empty track is drawn.
        if (dur > 0 && p >= 0 && !adNow && !t.isEmpty())
            VexoUI.rrect(ctx, x0, h - 4, Math.max(2, Math.round((x1 - x0) * Math.min(1f, (float) p / dur))),
                    2, 1, alpha(0xFFA78BFA, a));
    }

    /**
     * Formats as minutes:seconds with two-digit seconds, e.g. 125400 ms gives 2:05; negative input
     * clamps to 0:00.
     */
    private static String time(long ms) {
        long s = Math.max(0, ms / 1000);
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /**
     * Both methods delegate to sourceColor so other code in the package can reuse the app colours.
     */
    static int appColor(String s) { return sourceColor(s); }
    int colorFor(String source) { return sourceColor(source); }

    /**
     * Multiplies the colour's own alpha by a/255 and keeps the RGB. For example, alpha 0xE6 (230)
     * with a = 128 gives 230*128/255 = 115.
     */
    private static int alpha(int color, int a) {
        int ca = (color >>> 24) & 0xFF;
        return (ca * a / 255) << 24 | (color & 0xFFFFFF);
    }
}
