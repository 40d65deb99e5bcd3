/*
 * Shows time-synced song lyrics in one of six styles: a scrolling list panel, three centred screen
 * styles, a line anchored in the sky, or words scattered across the sky. Each frame, now() builds
 * a Now snapshot from NowPlaying and Lyrics: song, lyric state, lines, position plus offsets, and
 * current line index. render() or drawContent() then fades the whole display, runs trackLine to
 * detect line changes, and sends the snapshot to the mode's draw method. wordsSung turns the
 * position into a fractional count of sung words, and every renderer colours, reveals or enlarges
 * words from that count. Per-line state is shared by the sky, scatter and sung-word renderers and
 * is reset when the line index changes: wordAt, wordLine, bigIdx and the anchor yaws.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.SkyDraw;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.Lyrics;
import de.soltazo.vexoclient.social.NowPlaying;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

/**
 * Synchronisierter Songtext (lrclib.net) als Liste, am Bildschirm oder am Himmel,
 * mit eigenen Schriften, Neigung, Verdeckung durch Blöcke und Zeitversatz.
 */
public final class LyricsModule extends Module {

    /**
     * Mode indices; they must match the order of MODES, because the choice setting stores a
     * position in that array.
     */
    private static final int LIST = 0, EDIT = 1, LINE = 2, SKY = 3, SCATTER = 4, FLOAT = 5;
    private static final String[] MODES = {"Liste wie Spotify (verschiebbar)",
            "Edit-Stil (Wort für Wort)", "Karaoke-Zeile", "Am Himmel", "Verstreut am Himmel (3D)",
            "Schwebt vor dir (gut für PvP)"};

    /**
     * COLORS, GRAD and the accent switch share one index. A null GRAD entry means the colour is
     * computed in accent instead of taken from a two-stop gradient.
     */
    private static final String[] COLORS = {"Farbe der Musik-App", "Vexo-Lila (Verlauf)", "Weiß",
            "Regenbogen", "Sonnenuntergang", "Ozean", "Neon", "Gold", "Lavendel", "Pastell-Rosa"};
    /**
     * Each non-null entry is {left colour, right colour} in ARGB, and accent blends between them
     * by position along the line. Entries 0, 2 and 3 are null because App colour, White and
     * Rainbow are handled by accent's switch.
     */
    private static final int[][] GRAD = {null, {0xFFA78BFA, 0xFFE879F9}, null, null,
            {0xFFFFA24C, 0xFFFF4FA3}, {0xFF22D3EE, 0xFF6366F1}, {0xFFA3E635, 0xFF22D3EE},
            {0xFFFDE68A, 0xFFF59E0B}, {0xFFD9D2FF, 0xFF7C6CF0}, {0xFFFFD1E8, 0xFFE4C6FF}};

    private static final String[] FONTS = {"Himmel (fett, kursiv)", "Modern", "Fett", "Klassisch",
            "Kursiv", "Schlicht", "Minecraft", "Handschrift (Script)", "Verträumt", "Comic"};
    /**
     * Parallel to FONTS. Index 6 is null, and font() passes that null to VexoUI's twFont and
     * tsFont when the Minecraft font is chosen.
     */
    private static final net.minecraft.class_2960[] FONT_IDS = {
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_sky"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_modern"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_bold"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_classic"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_italic"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_clean"),
            null,
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_hand"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_dreamy"),
            net.minecraft.class_2960.method_60655("vexoclient", "lyrics_comic")};

    /** Fertige Looks: {Farbe, Schrift, Gross, Schwung (0/1/2), Leuchten}. */
    private static final String[] LOOKS = {"Eigener Look", "Lavendel", "Verträumt",
            "Script (Handschrift)", "Comic", "Sonnenuntergang", "Neon"};
    /**
     * Each row is {colorMode, fontChoice, upper 0/1, curve, glow 0/1}, read by applyLook. Row 0 is
     * null so choosing Custom look leaves the current settings alone. Example: Neon {6, 1, 1, 0,
     * 1} sets colour 6, font 1 (Modern), uppercase, a straight line and glow on.
     */
    private static final int[][] LOOK_VALUES = {
            null,
            {8, 4, 0, 2, 1},     // Lavendel: Lavendel-Verlauf, Kursiv, Welle, Leuchten
            {9, 8, 0, 1, 1},     // Verträumt: Pastell, Verträumt, Bogen, Leuchten
            {9, 7, 0, 2, 0},     // Script: Pastell, Handschrift, Welle
            {4, 9, 1, 0, 0},     // Comic: Sonnenuntergang, Comic, GROSS, gerade
            {4, 0, 1, 1, 0},     // Sonnenuntergang: Verlauf, Himmel-Schrift, GROSS, Bogen
            {6, 1, 1, 0, 1}};    // Neon: Neon-Verlauf, Modern, GROSS, gerade, Leuchten
    private static final String[] CURVES = {"Gerade", "Bogen", "Welle"};
    private static final String[] SKY_MOVE = {"Bleibt am Himmel stehen", "Dreht mit dem Blick"};
    private static final String[] POS = {"Mitte", "Unten", "Oben"};
    private static final String[] ALIGN = {"Links", "Mitte"};

    private int mode = SKY;
    /**
     * These defaults equal LOOK_VALUES[3] (colour 9, font 7, not upper, curve 2, no glow), so the
     * initial look = 3 agrees with the values actually in use.
     */
    private int colorMode = 9;              // Pastell-Rosa
    private int fontChoice = 7;             // Handschrift (Script)
    private boolean glow = false;
    private boolean onlySung = true;         // Himmel/Edit: nur gesungene Wörter zeigen
    private boolean upper = false;
    private int look = 3;                   // Script
    private int curve = 2;                  // Welle
    private boolean bigWords = true;        // lang gehaltene Wörter allein und groß
    private boolean topBar = true;          // Leiste oben mit der aktuellen Zeile
    /**
     * Used by visibleInSky and drawScatter. When it is off, every projected word is drawn
     * regardless of blocks.
     */
    private boolean occlude = true;         // letters hidden behind blocks like the rest of the world
    private boolean demo = false;
    /** Verstreut-Modus: Zeile und Blickrichtung, für die die Wortwolke aufgebaut wurde. */
    private int scatterLine = -3;
    /**
     * scatterLine starts at -3, so the first scatter frame always counts as a new line.
     * scatterLine and scatterYaw fix the yaw the word cloud is built around until the line index
     * changes.
     */
    private float scatterYaw;
    /**
     * Result of the last bigWord call. bigAt records when it last changed and times drawBig's 350
     * ms entry.
     */
    private int bigIdx = -1;
    private long bigAt;
    private float tilt = -4f;               // Himmel: sanfte 3D-Neigung, Grad
    private boolean showNext = false;        // Himmel: nächste Zeile klein darunter
    private int skyMove = 0;                 // 0 bleibt stehen / 1 dreht mit dem Blick
    /**
     * Seconds value (from a wrapping clock) at which each word of the current line first counted
     * as sung. A 0 means not yet sung. The array is sized to the line's word count and replaced
     * whenever wordLine changes.
     */
    private float[] wordAt = new float[0];   // Zeitpunkt, an dem JEDES Wort erstmals gesungen wurde
    /**
     * -2 differs from every real index and from -1 (no line), so the first frame is always treated
     * as a new line.
     */
    private int wordLine = -2;
    /**
     * Previous sky line, when it was replaced, and the yaw where it stays while it drifts away for
     * 450 ms.
     */
    private String prevSky = ""; private long prevSkyAt; private float prevSkyYaw;

    // Listen-Modus
    private int rows = 5;
    /**
     * Also the panel width reported by baseWidth; rounded there.
     */
    private float listWidth = 230;
    private int align = 0;
    private boolean header = true;
    private boolean progress = true;

    // Bildschirm-Modi
    private float size = 2.0f;
    /**
     * 0 = middle, 1 = bottom, 2 = top, read only by drawCenter.
     */
    private int pos = 0;
    private boolean shadow = true;
    private boolean outline = true;         // feiner dunkler Rand — lesbar auf allem Hintergrund
    private boolean karaokeFill = true;     // Wort füllt sich beim Singen
    private boolean shine = true;           // ein heller Schimmer wandert ueber die gesungenen Woerter
    private boolean box = false;
    private float skyHeight = 35f;           // Grad ueber dem Horizont
    private float offsetMs = 0;

    /**
     * When true, any open screen other than the HUD editor hides the lyrics.
     */
    private boolean hideInMenus = true;
    /**
     * -1 means no key is bound. Each key gets its own KeyPoll below, so the presses are tracked
     * separately.
     */
    private int keyEarlier = -1, keyLater = -1, keyToggle = -1;
    private final KeyPoll pollEarlier = new KeyPoll(), pollLater = new KeyPoll(),
            pollToggle = new KeyPoll();
    /**
     * scroll is the fractional list row being scrolled to (-1 = snap on next draw). alphaAll is
     * the global fade shared by every renderer.
     */
    private float scroll = -1, alphaAll;
    /**
     * lastIdx/lineAt/prevLine belong to trackLine. lineAt times the line-entry animations in
     * drawCenter.
     */
    private int lastIdx = -2;
    private long lineAt;
    private String prevLine = "";
    private String lastSong = "";
    private long lastFrame = System.nanoTime();
    /**
     * NaN means not yet anchored, so drawSky takes the current yaw on its first frame.
     */
    private float skyYaw = Float.NaN;
    /**
     * Message drawn by drawHint. hintAt starts its 1.8 s lifetime.
     */
    private String hint = "";
    private long hintAt;

    /**
     * Registers every option as a Setting with a getter and setter lambda, so the settings read
     * and write these fields directly. Order of registration here is the order of addSetting
     * calls.
     */
    LyricsModule() {
        super("lyrics", "Songtext", false, 6, 345);
        addSetting(Setting.choice("mode", "Anzeige", MODES, () -> mode, v -> mode = v)
                .tip("Songtexte kommen von lrclib.net – gesendet werden nur Künstler, Titel und Länge des Songs."));
        // Picking a look writes its preset through applyLook immediately. Later edits of colour,
        // font and so on stay until another preset is picked.
        addSetting(Setting.choice("look", "Look", LOOKS, () -> look, v -> { look = v; applyLook(v); })
                .tip("Fertige Looks setzen Farbe, Schrift und Schwung. Danach kannst du alles einzeln anpassen."));
        addSetting(Setting.choice("color", "Farbe", COLORS, () -> colorMode, v -> colorMode = v));
        addSetting(Setting.choice("font", "Schriftart", FONTS, () -> fontChoice, v -> fontChoice = v)
                .tip("Himmel: Inter · Modern/Fett: Poppins · Klassisch/Kursiv: Caladea · "
                        + "Schlicht: Carlito (alle frei lizenziert) · Minecraft: Spielschrift."));
        addSetting(Setting.toggle("upper", "GROSSBUCHSTABEN", () -> upper, v -> upper = v));
        addSetting(Setting.choice("curve", "Schwung der Zeile", CURVES, () -> curve, v -> curve = v)
                .tip("Bogen/Welle: die Wörter laufen geschwungen über den Himmel statt in einer geraden Reihe."));
        addSetting(Setting.toggle("bigwords", "Lang gesungene Wörter groß", () -> bigWords, v -> bigWords = v)
                .tip("Wird ein Wort lange gehalten, erscheint es allein und riesig."));
        addSetting(Setting.toggle("topbar", "Leiste oben (aktuelle Zeile)", () -> topBar, v -> topBar = v)
                .tip("Zeigt oben die aktuelle Zeile, das gerade gesungene Wort ist markiert."));
        addSetting(Setting.toggle("occlude", "Blöcke verdecken den Text", () -> occlude, v -> occlude = v)
                .tip("Am Himmel: Wörter hinter Bergen, Bäumen oder Dächern werden ausgeblendet."));
        addSetting(Setting.toggle("demo", "Ausprobieren (Beispieltext ohne Musik)", () -> demo, v -> demo = v));
        addSetting(Setting.slider("tilt", "Himmel: Neigung", -15, 15, 1, "°", () -> tilt, v -> tilt = v));
        addSetting(Setting.toggle("glow", "Leuchten", () -> glow, v -> glow = v)
                .tip("Weicher Lichtschein um die Buchstaben."));
        addSetting(Setting.toggle("outline", "Kontur", () -> outline, v -> outline = v)
                .tip("Feiner dunkler Rand - gut lesbar auch vor hellem Himmel oder Schnee."));
        addSetting(Setting.toggle("kfill", "Wort füllt sich beim Singen", () -> karaokeFill, v -> karaokeFill = v)
                .tip("Das aktuelle Wort färbt sich Buchstabe für Buchstabe ein, genau im Takt."));
        addSetting(Setting.toggle("shine", "Glanz", () -> shine, v -> shine = v)
                .tip("Ein heller Schimmer wandert über den gesungenen Text."));
        addSetting(Setting.toggle("onlysung", "Himmel/Edit: nur gesungene Wörter zeigen",
                () -> onlySung, v -> onlySung = v)
                .tip("An = die Wörter erscheinen einzeln im Takt. Aus = die ganze Zeile steht da und färbt sich."));
        addSetting(Setting.toggle("next", "Himmel: nächste Zeile klein darunter",
                () -> showNext, v -> showNext = v));
        addSetting(Setting.choice("skymove", "Himmel: Verhalten", SKY_MOVE,
                () -> skyMove, v -> skyMove = v)
                .tip("Bleibt stehen = jede Zeile erscheint dort, wo du hinschaust, und bleibt beim Umsehen am Himmel."));
        // The slider yields a float that is rounded back to int. An odd count gives drawList's
        // centre row (rows / 2) equal rows above and below, e.g. 5 → centre 2 with two on each
        // side.
        addSetting(Setting.slider("rows", "Liste: Zeilen", 3, 9, 2, "", () -> (float) rows, v -> rows = Math.round(v)));
        addSetting(Setting.slider("width", "Liste: Breite", 160, 420, 10, " px", () -> listWidth, v -> listWidth = v));
        addSetting(Setting.choice("align", "Liste: Ausrichtung", ALIGN, () -> align, v -> align = v));
        addSetting(Setting.toggle("header", "Liste: Song oben zeigen", () -> header, v -> header = v));
        addSetting(Setting.toggle("progress", "Liste: Fortschrittsbalken", () -> progress, v -> progress = v));
        addSetting(Setting.slider("size", "Bildschirm/Himmel: Schriftgröße", 1.0f, 4.0f, 0.25f, "x", () -> size, v -> size = v));
        addSetting(Setting.choice("pos", "Bildschirm: Position", POS, () -> pos, v -> pos = v));
        addSetting(Setting.toggle("shadow", "Schatten", () -> shadow, v -> shadow = v));
        addSetting(Setting.toggle("box", "Bildschirm: dunkler Hintergrund", () -> box, v -> box = v));
        addSetting(Setting.slider("skyheight", "Himmel: Höhe über dem Horizont", 5, 70, 5, "°", () -> skyHeight, v -> skyHeight = v));
        // Global shift in ms, added on top of the per-song offset in lyricPos and now(). Positive
        // values move the lyric position later in the song, so lines appear earlier.
        addSetting(Setting.slider("offset", "Zeitversatz (alle Songs)", -3000, 3000, 100, " ms", () -> offsetMs, v -> offsetMs = v)
                .tip("Läuft der Text zu früh oder zu spät? Für einzelne Songs gehen die Tasten unten (wird je Song gemerkt)."));
        // The per-song offset is stored through Lyrics.setSongOffset under the song title, in
        // steps of 250 ms, and handled in tick.
        addSetting(Setting.key("earlier", "Taste: Text früher (−250 ms, dieser Song)", () -> keyEarlier, v -> keyEarlier = v));
        addSetting(Setting.key("later", "Taste: Text später (+250 ms, dieser Song)", () -> keyLater, v -> keyLater = v));
        addSetting(Setting.key("toggle", "Taste: Songtext ein/aus", () -> keyToggle, v -> keyToggle = v));
        addSetting(Setting.toggle("hidemenus", "In Menüs ausblenden", () -> hideInMenus, v -> hideInMenus = v));
    }

    /**
     * Writes a preset from LOOK_VALUES into the five fields it covers. Indices outside
     * 1..length-1, including 0 (custom), change nothing.
     */
    private void applyLook(int v) {
        if (v <= 0 || v >= LOOK_VALUES.length) return;
        int[] l = LOOK_VALUES[v];
        colorMode = l[0]; fontChoice = l[1]; upper = l[2] == 1; curve = l[3]; glow = l[4] == 1;
    }

    @Override protected int style() { return 4; }
    /** Bildschirm/Himmel-Modi sind Mitte-fix (nicht ziehbar), nur die Liste wandert. */
    @Override public boolean draggable() { return mode == LIST; }

    /**
     * Width and height describe the list panel. They are only meaningful while draggable() is true
     * (LIST mode).
     */
    @Override public int baseWidth(net.minecraft.class_310 mc) { return Math.round(listWidth); }
    @Override public int baseHeight(net.minecraft.class_310 mc) {
        // Header 22 or 4 px, 12 px per row, progress bar 8 or 4 px. Example: header and progress
        // on with 5 rows → 22 + 60 + 8 = 90.
        return (header ? 22 : 4) + rows * 12 + (progress ? 8 : 4);
    }

    /**
     * Handles the three hotkeys once per tick. It returns early without a value from
     * mc.field_1724, and the toggle key works even while the module is disabled.
     */
    @Override
    public void tick(net.minecraft.class_310 mc) {
        if (mc.field_1724 == null) return;
        // Returning here means a toggle press never also triggers a timing step in the same tick.
        if (pollToggle.pressed(mc, keyToggle)) { setEnabled(mc, !enabled); return; }
        if (!enabled) return;
        String song = NowPlaying.title();
        // Earlier is checked first. If it fires, pollLater is not queried in this tick, and the
        // step is -250.
        int step = pollEarlier.pressed(mc, keyEarlier) ? -250
                : pollLater.pressed(mc, keyLater) ? 250 : 0;
        // Offsets are keyed by title, so without a title there is nothing to store them under and
        // the press is ignored.
        if (step != 0 && !song.isEmpty()) {
            int v = Lyrics.songOffset(song) + step;
            Lyrics.setSongOffset(song, v);
            // Explicit plus sign for positive values, e.g. 0 + 250 → "+250 ms". Negatives already
            // carry "-", and 0 shows as "0 ms".
            hint = "Versatz für diesen Song: " + (v > 0 ? "+" : "") + v + " ms";
            hintAt = System.currentTimeMillis();
        }
    }

    /** Farbe nach gewaehltem Modus; {@code frac} laeuft ueber die Zeile (0 links, 1 rechts),
     *  damit Verlaeufe wirklich von links nach rechts gehen. */
    private int accent(int i, float frac) {
        // The bounds check lets out-of-range colour indices fall through to the switch default
        // (app colour) instead of failing.
        int[] g = colorMode < GRAD.length ? GRAD[colorMode] : null;
        if (g != null) return mix(g[0], g[1], frac);
        // Case 0 and any index without a gradient land in default and use MusicModule.appColor for
        // the current source, forced opaque.
        return switch (colorMode) {
            case 2 -> 0xFFFFFFFF;
            // Rainbow: the hue advances 0.12 per second (one full cycle ≈ 8.3 s), and each word
            // index i shifts it by 0.04 so neighbouring words differ slightly. & binds tighter
            // than |, so only the RGB bits of HSBtoRGB are kept before the opaque alpha is added.
            case 3 -> { double t = System.currentTimeMillis() / 1000.0;
                yield 0xFF000000 | java.awt.Color.HSBtoRGB((float) ((t * 0.12 + i * 0.04) % 1.0), 0.6f, 1f) & 0xFFFFFF; }
            default -> MusicModule.appColor(NowPlaying.source()) | 0xFF000000;
        };
    }

    /**
     * Shortcut that takes the middle of a gradient, used where a single colour stands for the
     * whole line.
     */
    private int accent(int i) { return accent(i, 0.5f); }

    /**
     * Locale.ROOT keeps uppercasing independent of the system language.
     */
    private String up(String s) { return upper ? s.toUpperCase(java.util.Locale.ROOT) : s; }

    /** Wie viele Wörter der Zeile {@code idx} zur Zeit {@code pos} gesungen sind. */
    static float sungAt(List<Lyrics.Line> lines, long pos, int idx, String[] words) {
        // Builds a one-off SYNCED snapshot with only lines, position and index filled in, so
        // callers can reuse wordsSung without a live frame. idx must be a valid line index.
        return wordsSung(new Now("", Lyrics.State.SYNCED, lines, List.of(), pos, idx, ""), idx, words);
    }

    /** Songposition + gewaehlter Versatz (global + pro-Song), oder negativ wenn unbekannt. */
    long lyricPos(String song) {
        // A negative position means unknown and is passed through untouched, so offsets never turn
        // it into a seemingly valid time.
        long p = NowPlaying.positionMs();
        // Example: position 10000 ms, global +500, per-song -250 → 10250 ms.
        return p < 0 ? p : p + Math.round(offsetMs) + Lyrics.songOffset(song);
    }

    /**
     * Clamps fontChoice into 0..9, so an out-of-range stored value still selects an existing
     * entry.
     */
    private net.minecraft.class_2960 font() {
        return FONT_IDS[Math.max(0, Math.min(FONT_IDS.length - 1, fontChoice))];
    }
    /**
     * Text width in the chosen font at scale 1. Callers multiply by their scale k.
     */
    private float lw(net.minecraft.class_327 f, String s) { return VexoUI.twFont(f, s, font()); }
    /**
     * Draws a whole string with optional glow, shadow and text, in that order, so later layers sit
     * on top. glowColor 0 disables the halo for this call.
     */
    private void lt(net.minecraft.class_332 ctx, net.minecraft.class_327 f, String s,
                    float x, float y, float k, int color, int glowColor) {
        // Alpha of the text colour as 0..1. Halo and shadow are scaled by it, so they fade out
        // together with the text.
        float ca = ((color >>> 24) & 0xFF) / 255f;
        // The halo is four copies offset 0.9·k left, right, up and down at 22 % of the text alpha.
        // It is skipped when the text is almost invisible (alpha ≤ 0.05).
        if (glow && glowColor != 0 && ca > 0.05f) { // Halo, dann Schatten, dann Schrift
            int gc = alpha(glowColor, ca * 0.22f);
            float o = 0.9f * k;
            VexoUI.tsFont(ctx, f, s, x - o, y, k, gc, font());
            VexoUI.tsFont(ctx, f, s, x + o, y, k, gc, font());
            VexoUI.tsFont(ctx, f, s, x, y - o, k, gc, font());
            VexoUI.tsFont(ctx, f, s, x, y + o, k, gc, font());
        }
        // Shadow offset 0.7·k down-right at half the text alpha.
        if (shadow) VexoUI.tsFont(ctx, f, s, x + 0.7f * k, y + 0.7f * k, k, alpha(0xFF000000, ca * 0.5f), font());
        VexoUI.tsFont(ctx, f, s, x, y, k, color, font());
    }

    /** Zeichnet ein Wort Zeichen für Zeichen: gesungene Zeichen in Akzentfarbe (mit Glanz),
     *  der Rest aufgehellt und mit {@code dim} abgeschwächt; dazu Leuchten, Kontur und Schatten. */
    private void lts(net.minecraft.class_332 ctx, net.minecraft.class_327 f, String s,
                     float x, float y, float k, float a, int wi, float f0, float f1,
                     float fill, float dim) {
        // Nothing to draw for an empty word or near-zero alpha. This also keeps the zero-length
        // arrays below from being used.
        if (s.isEmpty() || a <= 0.01f) return;
        // Position und Farbe jedes Zeichens vorberechnen
        int n = s.codePointCount(0, s.length());
        // Arrays are sized by code points, not chars, so characters outside the basic plane stay
        // in one piece.
        String[] ch = new String[n];
        float[] cx = new float[n];
        int[] col = new int[n];
        float[] ca = new float[n];
        // At least 1 so the rel division below never divides by zero for a zero-width word.
        float total = Math.max(1f, lw(f, s) * k);
        // Seconds wrapped at 100 s, which keeps the double small.
        double now = (System.currentTimeMillis() % 100000) / 1000.0;
        // The shine sweeps from -0.4 to 1.4 across the line fraction and repeats every 1.8 / 0.45
        // = 4 s. Starting and ending off the line lets it enter and leave smoothly.
        float shinePos = (float) (now * 0.45 % 1.8) - 0.4f;
        int off = 0;
        // Each character's x is measured as the width of the whole prefix before it, so the
        // per-character layout matches the width of the full string.
        for (int i = 0; i < n; i++) {
            int end = s.offsetByCodePoints(off, 1);
            ch[i] = s.substring(off, end);
            float before = lw(f, s.substring(0, off)) * k;
            float w = lw(f, ch[i]) * k;
            cx[i] = x + before;
            // Centre of the character as a fraction of the word width. It drives both the karaoke
            // cut-off and, mapped into f0..f1, the gradient position.
            float rel = (before + w / 2f) / total;      // 0..1 über die Zeile
            // f0..f1 is the word's share of its row. Mapping rel into that range lets a gradient
            // run continuously across all words of a row rather than restarting in each word.
            int base = accent(wi, f0 + (f1 - f0) * rel);
            // With karaoke fill off, the whole word switches at once as soon as fill > 0. With it
            // on, a character counts as sung once fill passes its centre. Example: fill 0.5 on a
            // 4-letter word marks the first two characters.
            boolean sungChar = !karaokeFill ? fill > 0 : rel < fill;
            int c = sungChar ? base : mix(base, 0xFFFFFFFF, 0.55f);
            // Unsung characters were lightened 55 % toward white. Only sung ones receive the
            // moving shine.
            if (sungChar && shine) {
                float d = Math.abs(f0 + (f1 - f0) * rel - shinePos);
                // Brightening is 55 % at the shine's centre and falls linearly to zero at a
                // distance of 1/7 ≈ 0.14 of the line.
                c = mix(c, 0xFFFFFFFF, Math.max(0, 1f - d * 7f) * 0.55f);
            }
            col[i] = c;
            ca[i] = a * (sungChar ? 1f : dim);
            off = end;
        }
        // Two rings of 8 directions (16 extra draws per character) at 0.8·k and 1.6·k with alphas
        // 16 % and 7 %. Spaces and nearly invisible characters are skipped.
        if (glow) {  // 2-Ring-Schein
            for (int ring = 1; ring <= 2; ring++) {
                float o = 0.8f * k * ring, ga = ring == 1 ? 0.16f : 0.07f;
                for (int dir = 0; dir < 8; dir++) {
                    double ang = Math.PI / 4 * dir;
                    float ox = (float) Math.cos(ang) * o, oy = (float) Math.sin(ang) * o;
                    for (int i = 0; i < n; i++)
                        if (ca[i] > 0.05f && !" ".equals(ch[i]))
                            VexoUI.tsFont(ctx, f, ch[i], cx[i] + ox, y + oy, k, alpha(col[i], ca[i] * ga), font());
                }
            }
        }
        // Eight dark copies at 0.55·k, each at 55 % of the character alpha. They are drawn before
        // the shadow and the text so both cover them.
        if (outline) {  // dunkle Kontur – Himmel/Schnee-fest, noch vor dem Schatten
            float o = 0.55f * k;
            for (int dir = 0; dir < 8; dir++) {
                double ang = Math.PI / 4 * dir;
                float ox = (float) Math.cos(ang) * o, oy = (float) Math.sin(ang) * o;
                for (int i = 0; i < n; i++)
                    VexoUI.tsFont(ctx, f, ch[i], cx[i] + ox, y + oy, k, alpha(0xFF0E0A1A, ca[i] * 0.55f), font());
            }
        }
        // The shadow sits 0.8·k right and 0.9·k down at 45 % alpha. The real glyphs then go on top
        // in the final loop.
        if (shadow) {  // Schatten unter der Schrift
            for (int i = 0; i < n; i++)
                VexoUI.tsFont(ctx, f, ch[i], cx[i] + 0.8f * k, y + 0.9f * k, k, alpha(0xFF000000, ca[i] * 0.45f), font());
        }
        for (int i = 0; i < n; i++)
            VexoUI.tsFont(ctx, f, ch[i], cx[i], y, k, alpha(col[i], ca[i]), font());
    }

    /**
     * Multiplies the colour's existing alpha by a clamped to 0..1, keeping RGB. Example:
     * alpha(0xE0101018, 0.5) → 0xE0 · 0.5 = 112 = 0x70 → 0x70101018.
     */
    private static int alpha(int color, float a) {
        int ca = (color >>> 24) & 0xFF;
        return Math.round(ca * Math.max(0, Math.min(1, a))) << 24 | (color & 0xFFFFFF);
    }
    /**
     * Linear blend of RGB, f clamped to 0..1. The result is always fully opaque, and callers apply
     * alpha afterwards.
     */
    private static int mix(int c1, int c2, float f) {
        f = Math.max(0, Math.min(1, f));
        int r = Math.round(((c1 >> 16) & 0xFF) * (1 - f) + ((c2 >> 16) & 0xFF) * f);
        int g = Math.round(((c1 >> 8) & 0xFF) * (1 - f) + ((c2 >> 8) & 0xFF) * f);
        int b = Math.round((c1 & 0xFF) * (1 - f) + (c2 & 0xFF) * f);
        // Example: mix(0xFF000000, 0xFFFFFFFF, 0.25) → each channel round(63.75) = 64 →
        // 0xFF404040.
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * One frame's view of the player state. pos is the offset-adjusted lyric time or -1, idx is
     * the current line or -1, and msg is a status text that may be empty.
     */
    private record Now(String song, Lyrics.State state, List<Lyrics.Line> lines, List<String> plain,
                       long pos, int idx, String msg) {}

    /**
     * Builds the frame snapshot. In order: demo text when previewing without music, an ad notice,
     * an empty state, or real lyrics with a status message chosen by lyric state.
     */
    private Now now(net.minecraft.class_310 mc, boolean editor) {
        String song = NowPlaying.title();
        // Demo applies in the HUD editor or with the demo toggle, and only while nothing is
        // playing, so real music always takes precedence.
        if ((editor || demo) && song.isEmpty()) {
            List<Lyrics.Line> demoLines = List.of(
                    new Lyrics.Line(0, "So sieht dein Songtext aus"),
                    new Lyrics.Line(3000, "Wort für Wort am Himmel"),
                    new Lyrics.Line(6000, "Schwerelos"),
                    new Lyrics.Line(9000, "Über den Wolken schreibt der Wind"),
                    new Lyrics.Line(12000, "Und jedes Wort fliegt mit"));
            long p = System.currentTimeMillis() % 15000;
            return new Now("Vexo - Beispiel", Lyrics.State.SYNCED, demoLines, List.of(), p,
                    Lyrics.index(demoLines, p), "");
        }
        // Ads are reported with state NONE. The message still reaches the list panel, but render's
        // show test excludes NONE, so it does not keep the screen modes visible.
        if (NowPlaying.ad())
            return new Now(song, Lyrics.State.NONE, List.of(), List.of(), -1, -1, "Werbung – gleich geht's weiter");
        if (song.isEmpty()) return new Now("", Lyrics.State.NONE, List.of(), List.of(), -1, -1, "");
        Lyrics.State st = Lyrics.state(song);
        List<Lyrics.Line> lines = Lyrics.forSong(song);
        long p = NowPlaying.positionMs();
        // Same arithmetic as lyricPos. An unknown (negative) position stays negative.
        if (p >= 0) p += Math.round(offsetMs) + Lyrics.songOffset(song);
        // States not listed here fall to default, which shows "paused" only while playback is
        // paused and otherwise no message.
        String s = switch (st) {
            case LOADING -> "Songtext wird gesucht …";
            case MISSING -> "Kein Songtext für diesen Song";
            case INSTRUMENTAL -> "♪ Instrumental ♪";
            case ERROR -> "Songtext gerade nicht erreichbar";
            default -> NowPlaying.paused() ? "Pausiert" : "";
        };
        // The index is looked up only when there are lines and a known position, otherwise -1.
        // Plain lyrics are always included for the list panel's unsynced view.
        return new Now(song, st, lines, Lyrics.plain(song), p,
                !lines.isEmpty() && p >= 0 ? Lyrics.index(lines, p) : -1, s);
    }

    /** Fortschritt durch die Zeile {@code idx} bis zur naechsten; gerechnet auf 88 % der Strecke,
     *  damit die Fuellung etwas vor dem Gesang fertig ist. */
    private static float lineProgress(Now n, int idx) {
        // Out-of-range indices yield 0 rather than throwing.
        if (idx < 0 || idx >= n.lines().size()) return 0;
        long start = n.lines().get(idx).at();
        // The last line has no successor, so it is given 4000 ms.
        long end = idx + 1 < n.lines().size() ? n.lines().get(idx + 1).at() : start + 4000;
        // Progress is scaled to 88 % of the gap, with at least 300 ms as divisor, and clamped to
        // 0..1. Example: line at 3000, next at 6000, position 4320 → 1320 / 2640 = 0.5.
        return Math.max(0, Math.min(1, (n.pos() - start) / Math.max(300f, (end - start) * 0.88f)));
    }

    /** Wie viel der Zeile gesungen ist - mit Wort-Zeitstempeln exakt, ohne sie anteilig
     *  nach Buchstaben gewichtet. */
    private static float wordsSung(Now n, int idx, String[] words) {
        // Requires 0 ≤ idx < lines.size(). Every caller checks n.idx() ≥ 0 or passes an index
        // taken from the lines.
        Lyrics.Line l = n.lines().get(idx);
        long[] wt = l.words();
        // Word timestamps are only used when there is exactly one per word. Otherwise the line's
        // time progress is spread over the words by length.
        if (wt == null || wt.length != words.length) {   // ohne Wortzeiten: anteilig nach Buchstaben
            float prog = lineProgress(n, idx);
            int total = 0;
            // Each word weighs its length plus one for the following space.
            for (String w : words) total += w.length() + 1;
            float sung = prog * total;
            int acc = 0;
            for (int i = 0; i < words.length; i++) {
                int len = words[i].length() + 1;
                // Example: "Wort für Wort" → weights 5, 4, 5 (total 14). At progress 0.5, sung =
                // 7, which lands in word 1 at (7 − 5) / 4 → 1.5 words.
                if (sung < acc + len) return i + (sung - acc) / len;
                acc += len;
            }
            // Full progress returns the word count, so every word counts as completely sung.
            return words.length;
        }
        // Searching from the end finds the last word whose start time has passed. The result is
        // its index plus the fraction of the gap to the next word.
        for (int i = wt.length - 1; i >= 0; i--) {       // Wörter werden NACHEINANDER gesungen
            if (n.pos() >= wt[i]) {
                // The last word is given 600 ms to fill.
                long next = i + 1 < wt.length ? wt[i + 1] : wt[i] + 600;
                // The divisor is at least 80 ms, so words started almost together still fill
                // gradually. Example: times {1000, 1400, 2000}, position 1600 → 1 + 200 / 600 ≈
                // 1.33.
                return i + Math.min(1f, (float) (n.pos() - wt[i]) / Math.max(80, next - wt[i]));
            }
        }
        // Before the first word's time nothing is sung.
        return 0;
    }

    /**
     * Entry point for the five non-list modes. LIST, disabled or planned state is handed to
     * super.render instead.
     */
    @Override
    public void render(net.minecraft.class_332 ctx, net.minecraft.class_310 mc) {
        // In LIST mode drawing happens in drawContent, reached through the superclass path rather
        // than here.
        if (!enabled || planned || mode == LIST) { super.render(ctx, mc); return; }
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        // Any open screen hides the lyrics when hideInMenus is set, except the HUD editor, which
        // needs a live preview.
        if (mc.field_1755 != null && hideInMenus && !editor) return;
        float dt = frame();
        Now n = now(mc, editor);
        // Visible when a line is active, or when a status message exists for a known lyric state
        // (loading, missing, instrumental, error, paused).
        boolean show = n.idx() >= 0 || (!n.msg().isEmpty() && n.state() != Lyrics.State.NONE);
        // Exponential fade toward 1 or 0 at rate 6/s. At 60 fps (dt ≈ 0.0167) it covers 10 % of
        // the remaining distance per frame.
        alphaAll += ((show ? 1f : 0f) - alphaAll) * Math.min(1f, dt * 6f);
        // Below 3 % nothing is drawn, and trackLine is skipped too, so line-change timing resumes
        // on the next visible frame.
        if (alphaAll < 0.03f) return;
        // Must run before drawing, because drawCenter and drawScatter read lineAt, prevLine and
        // lastSong set here.
        trackLine(n);
        if (mode == SKY) drawSky(ctx, mc, n, dt);
        else if (mode == SCATTER) drawScatter(ctx, mc, n);
        else drawCenter(ctx, mc, n);
        if (topBar) drawTopBar(ctx, mc, n);
        drawHint(ctx, mc);   // Versatz-Feedback
    }

    /**
     * Seconds since the previous frame, capped at 0.1 s, so a long pause does not make fades or
     * scrolling jump. Only one of render and drawContent calls it per frame, since render returns
     * early in LIST mode.
     */
    private float frame() {
        long t = System.nanoTime();
        float dt = Math.min(0.1f, (t - lastFrame) / 1e9f);
        lastFrame = t;
        return dt;
    }

    /**
     * Detects song and line changes and remembers the previous line's text for the fade-out
     * transition.
     */
    private void trackLine(Now n) {
        // A new song resets the list scroll to snap (-1) and sets lastIdx to -2, so the following
        // check always sees a change.
        if (!n.song().equals(lastSong)) { lastSong = n.song(); scroll = -1; lastIdx = -2; prevLine = ""; }
        if (n.idx() != lastIdx) {
            // The old line's text is looked up in the current lines. After a song change lastIdx
            // is -2, so prevLine stays empty.
            prevLine = lastIdx >= 0 && lastIdx < n.lines().size()
                    ? up(n.lines().get(lastIdx).text().trim()) : "";
            lastIdx = n.idx(); lineAt = System.currentTimeMillis();
        }
    }

    /** Kurzes Feedback nach Versatz-Tasten */
    private void drawHint(net.minecraft.class_332 ctx, net.minecraft.class_310 mc) {
        // The hint lasts 1.8 s: fully opaque for 1.4 s, then fading over 400 ms.
        long since = System.currentTimeMillis() - hintAt;
        if (hint.isEmpty() || since > 1800) return;
        // Example: 1600 ms after the press → 1 − 200 / 400 = 0.5 alpha.
        float a = since < 1400 ? 1f : 1f - (since - 1400) / 400f;
        // The box is the text width plus 8 px padding on each side, centred horizontally and
        // placed 78 px above the bottom edge.
        int w = VexoUI.tw(mc.field_1772, hint) + 16, x = (ctx.method_51421() - w) / 2;
        int y = ctx.method_51443() - 78;
        VexoUI.rrect(ctx, x, y, w, 16, 6, alpha(0xD0121119, a));
        VexoUI.t(ctx, mc.field_1772, hint, x + 8, y + 4, alpha(0xFFFFFFFF, a));
    }

    /**
     * Draws the list panel inside the draggable frame: header, clipped lyric rows and a progress
     * bar. It has its own fade and visibility rule.
     */
    @Override
    protected void drawContent(net.minecraft.class_332 ctx, net.minecraft.class_310 mc) {   // Listen-Modus
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        if (mc.field_1755 != null && hideInMenus && !editor) return;
        float dt = frame();
        Now n = now(mc, editor);
        // Unlike the screen modes, the panel stays visible for any song, even without lyrics, so
        // it can show status messages. Demo and editor both count as having a song through the
        // demo title.
        boolean show = !n.song().isEmpty() || editor;
        alphaAll += ((show ? 1f : 0f) - alphaAll) * Math.min(1f, dt * 6f);
        if (alphaAll < 0.03f) return;
        trackLine(n);
        net.minecraft.class_327 font = mc.field_1772;
        int w = baseWidth(mc), h = baseHeight(mc);
        float a = alphaAll;
        // background comes from Module. Shadow, rounded fill and outline all fade with alphaAll.
        if (background) {
            VexoUI.shadow(ctx, 0, 0, w, h, 5, Math.round(80 * a));
            VexoUI.rrect(ctx, 0, 0, w, h, 10, alpha(0xE0101018, a));
            VexoUI.rline(ctx, 0, 0, w, h, 10, alpha(0x1EFFFFFF, a));
        }
        int col = accent(0);
        int top = 4;

        // The header row shows the title, truncated to leave about 60 px, on the left and the
        // uppercased source scaled to 0.6 on the right. A divider at y 18 pushes the list down to
        // 22.
        if (header) {
            String src = n.song().isEmpty() ? "Songtext" : NowPlaying.source();
            VexoUI.rrect(ctx, 8, 7, 6, 6, 3, alpha(col, a));
            String head = VexoUI.fit(font, n.song().isEmpty() ? "Gerade läuft nichts" : n.song(), w - 60);
            VexoUI.ts(ctx, font, head, 18, 6, 0.8f, alpha(0xFFE9E7F5, a), true);
            VexoUI.ts(ctx, font, src.toUpperCase(), w - 8 - VexoUI.twb(font, src.toUpperCase()) * 0.6f, 7,
                    0.6f, alpha(col, a * 0.9f), true);
            ctx.method_25294(8, 18, w - 8, 19, alpha(0x14FFFFFF, a));
            top = 22;
        }

        int listH = rows * 12;
        // Clip to the list area so rows scrolling in and out are cut at its edges. The finally
        // block always releases the clip via method_44380, even if drawing throws.
        ctx.method_44379(0, top, w, top + listH);
        try {
            // Without a current line and without synced lines, plain lyrics scroll by song
            // fraction, or a centred message is shown. A synced song before its first line still
            // goes to drawList, which clamps the index to 0.
            if (n.idx() < 0 && (n.state() != Lyrics.State.SYNCED || n.lines().isEmpty())) {
                if (n.state() == Lyrics.State.PLAIN && !n.plain().isEmpty())
                    drawPlain(ctx, font, n, w, top, a);
                else {
                    // Priority: status message, then a hint to start music when no song is
                    // present, then a note symbol.
                    String msg = n.msg().isEmpty() ? (n.song().isEmpty() ? "Starte Musik in Spotify & Co." : "♪") : n.msg();
                    float tw = VexoUI.twb(font, msg);
                    VexoUI.ts(ctx, font, msg, (w - tw) / 2, top + listH / 2f - 4, 1.0f, alpha(0xFFB9B6CC, a), true);
                }
            } else
                drawList(ctx, font, n, w, top, listH, dt, a);
        } finally { ctx.method_44380(); }

        // The progress bar uses the raw player position, not the offset lyric position.
        if (progress) {
            // Example: width 230 gives a 214 px track. Half the song played → 107 px filled in the
            // accent colour. Without a known duration only the track is drawn.
            long dur = NowPlaying.durationMs(), p = NowPlaying.positionMs();
            int by = h - 5;
            ctx.method_25294(8, by, w - 8, by + 2, alpha(0x22FFFFFF, a));
            if (dur > 0 && p >= 0) {
                int pw = Math.round((w - 16) * Math.min(1f, (float) p / dur));
                ctx.method_25294(8, by, 8 + pw, by + 2, alpha(col, a));
            }
        }
    }

    /**
     * Scrolling list of synced lines centred on the current one. The active line is word-filled,
     * others are dimmed by distance.
     */
    private void drawList(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n,
                          int w, int top, int listH, float dt, float a) {
        int idx = Math.max(0, n.idx());
        if (scroll < 0) scroll = idx;
        // scroll eases toward the index at rate 9/s, so line changes glide instead of jumping.
        scroll += (idx - scroll) * Math.min(1f, dt * 9f);        // sanftes Scrollen
        int center = rows / 2;
        // One extra row above and below the visible range lets partially visible rows slide in
        // during scrolling. Both ends are clamped to the list.
        int first = Math.max(0, (int) Math.floor(scroll) - center - 1);
        int last = Math.min(n.lines().size() - 1, (int) Math.ceil(scroll) + center + 1);
        for (int i = first; i <= last; i++) {
            // The centre slot holds the row at scroll. Example: rows 5 (centre 2), scroll 10.5 →
            // row 10 sits 1.5 rows down (top + 18 + 2), row 11 at 2.5 rows.
            float rowY = top + (center + (i - scroll)) * 12 + 2;
            float dist = Math.abs(i - scroll);
            // Fades to zero at centre + 0.8 rows away from the scroll point.
            float fade = Math.max(0, 1f - dist / (center + 0.8f));
            String text = up(n.lines().get(i).text().trim());
            if (text.isEmpty()) text = "♪";
            text = fitL(font, text, w - 18);
            float tw = lw(font, text);
            float x = align == 1 ? (w - tw) / 2 : 9;
            // Only the exact current index is filled. Before the first line no row matches, and
            // all rows use the upcoming colour.
            if (i == n.idx())
                drawFilled(ctx, font, n, i, text, x, rowY, 1.0f, a, false);
            else {
                // Past lines are darker grey than upcoming ones. Alpha ranges from 25 % at the
                // edge to 80 % at the centre.
                int c = i < n.idx() ? 0xFF8E8AA6 : 0xFFCFCDE0;
                lt(ctx, font, text, x, rowY, 1.0f, alpha(c, a * (0.25f + 0.55f * fade)), 0);
            }
        }
    }

    /**
     * Unsynced lyrics: scrolls through the plain lines in proportion to song progress, at a fixed
     * colour.
     */
    private void drawPlain(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n,
                           int w, int top, float a) {
        List<String> pl = n.plain();
        long dur = NowPlaying.durationMs();
        // Without a duration or position, a 2-minute clock drives the scroll so the text still
        // moves.
        float frac = dur > 0 && n.pos() >= 0 ? (float) n.pos() / dur
                : (System.currentTimeMillis() % 120000) / 120000f;
        // Puts the line at the current fraction in the middle. Example: 40 lines, frac 0.5, rows 5
        // → 20 − 2.5 = 17.5.
        float startRow = Math.max(0, frac * pl.size() - rows / 2f);
        for (int r = 0; r <= rows; r++) {
            // rows + 1 lines are drawn so the partial line at the bottom is covered during the
            // sub-row scroll.
            int i = (int) Math.floor(startRow) + r;
            if (i >= pl.size()) break;
            // The fractional part of startRow shifts every row up smoothly. For 17.5 each row is
            // drawn half a row (6 px) higher.
            float y = top + (r - startRow % 1) * 12 + 2;
            String text = fitL(font, pl.get(i).isEmpty() ? " " : pl.get(i), w - 18);
            float tw = lw(font, text);
            lt(ctx, font, text, align == 1 ? (w - tw) / 2 : 9, y, 1.0f, alpha(0xFFCFCDE0, a * 0.8f), 0);
        }
    }

    /** Zeile wortweise: jedes Wort fuellt sich von Weiss in die Akzentfarbe,
     *  {@code pop} laesst das gerade gesungene Wort kurz groesser erscheinen. */
    private void drawFilled(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n,
                            int idx, String text, float x, float y, float k, float a, boolean pop) {
        // Splits on single spaces. If fitL shortened the text, the word count may no longer match
        // the line's timestamps, and wordsSung then uses its letter-weighted estimate.
        String[] words = text.split(" ");
        // The integer part of sung counts finished words, and the fractional part is the fill of
        // the current word.
        float sung = wordsSung(n, idx, words);
        float space = lw(font, " ") * k;
        float total = lw(font, text) * k;   // Breite der Zeile für den Verlauf
        float cx = x;
        for (int i = 0; i < words.length; i++) {
            String wd = words[i];
            float ww = lw(font, wd) * k;
            // Example: sung 1.5 → word 0 full, word 1 half, word 2 empty.
            float f = Math.max(0, Math.min(1, sung - i));   // 0 leer … 1 voll (Wort i)
            // Gradient position is the word centre across the full line width, so colours run left
            // to right over the whole line.
            int acc = accent(i, total <= 0 ? 0 : (cx - x + ww / 2) / total);
            int c = mix(0xFFFFFFFF, acc, f);                // Weiß füllt sich in Wortfarbe
            float scale = k;
            float dy = 0;
            // pop enlarges a word up to 1.12× and lifts it 1.5·k while its fill is just starting,
            // settling as f approaches 1.
            if (pop && f > 0 && f < 1) {                    // frisches Wort „snappt" rein
                scale = k * (1f + 0.12f * (1f - f));
                dy = -1.5f * k * (1f - f);
            }
            // Alpha is 75–100 %. Words up to one past the current one are at full alpha: with sung
            // 1.5, word 2 gets 0.75 + 0.25 · 0.5 = 0.875. Only words that have started get a glow
            // colour.
            lt(ctx, font, wd, cx, y + dy, scale,
                    alpha(c, a * (0.75f + 0.25f * Math.min(1f, sung - i + 1f))), f > 0 ? acc : 0);
            cx += ww + space;
        }
    }

    /**
     * Longest prefix that still fits with "..." appended, found by binary search on the character
     * count.
     */
    private String fitL(net.minecraft.class_327 f, String s, int max) {
        if (lw(f, s) <= max) return s;
        // lo is the longest prefix known to fit (0 if none), hi an upper bound. If even "..."
        // alone is too wide, the result is "...".
        int lo = 0, hi = s.length();
        while (lo < hi) { int mid = (lo + hi + 1) / 2;
            if (lw(f, s.substring(0, mid) + "...") <= max) lo = mid; else hi = mid - 1; }
        return s.substring(0, lo) + "...";
    }

    /** Gesungener Text: zeilenweise, mittig, rotiert, gefuellt wortweise */
    private void drawSung(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n, String text,
                          float cx, float top, float k, float maxW, float a) { drawSung(ctx, font, n, text, cx, top, k, maxW, a, false); }

    /**
     * Draws the current line word by word. Each word pops in once it is sung, sits on the chosen
     * curve and is rotated to follow it, and fills character by character. With sky true, words
     * hidden behind blocks are skipped.
     */
    private void drawSung(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n, String text,
                          float cx, float top, float k, float maxW, float a, boolean sky) {
        // Splits on whitespace runs, matching drawSky and drawScatter, so word indices agree with
        // wordAt and bigWord.
        String[] all = text.split("\\s+");
        // A new line gets a fresh wordAt array. drawSky performs the same reset first, so in sky
        // mode this branch does not fire a second time.
        if (n.idx() != wordLine) { wordLine = n.idx(); wordAt = new float[all.length]; }
        float sung = wordsSung(n, n.idx(), all);
        long now = System.currentTimeMillis();
        // Seconds from a clock wrapped at 1000 s. Appearance times are stored in this unit, and
        // the wrap is handled at the p < 0 check.
        float sec = (now % 1000000) / 1000f;
        // Jedes Wort sitzt auf der Kurve ueber die ganze Zeile und wird um seine Mitte gedreht.
        List<String> rowsList = wrapL(font, text, k, maxW);
        // lineW is the widest row, so every row shares one curve scale.
        float lineW = 0;
        for (String r : rowsList) lineW = Math.max(lineW, lw(font, r) * k);
        float space = lw(font, " ") * k;
        int wi = 0;
        // Row r is centred on cx and placed 12·k lower per row. wi counts words across rows so it
        // stays the line-global index.
        for (int r = 0; r < rowsList.size(); r++) {
            String[] ws = rowsList.get(r).split(" ");
            float rw = lw(font, rowsList.get(r)) * k;
            float x = cx - rw / 2, y = top + r * 12 * k;
            for (String wd : ws) {
                float ww = lw(font, wd) * k;
                // With onlySung off every word is visible from the start and only its colour
                // changes.
                boolean visible = sung > wi || !onlySung;  // Wort erscheint erst, wenn es gesungen wird
                // genau EIN Auftritt pro Wort: erst wenn es gesungen ist, springt es auf seinen
                // Platz — und bleibt dort, bis die naechste Zeile beginnt (kein Flackern)
                if (wi < wordAt.length && sung > wi && wordAt[wi] == 0) wordAt[wi] = sec;
                // Pop-in lasts 0.28 s. Words without a recorded time are either fully shown or
                // hidden.
                float p = (wi < wordAt.length && wordAt[wi] > 0) ? Math.min(1f, (sec - wordAt[wi]) / 0.28f)
                        : (visible ? 1f : 0f);
                // After the 1000 s wrap, the difference to a recorded time becomes negative, and
                // the word is shown as landed.
                if (p < 0) p = 1f;      // Sekundenzaehler ist uebergelaufen
                if (visible || p > 0) {
                // "Aufschlag": springt von oben, groesser, und landet dann
                float ease = 1f - (1f - p) * (1f - p) * (1f - p);
                // Scale goes from 1.3·k down to k.
                float kk = k * (1f + 0.3f * (1f - ease));
                // Recentres the growing word on its final centre, so it scales around its middle
                // instead of its left edge.
                float dx = x + ww / 2 - lw(font, wd) * kk / 2;
                // Keeps the vertical centre fixed while scaling, using 4.5 as half the unscaled
                // glyph height, and adds an offset of 4·k at the start that shrinks to 0 as ease
                // reaches 1.
                float dy = y + 4.5f * k - 4.5f * kk + (1f - ease) * 4f * k;
                // Word centre as a fraction of its row width, used for the gradient colour.
                float frac = rw <= 0 ? 0 : (x - (cx - rw / 2) + ww / 2) / rw;
                int acc = accent(wi, frac);
                boolean isSung = sung > wi;
                // nicht gesungen = gedämpft, nicht weg
                int c = isSung ? acc : mix(acc, 0xFFFFFFFF, 0.45f);
                float alphaW = onlySung ? ease : (isSung ? 1f : 0.8f);
                float wcx = x + ww / 2;
                // Curve offset and angle depend on the word centre's distance from the line centre
                // cx, not from its row.
                float[] cv = curveAt(wcx - cx, lineW, k);
                // The curve-shifted vertical centre is both the occlusion test point and the
                // rotation pivot.
                float wcy = dy + cv[0] + 4.5f * kk;
                // A hidden sky word still advances x and wi, so the following words keep their
                // places and indices.
                if (sky && !visibleInSky(wcx, wcy)) { x += ww + space; wi++; continue; }
                // Push, rotate around the word centre by the curve angle, draw, pop. Without the
                // pop the rotation would leak into later drawing.
                Matrix3x2fStack m = ctx.method_51448();
                m.pushMatrix();
                m.translate(wcx, wcy);
                m.rotate(cv[1]);
                m.translate(-wcx, -wcy);
                // echtes Wort-für-Wort-Füllen: die Linie wandert Zeichen für Zeichen über das Wort
                float rowL = cx - rw / 2;
                // The word's start and end as fractions of its row give lts the slice of the
                // gradient this word covers. An empty row falls back to 0..1.
                float f0 = rw <= 0 ? 0 : (x - rowL) / rw, f1 = rw <= 0 ? 1 : (x + ww - rowL) / rw;
                float fillW = Math.max(0, Math.min(1, sung - wi));
                // With onlySung the whole word fades in with ease. Otherwise full alpha, with
                // unsung characters at 80 %.
                lts(ctx, font, wd, dx, dy + cv[0], kk, a * (onlySung ? ease : 1f), wi, f0, f1, fillW,
                        onlySung ? 1f : 0.8f);          // ungesungene Zeichen gedämpft
                m.popMatrix();
                }
                x += ww + space;
                wi++;
            }
        }
    }

    /**
     * Greedy line break at width max. Only the first overflow starts a new row, and all later
     * words go into the second row, so the result has at most two rows.
     */
    private List<String> wrapL(net.minecraft.class_327 font, String text, float k, float max) {
        List<String> out = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String w : text.split("\\s+")) {
            String test = row.length() == 0 ? w : row + " " + w;
            // A single word is never split, even if it alone exceeds max.
            if (row.length() > 0 && lw(font, test) * k > max && out.isEmpty()) {
                out.add(row.toString()); row = new StringBuilder(w);
            } else row = new StringBuilder(test);
        }
        // Empty input (all whitespace) produces an empty list.
        if (row.length() > 0) out.add(row.toString());
        return out;
    }

    /**
     * Screen-fixed modes (EDIT, LINE, FLOAT). Picks a vertical position, then draws a status
     * message, instrumental notes, a big word, word-by-word text, or the full filled line.
     */
    private void drawCenter(net.minecraft.class_332 ctx, net.minecraft.class_310 mc, Now n) {
        net.minecraft.class_327 font = mc.field_1772;
        int sw = ctx.method_51421(), sh = ctx.method_51443();
        float k = size;
        // FLOAT sits at 24 % of screen height. Bottom leaves room for two rows plus 56 px, e.g.
        // height 540, k 2 → 540 − 56 − 48 = 436. Top is 24 px. Middle is just below centre (+14).
        float top = mode == FLOAT ? sh * 0.24f            // vor dir in Augenhöhe – PvP-PoV
                : pos == 1 ? sh - 56 - 12 * k * 2 : pos == 2 ? 24 : sh / 2f + 14;
        float a = alphaAll;

        // Status messages are drawn at 60 % of size, but never below scale 1.
        if (n.idx() < 0) {                                    // keine synchrone Zeile
            String msg = n.msg().isEmpty() ? "♪ ♪ ♪" : n.msg();
            float mk = Math.max(1f, k * 0.6f);
            float tw = lw(font, msg) * mk;
            lt(ctx, font, msg, (sw - tw) / 2, top, mk, alpha(0xFFE0DEEE, a * 0.85f), 0);
            return;
        }
        String text = up(n.lines().get(n.idx()).text().trim());
        // An empty line means a pause. Three notes 12·k apart bounce up to 4·k, each 0.7 rad out
        // of phase; only the middle one takes the accent colour.
        if (text.isEmpty()) {                         // Instrumentalpause: tanzende Noten
            double t = System.currentTimeMillis() / 1000.0;
            for (int i = 0; i < 3; i++) {
                float b = (float) Math.abs(Math.sin(t * 3.2 + i * 0.7)) * 4 * k;
                lt(ctx, font, "♪", sw / 2f + (i - 1) * 12 * k - 3 * k, top - b, k,
                        alpha(i == 1 ? accent(i) : 0xFFFFFFFF, a), accent(i));
            }
            return;
        }
        long since = System.currentTimeMillis() - lineAt;
        // For 350 ms after a line change the old line, at 80 % size, slides up by one row height
        // and fades from 70 % alpha to zero.
        if (!prevLine.isEmpty() && since < 350) {     // sanftes Übergleiten der vorigen Zeile
            float f = since / 350f;
            float pk = k * 0.8f;
            // fitL measures at scale 1, so the limit is divided by pk to fit 86 % of the screen at
            // the shrunken size.
            String pl = fitL(font, prevLine, Math.round(sw * 0.86f / pk));
            float pw = lw(font, pl) * pk;
            lt(ctx, font, pl, (sw - pw) / 2, top - f * 12 * k, pk, alpha(0xFFFFFFFF, a * (1f - f) * 0.7f), 0);
        }
        List<String> rowsList = wrapL(font, text, k, sw * 0.86f);
        // The backdrop spans the widest row plus 5·k padding on each side and covers all rows.
        if (box) {
            float bw = 0;
            for (String r : rowsList) bw = Math.max(bw, lw(font, r) * k);
            int pad = Math.round(5 * k);
            VexoUI.rrect(ctx, Math.round((sw - bw) / 2) - pad, Math.round(top) - pad / 2,
                    Math.round(bw) + pad * 2, Math.round(rowsList.size() * 12 * k) + pad,
                    Math.round(4 * k), alpha(0xAA0A0910, a));
        }
        // EDIT and FLOAT reveal words one by one. A long-held word (bigWord) replaces the line
        // entirely while it lasts.
        if (mode == EDIT || mode == FLOAT) {          // Wort für Wort erscheint & füllt
            String[] ws = text.split("\\s+");
            int big = bigWord(n, ws);
            if (big >= 0) {                            // "bigwords": ein Wort groß, mittig
                drawBig(ctx, font, ws[big], big, sw / 2f, top + 6 * k, k * 2.2f, a);
                return;
            }
            drawSung(ctx, font, n, text, sw / 2f, top, k, sw * 0.86f, a);
            return;
        }
        // LINE mode: all rows fade in over 200 ms and rise 4·k into place.
        float in = Math.min(1f, since / 200f);        // alle Zeilen auf einmal
        for (int r = 0; r < rowsList.size(); r++) {
            float rw = lw(font, rowsList.get(r)) * k;
            int before = 0;
            // Counts the words of earlier rows, so drawFilledFrom can translate row-local indices
            // into line-global ones.
            for (int q = 0; q < r; q++) before += rowsList.get(q).split(" ").length;
            drawFilledFrom(ctx, font, n, rowsList.get(r), before, (sw - rw) / 2,
                    top + r * 12 * k + (1f - in) * 4 * k, k, a * in);
        }
    }

    /** Wie drawFilled, aber Wortindex um einen Offset verschoben (für umgebrochene Zeilen). */
    private void drawFilledFrom(net.minecraft.class_332 ctx, net.minecraft.class_327 font, Now n,
                                String row, int offset, float x, float y, float k, float a) {
        // Re-derives the full line exactly as drawCenter built it, so the word count matches the
        // timestamps whenever no truncation happened.
        String full = up(n.lines().get(n.idx()).text().trim());
        // Shifting sung by the row's first global index lets the loop compare with row-local i.
        // Example: offset 3 and global sung 4.5 → the row's word 1 is half filled.
        float sung = wordsSung(n, n.idx(), full.split("\\s+")) - offset;  // globaler-Index angleichen
        String[] words = row.split(" ");
        float space = lw(font, " ") * k;
        float total = lw(font, row) * k;   // Breite der Zeile für den Verlauf
        float cx = x;
        for (int i = 0; i < words.length; i++) {
            float ww = lw(font, words[i]) * k;
            float f = Math.max(0, Math.min(1, sung - i));
            // Colour uses the global word index, so rainbow hues continue across wrapped rows.
            int acc = accent(offset + i, total <= 0 ? 0 : (cx - x + ww / 2) / total);
            // Fills from white to the word colour. Alpha starts at 68 % for unsung words (0.6 +
            // 0.4 · 0.2) and reaches full once f ≥ 0.8.
            lt(ctx, font, words[i], cx, y, k, alpha(mix(0xFFFFFFFF, acc, f),
                    a * (0.6f + 0.4f * Math.min(1f, f + 0.2f))), f > 0 ? acc : 0);
            cx += ww + space;
        }
    }

    /**
     * Projects the current line onto a sky position at skyHeight above the horizon and draws it
     * tilted. The previous line fades upward as a ghost, and the next line can appear small
     * underneath.
     */
    private void drawSky(net.minecraft.class_332 ctx, net.minecraft.class_310 mc, Now n, float dt) {
        if (mc.field_1724 == null || n.idx() < 0) return;
        // Blickrichtung: "Dreht mit" folgt dem Blick laufend, "Bleibt stehen" setzt die
        // Richtung nur beim Start jeder neuen Zeile.
        float target = mc.field_1724.method_36454();
        // Computed before wordLine is updated below, so it truly marks the first frame of a line.
        boolean newLine = n.idx() != wordLine;
        // First use takes the current method_36454 value directly instead of easing in from NaN.
        if (Float.isNaN(skyYaw)) skyYaw = target;
        // Fixed mode re-aims only when a line starts, keeping the old yaw for the ghost. Following
        // mode eases toward the target at rate 3/s, applied to the difference after
        // class_3532.method_15393.
        if (newLine && skyMove == 0) { prevSkyYaw = skyYaw; skyYaw = target; }  // "vorige" bleibt sichtbar
        else if (skyMove == 1) skyYaw += net.minecraft.class_3532.method_15393(target - skyYaw)
                * Math.min(1f, dt * 3f);
        // Yaw bookkeeping happens before this, so it stays current even on frames where projection
        // setup fails.
        if (!WorldProj.begin(ctx, mc)) return;
        net.minecraft.class_327 font = mc.field_1772;
        String cur = up(n.lines().get(n.idx()).text().trim());
        long now = System.currentTimeMillis();
        // On a new line, remember the previous line for the ghost and reset wordAt to the new word
        // count.
        if (newLine) { prevSky = n.idx() > 0 ? up(n.lines().get(n.idx() - 1).text().trim()) : "";
            wordLine = n.idx(); wordAt = new float[cur.split("\\s+").length];
            prevSkyAt = now; if (skyMove == 1) prevSkyYaw = skyYaw; }   // Phantom bleibt an alter Stelle
        // Ghost progress 0..1 over 450 ms, during which it rises by up to 8° and fades from 80 %
        // alpha.
        float since = (now - prevSkyAt) / 450f;
        if (!prevSky.isEmpty() && since < 1.0f
                && SkyDraw.project(prevSkyYaw, skyHeight + since * 8f)) {  // driftet nach oben weg
            float base = base();
            String pl = prevSky;
            float pw = lw(font, pl) * base;
            lt(ctx, font, pl, WorldProj.sx - pw / 2, WorldProj.sy, base,
                    alpha(accent(0, 0.5f), alphaAll * (1f - since) * 0.8f), 0);
        }
        // Nothing more is drawn when the anchor does not project onto the screen.
        if (!SkyDraw.project(skyYaw, skyHeight)) return;
        float sx = WorldProj.sx, sy = WorldProj.sy;
        float base = base();
        // An empty line means a pause: three notes bounce at the anchor, tinted from the start,
        // middle and end of the gradient.
        if (cur.isEmpty()) {                          // Instrumental: tanzende Noten am Himmel
            double t = now / 1000.0;
            for (int i = 0; i < 3; i++) {
                float b = (float) Math.abs(Math.sin(t * 3.2 + i * 0.7)) * 4 * base;
                lt(ctx, font, "♪", sx + (i - 1) * 12 * base - 3 * base, sy - b, base,
                        alpha(accent(i, i / 2f), alphaAll), accent(i, i / 2f));
            }
            return;
        }
        // The tilt rotates the whole line around the anchor point. The next-line preview is drawn
        // after the pop, so it stays level.
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(sx, sy);
        m.rotate((float) Math.toRadians(tilt));
        m.translate(-sx, -sy);
        String[] curWords = cur.split("\\s+");
        int big = bigWord(n, curWords);
        // The matrix is popped before drawBig, which applies its own fixed rotation instead of the
        // tilt. Occlusion is tested only at the anchor.
        if (big >= 0) {                       // "bigwords": das lange Wort steht ALLEIN mittig da
            m.popMatrix();
            if (visibleInSky(sx, sy)) drawBig(ctx, font, curWords[big], big, sx, sy, base * 2.4f, alphaAll);
            return;
        }
        // nur sichtbare Wörter malen – verdeckte werden nicht gerendert
        drawSung(ctx, font, n, cur, sx, sy, base, ctx.method_51421() * 0.7f, alphaAll, true);
        // Balances the push above for the normal path.
        m.popMatrix();
        // The next line is looked up only when it exists.
        String next = n.idx() + 1 < n.lines().size() ? up(n.lines().get(n.idx() + 1).text().trim()) : "";
        if (showNext && !next.isEmpty()) {  // nächste Zeile zart darunter (ohne Neigung)
            float k3 = base * 0.45f;
            // Counts rows the same way drawSung wrapped them, so the preview starts below the last
            // row.
            int rows = wrapL(font, cur, base, ctx.method_51421() * 0.7f).size();
            float w3 = lw(font, next) * k3;
            lt(ctx, font, next, sx - w3 / 2, sy + rows * 12 * base + 3, k3,
                    alpha(0xFFE6E4F0, alphaAll * 0.55f), 0);
        }
    }

    /** 3D-Bogen: {dy, rad} fuer ein Wort mit Abstand {@code dx} zur Zeilenmitte */
    private float[] curveAt(float dx, float lineW, float k) {
        // Straight mode and degenerate widths give no offset and no rotation. Returns {vertical
        // offset, angle in radians}.
        if (curve == 0 || lineW <= 1) return new float[] {0, 0};
        // Width is at least 40 px, so short lines do not get an overly steep curve.
        float w = Math.max(40, lineW);
        // dx is measured from the line centre, so for words within the widest row t runs from
        // about -0.5 to 0.5.
        float t = dx / w;                                    // -.5 bis .5
        // Arc: dy = amp·4t² is 0 in the middle and amp at the edges. The angle is the arctangent
        // of its slope, 8·amp·t / w.
        if (curve == 1) {                                    // BOGEN – eine Parabel
            float amp = w * 0.12f;
            // Example: w 200 → amp 24. An edge word (t 0.5) gets dy 24 and an angle of atan(0.48)
            // ≈ 25.6°.
            return new float[] {amp * 4f * t * t, (float) Math.atan(amp * 8f * t / w)};
        }
        // WELLE – laeuft langsam ueber die Zeile
        float amp = 4.5f * k;
        // Time wrapped at 100 s keeps the double small. Each wrap causes one jump in phase.
        double ph = (System.currentTimeMillis() % 100000) / 1000.0 * 1.6;
        double arg = t * Math.PI * 2 * 1.3 + ph;
        return new float[] {(float) (amp * Math.sin(arg)),
                (float) Math.atan(amp * Math.PI * 2 * 1.3 / w * Math.cos(arg))};
    }

    /** Ist der Himmel an dieser Schirmstelle nicht von Blöcken verdeckt? */
    private boolean visibleInSky(float sx, float sy) {
        // Converts a screen point back into a direction and asks SkyDraw.clear whether blocks
        // block that yaw and elevation.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Without occlusion, or while mc.field_1687 is null, every point counts as visible.
        if (!occlude || mc.field_1687 == null) return true;
        double[] d = WorldProj.ray(sx, sy);
        // Yaw from the ray's horizontal components via atan2(-x, z), in degrees.
        double yaw = Math.toDegrees(Math.atan2(-d[0], d[2]));
        // The vertical component is clamped to [-1, 1] before asin, so rounding just outside the
        // range cannot produce NaN.
        double elev = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, d[1]))));
        return SkyDraw.clear(mc, yaw, elev);
    }

    /** Index des Wortes, das GERADE allein groß stehen soll ("bigwords"), sonst -1 */
    private int bigWord(Now n, String[] words) {
        // Returns the index of the current word if it should be shown alone and large, else -1. It
        // also records when that choice changed.
        if (!bigWords || n.idx() < 0 || words.length == 0) return -1;
        float sung = wordsSung(n, n.idx(), words);
        if (sung <= 0) return -1;
        // The word being sung is floor(sung), clamped so a completely sung line points at its last
        // word.
        int i = Math.min(words.length - 1, (int) Math.floor(sung));
        // Only letters count, so punctuation or digits do not make a short word qualify.
        int letters = words[i].replaceAll("[^\\p{L}]", "").length();
        Lyrics.Line l = n.lines().get(n.idx());
        long[] wt = l.words();
        int found = -1;
        // With matching timestamps, the hold time is the gap to the next word, or to the next
        // line's start for the last word, or 600 ms if no line follows.
        if (wt != null && wt.length == words.length) {
            long next = i + 1 < wt.length ? wt[i + 1]
                    : (n.idx() + 1 < n.lines().size() ? n.lines().get(n.idx() + 1).at() : wt[i] + 600);
            // At least 1300 ms held and at least 4 letters.
            if (next - wt[i] >= 1300 && letters >= 4) found = i;   // lang gehaltenes, langes Wort
        } else if (words.length == 1 && letters >= 4) found = 0;    // ohne Wortzeiten nur bei einem einzigen Wort
        // Updating bigAt only on change means drawBig's entry animation restarts for each new big
        // word, not every frame.
        if (found != bigIdx) { bigIdx = found; bigAt = System.currentTimeMillis(); }
        return found;
    }

    /** Ein Wort riesig, schwingt rein, in Akzentfarbe gefuellt */
    private void drawBig(net.minecraft.class_332 ctx, net.minecraft.class_327 font, String word, int i,
                         float cx, float cy, float k, float a) {
        // Entry takes 350 ms from the last bigWord change.
        float p = Math.min(1f, (System.currentTimeMillis() - bigAt) / 350f);
        float ease = 1 - (1 - p) * (1 - p) * (1 - p);
        // Scale grows from 70 % to 100 % with cubic ease, and alpha follows ease.
        float kk = k * (0.7f + 0.3f * ease);
        float w = lw(font, word) * kk;
        int acc = accent(i, 0.5f);
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(cx, cy);
        // A fixed -14° slant around the word's centre point.
        m.rotate((float) Math.toRadians(-14));
        // Centred horizontally at -w/2 and vertically by 4.5 scaled units. Fill 1 draws every
        // character in the sung colour.
        lts(ctx, font, word, -w / 2, -4.5f * kk, kk, a * ease, i, 0f, 1f, 1f, 1f);
        m.popMatrix();
    }

    /** Die Wörter schweben zufällig verstreut am Himmel (pro Zeile seeded → steht beim
     *  Umsehen still) und FALLEN einzeln an ihre Position. */
    private void drawScatter(net.minecraft.class_332 ctx, net.minecraft.class_310 mc, Now n) {
        // Every word gets its own sky position. The values come from a Random seeded per line, so
        // the cloud holds still between frames, and each word drops in as it is sung.
        if (mc.field_1724 == null || n.idx() < 0 || !WorldProj.begin(ctx, mc)) return;
        net.minecraft.class_327 font = mc.field_1772;
        String cur = up(n.lines().get(n.idx()).text().trim());
        if (cur.isEmpty()) return;
        String[] ws = cur.split("\\s+");
        // The cloud is aimed at the method_36454 value when its line starts and stays there while
        // the player looks around.
        if (n.idx() != scatterLine) {                     // neue Zeile → neue, stabile Wolke
            scatterLine = n.idx();
            scatterYaw = mc.field_1724.method_36454();    // Wolke kommt vor DIR herunter
        }
        // Same per-line wordAt reset as drawSung, sized to this line's words.
        if (n.idx() != wordLine) { wordLine = n.idx(); wordAt = new float[ws.length]; }
        float sung = wordsSung(n, n.idx(), ws);
        float sec = (System.currentTimeMillis() % 1000000) / 1000f;
        // The seed combines the line index with lastSong's hash. trackLine sets lastSong before
        // this runs, so the same line of the same song always gets the same layout.
        java.util.Random r = new java.util.Random(n.idx() * 7919L + lastSong.hashCode());
        // die Wolke wird beim Zeilenstart vor dir aufgebaut und ueber {@code spread} Grad verteilt
        float spread = Math.min(110f, 26f * ws.length);
        // Spread is 26° per word, at most 110°. Example: 3 words → 78°, centred yaws -39°, 0°,
        // +39° plus jitter.
        int big = bigWord(n, ws);
        // All four random values are drawn before any continue, so skipping a word never shifts
        // the values of later words.
        for (int i = 0; i < ws.length; i++) {
            // Jitter up to ±5° yaw.
            float jitterYaw = (r.nextFloat() - 0.5f) * 10f;
            // Elevation within ±14° of skyHeight, clamped to 4..70°.
            float elev = Math.max(4, Math.min(70, skyHeight - 14 + r.nextFloat() * 28));
            // Slant up to ±13°, and size between 0.8× and 1.4×.
            float rot = (r.nextFloat() - 0.5f) * 26f;
            float sc = 0.8f + r.nextFloat() * 0.6f;
            boolean isSung = sung > i;
            // With onlySung, unsung words stay invisible. Otherwise they are shown lightened and
            // dimmed to 60 %.
            if (!isSung && onlySung) continue;           // noch nicht gesungen → unsichtbar
            // First sung frame starts the 0.3 s drop. A 0 means not yet recorded, and a negative
            // age after the clock wrap counts as landed.
            if (isSung && wordAt[i] == 0) wordAt[i] = sec;
            float p = wordAt[i] > 0 ? Math.min(1f, (sec - wordAt[i]) / 0.3f) : 1f;
            if (p < 0) p = 1f;
            float ease = 1 - (1 - p) * (1 - p) * (1 - p);
            // Words are spaced evenly across the spread. A single word sits straight ahead.
            float yaw = scatterYaw + (ws.length == 1 ? 0 : -spread / 2 + spread * i / (ws.length - 1f)) + jitterYaw;
            // Words that do not project onto the screen are skipped.
            if (!SkyDraw.project(yaw, elev)) continue;
            float sx = WorldProj.sx, sy = WorldProj.sy;
            // Checked by direction with SkyDraw.clear rather than through visibleInSky, since yaw
            // and elevation are already known here.
            if (occlude && !SkyDraw.clear(mc, yaw, elev)) continue;   // echte Blöcke verdecken
            // Starts 30 % larger and settles. The bigWord pick is shown at double size in place,
            // not alone.
            float kk = base() * sc * (1f + 0.3f * (1 - ease)) * (i == big ? 2f : 1f);
            float w = lw(font, ws[i]) * kk;
            int acc = accent(i, ws.length <= 1 ? 0.5f : i / (ws.length - 1f));
            int c = isSung ? acc : mix(acc, 0xFFFFFFFF, 0.5f);
            Matrix3x2fStack m = ctx.method_51448();
            m.pushMatrix();
            // The word begins 6 px above its spot and drops into place as ease reaches 1.
            m.translate(sx, sy - (1f - ease) * 6f);
            m.rotate((float) Math.toRadians(rot));
            // Sung words fade in with ease. The fill fraction makes the current word colour in
            // character by character.
            lts(ctx, font, ws[i], -w / 2, -4.5f * kk, kk, alphaAll * (isSung ? ease : 1f),
                    i, 0f, 1f, Math.max(0, Math.min(1, sung - i)), 0.6f);
            m.popMatrix();
        }
    }

    /** "topbar": Songtext-Leiste am oberen Rand mit dem gerade gesungenen Wort */
    private void drawTopBar(net.minecraft.class_332 ctx, net.minecraft.class_310 mc, Now n) {
        // Out-of-range indices draw nothing. The bar uses the line as stored, without the
        // uppercase option.
        if (n.idx() < 0 || n.idx() >= n.lines().size()) return;
        net.minecraft.class_327 font = mc.field_1772;
        // An empty (instrumental) line shows a single note, so ws always has at least one entry.
        String text = n.lines().get(n.idx()).text().trim();
        if (text.isEmpty()) text = "♪";
        String[] ws = text.split("\\s+");
        float sung = wordsSung(n, n.idx(), ws);            // selbes Wort-für-Wort wie am Himmel
        // Highlighted word index, clamped to the word array.
        int cur = Math.max(0, Math.min(ws.length - 1, (int) Math.floor(sung)));
        int sw = ctx.method_51421();
        float k = 0.75f;
        // Width is a third of the screen, limited to 150–240 px. The bar is 13 px high, centred, 3
        // px from the top.
        int w = Math.min(240, Math.max(150, sw / 3)), h = 13, x = (sw - w) / 2, y = 3;
        float a = alphaAll;
        int col = accent(0);
        VexoUI.rrect(ctx, x, y, w, h, 6, alpha(0xE0141220, a));
        VexoUI.rline(ctx, x, y, w, h, 6, alpha(0x26FFFFFF, a));
        // Farbpunkt + Equalizer
        VexoUI.rrect(ctx, x + 3, y + 3, 7, 7, 4, alpha(col, a));
        // Four 1-px bars 2 px apart near the right edge. While playing, each swings between 2 and
        // 7 px at its own speed. While paused, all stay at 2 px.
        double t = System.currentTimeMillis() / 1000.0;
        int bx = x + w - 13;
        for (int i = 0; i < 4; i++) {
            float bh = NowPlaying.paused() ? 2
                    : 2 + 5 * (float) Math.abs(Math.sin(t * (4.5 + i * 1.3) + i));
            int bt = Math.round(y + (h - bh) / 2f);
            ctx.method_25294(bx + i * 2, bt, bx + i * 2 + 1, bt + Math.max(1, Math.round(bh)),
                    alpha(0xFFFFFFFF, a * 0.85f));
        }
        float space = VexoUI.twb(font, " ") * k;
        float avail = w - 14 - 18;                         // Platz zwischen Punkt und Equalizer
        // Finds the first word to show so the span up to the current word fits. Advancing one word
        // at a time keeps the earliest start that still shows the current word.
        int start = 0;                                     // Rollfenster: so weit vorrücken, dass das aktuelle Wort Platz hat
        // Example: avail = w − 32, so 208 px for a 240 px bar. Words are dropped from the front
        // until widths plus spaces of start..cur fit.
        while (start < cur) {
            float need = 0;
            for (int i = start; i <= cur; i++) need += VexoUI.twb(font, ws[i]) * k + space;
            if (need <= avail) break;
            start++;
        }
        float cx = x + 14;
        // Clips text between the dot and the equalizer. The finally block always releases the
        // clip, even if drawing throws.
        ctx.method_44379(x + 12, y, x + w - 16, y + h);
        try {
            for (int i = start; i < ws.length; i++) {
                float ww = VexoUI.twb(font, ws[i]) * k;
                float f = Math.max(0, Math.min(1, sung - i));
                // A background pill marks the current word only while it is partially sung.
                if (i == cur && f > 0 && f < 1)            // gerade singend: Wort leuchtet hinterlegt
                    VexoUI.rrect(ctx, Math.round(cx - 1.5f), y + 2, Math.round(ww + 3), h - 4, 3,
                            alpha(col, a * 0.45f));
                // Words that have started are white, others grey.
                int c = f > 0 ? 0xFFFFFFFF : 0xFF8A86A3;
                VexoUI.ts(ctx, font, ws[i], cx, y + 3.5f, k, alpha(c, a), true);
                cx += ww + space;
                // Stops once the cursor passes the clip edge. Later words would be clipped away
                // anyway.
                if (cx > x + w - 16) break;
            }
        } finally { ctx.method_44380(); }
    }

    /** Schriftgröße am Himmel aus Pixeln pro Block, begrenzt auf 0.8 bis 4.5 */
    private float base() {
        // Sky font scale from WorldProj.pxPerBlock and size, clamped to 0.8–4.5. Example:
        // pxPerBlock 0.9, size 2 → 0.9 · 16 / 9 · 2 · 0.5 = 1.6.
        float b = (float) (WorldProj.pxPerBlock * 16 / 9.0) * size * 0.5f;
        return Math.max(0.8f, Math.min(4.5f, b));
    }
}
