/*
 * Shared drawing toolkit for the panel. It holds an ARGB colour palette, glyph strings drawn
 * through a custom icon font, and helpers that build styled text in custom regular and bold fonts
 * and measure it with that same style. It also does width-based truncation and word wrapping,
 * colour interpolation, relative and absolute time strings, and rounded boxes, outlines, shadows
 * and small components built from plain fills and texture quarters. The draw helpers (t, tb, tc,
 * tr, ts) and the width helpers (tw, twb, twFont) build identically styled text, so a measured
 * width matches what is drawn. fit and wrap are built on head and tw. The only mutable state is
 * the lazily filled style and ring caches and the two backdrop timestamps, all static.
 */
package de.soltazo.vexoclient.gui;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

/**
 * Icon-Font-Glyphen, Schriften, Formatierung, Wrapping, Zeichenhilfen und
 * Zeitanzeige fuers Vexo-Panel.
 */
public final class VexoUI {

    /**
     * Colours are ARGB ints with alpha in the top byte; the white constants with low alpha
     * (ACCENT_SOFT, CARD, FIELD and similar) only brighten whatever is drawn beneath them.
     */
    public static final int ACCENT        = 0xFF7C5CFF; // Violett (Primaer/Auswahl)
    public static final int ACCENT_HOVER  = 0xFF8C70FF;
    public static final int ACCENT_LIGHT  = 0xFFB9A8FF; // Akzent-Text
    public static final int ACCENT_SOFT   = 0x24FFFFFF;
    public static final int ACCENT_LINE   = 0x58FFFFFF;
    public static final int PANEL         = 0xF2111019;
    public static final int SIDE          = 0xF60C0B12; // Sidebar nahezu deckend
    public static final int EDGE          = 0x1CFFFFFF; // Panel-Kontur fein
    public static final int CARD          = 0x10FFFFFF;
    public static final int CARD_HOVER    = 0x1EFFFFFF;
    public static final int CARD_ON       = 0x24FFFFFF;
    public static final int BORDER        = 0x1FFFFFFF;
    public static final int FIELD         = 0x12FFFFFF;
    public static final int FIELD_HOVER   = 0x20FFFFFF;
    public static final int TEXT          = 0xFFFFFFFF;
    public static final int TEXT_SOFT     = 0xFFE0E0E6; // Fliesstext
    public static final int TEXT_DIM      = 0xFFB8B6C8; // Meta/Label
    public static final int TEXT_MUTED    = 0xFF8A879E;
    public static final int GREEN         = 0xFF3DDC84;
    public static final int MOD_ON        = 0xFF27C26C; // Modul an
    public static final int RED           = 0xFFFF5A5A;
    public static final int GOLD          = 0xFFFFC83D;
    public static final int ORANGE        = 0xFFFF9F43;

    // ── Icon-Font ────────────────────────────────────────────────────────────
    public static final class_2960 ICON_FONT = class_2960.method_60655("vexoclient", "icons");

    // Kategorien/Navigation
    public static final String I_MODS = "\uf1b3", I_HUD = "\uf0b2", I_CROWN = "\uf521", I_SHIRT = "\uf553";
    /**
     * These glyph strings render as intended only when styled with ICON_FONT through icon();
     * I_PLUS is an ordinary plus sign that is still drawn in the icon font.
     */
    public static final String I_FRIENDS = "\uf500", I_SMILE = "\uf118", I_GEAR = "\uf013";
    // Allgemein
    public static final String I_SEARCH = "\uf002", I_CLOSE = "\uf00d", I_CHECK = "\uf00c", I_LOCK = "\uf023";
    public static final String I_STAR = "\uf005", I_PLUS = "+", I_USER_PLUS = "\uf234", I_USER_X = "\uf235";
    public static final String I_BELL = "\uf0f3", I_REFRESH = "\uf2f1";
    // Shop-Tabs
    public static final String I_HAT = "\uf8c0", I_GLASSES = "\uf530", I_WAND = "\ue2ca", I_SHOE = "\uf54b";
    public static final String I_SOCKS = "\uf696", I_GHOST = "\uf6e2", I_TICKET = "\uf145", I_GIFT = "\uf06b";
    // Editor
    public static final String I_PALETTE = "\uf53f", I_FONT = "\uf031", I_EYE = "\uf06e", I_EYE_SLASH = "\uf070";
    public static final String I_CIRCLE = "\uf111", I_ARROW_LEFT = "\uf060", I_ARROW_RIGHT = "\uf061";
    // Konto/Heute
    public static final String I_ENVELOPE = "\uf0e0", I_SEND = "\uf1d8", I_TRASH = "\uf1f8", I_USER = "\uf007";
    public static final String I_GAMEPAD = "\uf11b", I_CLOCK = "\uf017", I_KEYBOARD = "\uf11c";
    public static final String I_PLAY = "\uf04b", I_SLIDERS = "\uf1de", I_UNDO = "\uf2ea";
    public static final String I_HEART = "\uf004", I_BOLT = "\uf0e7", I_INFO = "\uf05a", I_WARN = "\uf071";
    public static final String I_GEM = "\uf3a5", I_BAG = "\uf290", I_INBOX = "\uf01c", I_PEN = "\uf304";
    public static final String I_TAG = "\uf02b", I_PERSON = "\uf183";
    // Dekor
    public static final String I_FIRE = "\uf06d", I_SNOW = "\uf2dc", I_MUSIC = "\uf001", I_MASK = "\uf6fa", I_FLAG = "\uf024";

    /**
     * Built once from the empty style with only the font replaced, and shared by every icon()
     * call.
     */
    private static final class_2583 ICON_STYLE = class_2583.field_24360.method_27704(new class_11719.class_11721(ICON_FONT));

    /**
     * Every other icon overload and iconWidth go through this, so icons are drawn and measured in
     * the same font.
     */
    public static class_2561 icon(String glyph) {
        return class_2561.method_43470(glyph).method_10862(ICON_STYLE);
    }

    /**
     * Draws unscaled with (x, y) as the top-left corner.
     */
    public static void icon(class_332 ctx, class_327 tr, String glyph, int x, int y, int color) {
        ctx.method_51439(tr, icon(glyph), x, y, color, false);
    }

    /** Icon zentriert um (cx, cy), skaliert. */
    public static void icon(class_332 ctx, class_327 tr, String glyph, float cx, float cy, float scale, int color) {
        class_2561 t = icon(glyph);
        // The width is measured unscaled; the scale on the matrix shrinks or grows it together
        // with the glyph.
        int w = tr.method_27525(t);
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(cx, cy);
        m.scale(scale, scale);
        // The origin sits at (cx, cy), so drawing at (-w/2, -4) centres horizontally and assumes a
        // glyph about 8 units tall; both offsets are scaled too, e.g. w = 10 at scale 2 spans
        // cx-10 to cx+10.
        ctx.method_51439(tr, t, -w / 2, -4, color, false);
        // Pop must pair with the push above, or every later draw would inherit the translation and
        // scale.
        m.popMatrix();
    }

    /**
     * Unscaled width; callers such as button and section add their own gaps to it.
     */
    public static int iconWidth(class_327 tr, String glyph) {
        return tr.method_27525(icon(glyph));
    }

    // ── UI-Text ──────────────────────────────────────────────────────────────
    // Standard-Text und Fett-Text laufen ueber eigene Style-Fonts (Regular +
    // Bold). Breiten werden mit demselben Style gemessen wie beim Rendern.
    public static final class_2960 UI_FONT = class_2960.method_60655("vexoclient", "ui");
    public static final class_2960 UI_BOLD = class_2960.method_60655("vexoclient", "ui_bold");
    /**
     * Both styles are created once; ui and uiBold reuse them on every call.
     */
    private static final class_2583 UI_STYLE = class_2583.field_24360.method_27704(new class_11719.class_11721(UI_FONT));
    private static final class_2583 BOLD_STYLE = class_2583.field_24360.method_27704(new class_11719.class_11721(UI_BOLD));
    /** Text in der UI-Schrift. */
    public static class_2561 ui(String s) {
        // A null string becomes empty text, so callers may pass null without a check.
        return class_2561.method_43470(s == null ? "" : s).method_10862(UI_STYLE);
    }

    /** Text fett (Profil ui_bold). Breite immer mit {@link #twb}. */
    public static class_2561 uiBold(String s) {
        return class_2561.method_43470(s == null ? "" : s).method_10862(BOLD_STYLE);
    }

    /** Breite in der UI-Schrift (Regular). */
    public static int tw(class_327 tr, String s) {
        // Matches what t, tc and tr draw; bold text is wider and must be measured with twb
        // instead.
        return tr.method_27525(ui(s));
    }

    /** Text in einer beliebigen Schrift; ohne Schrift die Standardschrift. */
    public static class_2561 inFont(String s, class_2960 font) {
        // With no font the text keeps the default style, so it renders in the standard font.
        if (font == null) return class_2561.method_43470(s == null ? "" : s);
        // gecachter Style je Schrift
        class_2583 st = FONT_STYLES.computeIfAbsent(font,
                id -> class_2583.field_24360.method_27704(new class_11719.class_11721(id)));
        return class_2561.method_43470(s == null ? "" : s).method_10862(st);
    }

    /**
     * Declared after inFont, but static fields are initialised while the class loads, before any
     * static method here can run.
     */
    private static final Map<class_2960, class_2583> FONT_STYLES = new HashMap<>();

    /** skalierter Text in beliebiger Schrift mit linker oberer Ecke. */
    public static void tsFont(class_332 ctx, class_327 tr, String s, float x, float y,
                              float scale, int color, class_2960 font) {
        // Same scaling scheme as ts: the top-left corner stays at (x, y), and the drawn width is
        // twFont times scale.
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        ctx.method_51439(tr, inFont(s, font), 0, 0, color, false);
        m.popMatrix();
    }

    /** Breite in beliebiger Schrift. */
    public static int twFont(class_327 tr, String s, class_2960 font) {
        // Builds the text exactly as tsFont does, so the width matches the unscaled rendering.
        return tr.method_27525(inFont(s, font));
    }

    /** Breite in der fetten UI-Schrift. */
    public static int twb(class_327 tr, String s) {
        // Pairs with tb and tbc; using tw here would under-measure bold text.
        return tr.method_27525(uiBold(s));
    }


    /** Text in der UI-Schrift. */
    public static void t(class_332 ctx, class_327 tr, String s, int x, int y, int color) {
        ctx.method_51439(tr, ui(s), x, y, color, false);
    }

    /** Text in der fetten UI-Schrift. */
    public static void tb(class_332 ctx, class_327 tr, String s, int x, int y, int color) {
        ctx.method_51439(tr, uiBold(s), x, y, color, false);
    }

    /** Text zentriert um cx in der UI-Schrift. */
    public static void tc(class_332 ctx, class_327 tr, String s, int cx, int y, int color) {
        // Subtracts half the measured width with integer division, e.g. width 41 at cx 100 starts
        // at x 80.
        ctx.method_51439(tr, ui(s), cx - tw(tr, s) / 2, y, color, false);
    }

    public static void tbc(class_332 ctx, class_327 tr, String s, int cx, int y, int color) {
        // Centres with the bold width so the bold text is not shifted by the regular-font
        // measurement.
        ctx.method_51439(tr, uiBold(s), cx - twb(tr, s) / 2, y, color, false);
    }

    /** Text rechtsbuendig an xr in der UI-Schrift. */
    public static void tr(class_332 ctx, class_327 tr, String s, int xr, int y, int color) {
        // The right edge of the text lands on xr.
        ctx.method_51439(tr, ui(s), xr - tw(tr, s), y, color, false);
    }

    /**
     * Formatierter Text in der UI-Schrift: ein leerer Eltern-Text mit UI-Style,
     * an den der eigentliche Text angehaengt wird.
     */
    public static class_2561 soft(class_2561 c) {
        // The component becomes a child of an empty parent carrying the UI font, so its own
        // colours and formatting remain while the font is inherited from the parent, unless the
        // component sets its own.
        return class_2561.method_43470("").method_10862(UI_STYLE).method_10852(c);
    }

    /**
     * Measures through soft so the width matches the component overloads of t and tc.
     */
    public static int tw(class_327 tr, class_2561 c) { return tr.method_27525(soft(c)); }

    /**
     * Sequences of this type are measured and drawn as given, without soft, so they keep whatever
     * styling they already carry.
     */
    public static int tw(class_327 tr, class_5481 s) { return tr.method_30880(s); }

    public static void t(class_332 ctx, class_327 tr, class_2561 c, int x, int y, int color) {
        ctx.method_51439(tr, soft(c), x, y, color, false);
    }

    public static void t(class_332 ctx, class_327 tr, class_5481 s, int x, int y, int color) {
        ctx.method_51430(tr, s, x, y, color, false);
    }

    public static void tc(class_332 ctx, class_327 tr, class_2561 c, int cx, int y, int color) {
        class_2561 s = soft(c);
        // Measures the wrapped component, not the raw one, so centring uses the UI-font width.
        ctx.method_51439(tr, s, cx - tr.method_27525(s) / 2, y, color, false);
    }

    public static void tc(class_332 ctx, class_327 tr, class_5481 s, int cx, int y, int color) {
        ctx.method_51430(tr, s, cx - tr.method_30880(s) / 2, y, color, false);
    }

    /** Skaliert in der UI-Schrift, linke obere Ecke bei (x,y). */
    public static void ts(class_332 ctx, class_327 tr, String s, float x, float y,
                          float scale, int color, boolean bold) {
        // Scaling is applied around the top-left corner; the visible width is tw or twb times
        // scale.
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        ctx.method_51439(tr, bold ? uiBold(s) : ui(s), 0, 0, color, false);
        m.popMatrix();
    }

    // ── Formatierung / Kuerzen ───────────────────────────────────────────────

    /** Kuerzt so, dass max Breite inkl. "..." eingehalten wird (Binaersuche, exakt). */
    public static String fit(class_327 tr, String s, int max) {
        // Null input yields an empty string rather than an exception.
        if (s == null) return "";
        // Text that already fits is returned unchanged, without an ellipsis.
        if (tw(tr, s) <= max) return s;
        int lo = 0, hi = s.length();
        while (lo < hi) {
            // Binary search for the longest prefix length lo whose text plus "..." fits; mid
            // rounds up so lo = mid always moves forward, e.g. length 10 tests 5, then 8 or 2. The
            // search assumes width grows with prefix length.
            int mid = (lo + hi + 1) / 2;
            if (tw(tr, s.substring(0, mid) + "...") <= max) lo = mid;
            else hi = mid - 1;
        }
        // If not even one character plus "..." fits, the result is empty rather than a bare
        // ellipsis; trim drops spaces before the "...", so the result can be narrower than max.
        return lo <= 0 ? "" : s.substring(0, lo).trim() + "...";
    }

    /** Laengstes Praefix, das in max Breite passt - ohne "...". */
    public static String head(class_327 tr, String s, int max) {
        // Same search as fit without the ellipsis; s must be non-null, and the result is empty
        // when the first character alone is wider than max.
        int lo = 0, hi = s.length();
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (tw(tr, s.substring(0, mid)) <= max) lo = mid;
            else hi = mid - 1;
        }
        return s.substring(0, lo);
    }

    // ── Wrapping ─────────────────────────────────────────────────────────────

    /** Bricht Text an Wortgrenzen in Zeilen bis max Breite (hoechstens maxLines Zeilen). */
    public static List<String> wrap(class_327 tr, String text, int width, int maxLines) {
        List<String> out = new ArrayList<>();
        String rest = text == null ? "" : text.trim();
        // The loop ends once all text is consumed or maxLines lines exist; maxLines of zero or
        // less gives an empty list.
        while (!rest.isEmpty() && out.size() < maxLines) {
            String line = head(tr, rest, width);
            // A cut is moved back to the last space only when text remains after the line; sp > 0
            // avoids an empty line, and a single word wider than width is cut mid-word.
            if (line.length() < rest.length()) {
                int sp = line.lastIndexOf(' ');
                if (sp > 0) line = line.substring(0, sp);
            }
            // When head returns nothing, one character is taken anyway so rest shrinks on every
            // pass.
            if (line.isEmpty()) line = rest.substring(0, 1); // Sicherheitsnetz: kein Haengen
            // On the last permitted line, if text is still left beyond it, the whole remainder is
            // shortened with fit instead, e.g. with maxLines 2 this happens on the second pass.
            if (out.size() == maxLines - 1 && line.length() < rest.length()) {
                out.add(fit(tr, rest, width)); // letzte Zeile: mit ... kuerzen
                break;
            }
            out.add(line);
            // The line is a prefix of rest, so the substring is in range; trim removes the space
            // at the break.
            rest = rest.substring(Math.min(rest.length(), line.length())).trim();
        }
        return out;
    }

    // ── Farben / Zeit ────────────────────────────────────────────────────────

    /** Lineare Mischung zweier ARGB-Farben ({@code t = 0..1}). */
    public static int lerp(int a, int b, float t) {
        // t is clamped first, so values outside 0..1 return a or b instead of overshooting.
        t = Math.max(0f, Math.min(1f, t));
        int r = 0;
        // Handles the four 8-bit channels at shifts 0, 8, 16 and 24. The unsigned shift keeps
        // alpha from sign-extending. E.g. lerp(0xFF000000, 0xFFFFFFFF, 0.5f) gives 127.5, which
        // rounds to 128 per channel, so the result is 0xFF808080.
        for (int s = 0; s <= 24; s += 8) {
            int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
            r |= (Math.round(ca + (cb - ca) * t) & 0xFF) << s;
        }
        return r;
    }

    public static String ago(long epochSeconds) {
        // Zero or negative timestamps count as never.
        if (epochSeconds <= 0) return "nie";
        long d = System.currentTimeMillis() / 1000 - epochSeconds;
        // Timestamps in the future give a negative difference and also land here; larger gaps use
        // whole units, e.g. 7200 s gives "vor 2 Std." and 86400 to 172799 s gives "vor 1 Tag".
        if (d < 60) return "gerade eben";
        if (d < 3600) return "vor " + d / 60 + " Min.";
        if (d < 86400) return "vor " + d / 3600 + " Std.";
        return "vor " + d / 86400 + (d / 86400 == 1 ? " Tag" : " Tagen");
    }

    public static String date(long epochSeconds) {
        // Uses the system default time zone and pads the output as day.month.year, e.g. day 5 of
        // month 3 becomes "05.03." followed by a four-digit year.
        LocalDate d = Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
        return String.format("%02d.%02d.%04d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    // ── Formen ───────────────────────────────────────────────────────────────

    private static final int ROUND_RES = 64;
    /** Ring-Textur je Radius (2..12), bei Bedarf angelegt. */
    private static final class_2960[] RINGS = new class_2960[13];
    /**
     * The radius is clamped to 2..12 so it always indexes the 13-element cache; only the id is
     * cached, and the texture file itself must exist.
     */
    private static class_2960 ring(int r) {
        r = Math.max(2, Math.min(12, r));
        if (RINGS[r] == null) RINGS[r] = class_2960.method_60655("vexoclient", "textures/gui/ring_" + r + ".png");
        return RINGS[r];
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: x is inside and x + w is not, e.g. x 10 with w 5 covers 10 up to just
        // below 15.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Eckenradius: halbe kleinere Seite, hoechstens 5. */
    public static int radius(int w, int h) {
        // Half the shorter side, capped at 5, e.g. 20x8 gives 4 and 40x30 gives 5.
        return Math.max(0, Math.min(5, Math.min(w, h) / 2));
    }

    /** Eine Ecke (Viertel der Textur) in Groesse r x r, eingefaerbt. */
    private static void corner(class_332 ctx, class_2960 tex, int size, int x, int y,
                               int r, boolean right, boolean bottom, int color) {
        // Picks one quarter of a size x size texture, chosen by right and bottom, and draws it
        // shrunk to r x r; for ROUND at 64 that is a 32x32 quarter.
        int half = size / 2;
        ctx.method_25293(class_10799.field_56883, tex, x, y,
                right ? half : 0, bottom ? half : 0,
                r, r, half, half, size, size, color);
    }

    /** Gefuelltes Rechteck mit runden Ecken (Radius r). */
    public static void rrect(class_332 ctx, int x, int y, int w, int h, int r, int color) {
        // Nothing is drawn without area or with zero alpha.
        if (w <= 0 || h <= 0 || (color >>> 24) == 0) return;
        // The radius is limited to half the shorter side so opposite corners never overlap.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        // Below 2 px a corner texture would not be visible, so one plain fill is used.
        if (r < 2) { ctx.method_25294(x, y, x + w, y + h, color); return; }
        // A full-height centre column plus two side strips between the corners; no pieces overlap,
        // so translucent colours are not doubled.
        ctx.method_25294(x + r, y, x + w - r, y + h, color);
        ctx.method_25294(x, y + r, x + r, y + h - r, color);
        ctx.method_25294(x + w - r, y + r, x + w, y + h - r, color);
        corner(ctx, ROUND, ROUND_RES, x, y, r, false, false, color);
        corner(ctx, ROUND, ROUND_RES, x + w - r, y, r, true, false, color);
        corner(ctx, ROUND, ROUND_RES, x, y + h - r, r, false, true, color);
        corner(ctx, ROUND, ROUND_RES, x + w - r, y + h - r, r, true, true, color);
    }

    /** Nur der Rand: Kanten + abgerundete Ecken im Bogen r. */
    public static void rline(class_332 ctx, int x, int y, int w, int h, int r, int color) {
        // An outline needs at least 2 px in each direction.
        if (w <= 1 || h <= 1 || (color >>> 24) == 0) return;
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        if (r < 2) {
            ctx.method_25294(x, y, x + w, y + 1, color);
            ctx.method_25294(x, y + h - 1, x + w, y + h, color);
            // The side strips skip the top and bottom rows already filled, which avoids doubling
            // alpha at the corners.
            ctx.method_25294(x, y + 1, x + 1, y + h - 1, color);
            ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
            return;
        }
        // Capped at 12 because ring textures exist only for radii 2..12, and the straight edges
        // must start where the corner piece ends.
        r = Math.min(12, r);
        ctx.method_25294(x + r, y, x + w - r, y + 1, color);
        ctx.method_25294(x + r, y + h - 1, x + w - r, y + h, color);
        ctx.method_25294(x, y + r, x + 1, y + h - r, color);
        ctx.method_25294(x + w - 1, y + r, x + w, y + h - r, color);
        class_2960 t = ring(r);
        // Ring textures are read as twice ROUND_RES in size, so each corner takes a 64x64 quarter.
        corner(ctx, t, ROUND_RES * 2, x, y, r, false, false, color);
        corner(ctx, t, ROUND_RES * 2, x + w - r, y, r, true, false, color);
        corner(ctx, t, ROUND_RES * 2, x, y + h - r, r, false, true, color);
        corner(ctx, t, ROUND_RES * 2, x + w - r, y + h - r, r, true, true, color);
    }

    /**
     * Weicher Schatten um das Rechteck, 9-Slice aus der Schatten-Textur.
     * Alpha ueber die Tint-Farbe.
     */
    public static void shadow(class_332 ctx, int x, int y, int w, int h, int size, int alpha) {
        if (alpha <= 0 || w <= 0 || h <= 0) return;
        // Alpha is capped at 255 and the tint is white, so only the opacity of the shadow texture
        // changes.
        int c = (Math.min(255, alpha) << 24) | 0xFFFFFF;
        int s = size;
        // The outer rectangle extends size pixels beyond every side of the box.
        int x0 = x - s, y0 = y - s, x1 = x + w + s, y1 = y + h + s;
        // The corners are 2s x 2s pieces taken from 32x32 cells at offsets 0 or 64 of a 96x96
        // texture, the middle cell at offset 32 supplies the edges, and each corner reaches s
        // pixels into the box.
        slice(ctx, x0, y0, 2 * s, 2 * s, 0, 0, 32, 32, c);
        slice(ctx, x1 - 2 * s, y0, 2 * s, 2 * s, 64, 0, 32, 32, c);
        slice(ctx, x0, y1 - 2 * s, 2 * s, 2 * s, 0, 64, 32, 32, c);
        slice(ctx, x1 - 2 * s, y1 - 2 * s, 2 * s, 2 * s, 64, 64, 32, 32, c);
        // The condition reduces to w > 2s; the strip length w - 2s fills the gap between corners,
        // e.g. x 0, w 100, s 10 gives corners -10..10 and 90..110 and a strip 10..90.
        if (w + 2 * s - 4 * s > 0) {
            slice(ctx, x0 + 2 * s, y0, w - 2 * s, 2 * s, 32, 0, 32, 32, c);
            slice(ctx, x0 + 2 * s, y1 - 2 * s, w - 2 * s, 2 * s, 32, 64, 32, 32, c);
        }
        // Same rule vertically, with h in place of w.
        if (h + 2 * s - 4 * s > 0) {
            slice(ctx, x0, y0 + 2 * s, 2 * s, h - 2 * s, 0, 32, 32, 32, c);
            slice(ctx, x1 - 2 * s, y0 + 2 * s, 2 * s, h - 2 * s, 64, 32, 32, 32, c);
        }
    }

    private static void slice(class_332 ctx, int x, int y, int w, int h,
                              int u, int v, int uw, int vh, int color) {
        // Empty pieces are skipped; the uw x vh texture region is stretched to w x h.
        if (w <= 0 || h <= 0) return;
        ctx.method_25293(class_10799.field_56883, SHADOW, x, y,
                u, v, w, h, uw, vh, 96, 96, color);
    }

    /**
     * Declared after rrect and rline use it; static initialisation still completes before any draw
     * call.
     */
    private static final class_2960 ROUND = class_2960.method_60655("vexoclient", "textures/gui/round.png");

    private static final class_2960 SHADOW = class_2960.method_60655("vexoclient", "textures/gui/shadow.png");

    public static void box(class_332 ctx, int x, int y, int w, int h, int fill) {
        // Uses the standard radius from radius(), at most 5.
        rrect(ctx, x, y, w, h, radius(w, h), fill);
    }

    public static void line(class_332 ctx, int x, int y, int w, int h, int color) {
        rline(ctx, x, y, w, h, radius(w, h), color);
    }

    /** Verlaufsbox vereinfacht: eine Fuellung in der Mischfarbe von oben und unten. */
    public static void gradBox(class_332 ctx, int x, int y, int w, int h, int top, int bottom) {
        // Not a real gradient: the box is filled once with the midpoint colour of top and bottom.
        box(ctx, x, y, w, h, lerp(top, bottom, 0.5f));
    }

    /** Schalter-Pille mit Knopf; {@code t} 0 = aus, 1 = an, dazwischen Uebergang. */
    public static void pill(class_332 ctx, int x, int y, int w, int h, float t) {
        pill(ctx, x, y, w, h, t, ACCENT);
    }

    /** Wie {@link #pill}, mit eigener An-Farbe. */
    public static void pill(class_332 ctx, int x, int y, int w, int h, float t, int on) {
        // A radius of h/2 makes both ends fully round; the track colour moves from a fixed dark
        // tone to on as t rises.
        rrect(ctx, x, y, w, h, h / 2, lerp(0xFF2E2B42, on, t));
        int knob = h - 4;
        // The knob is inset 2 px and travels w - 4 - knob, e.g. w 24 and h 12 give an 8 px knob
        // moving from x+2 to x+14, the same two spots toggle uses.
        int kx = x + 2 + Math.round((w - 4 - knob) * t);
        // The knob brightens from grey to white with t.
        rrect(ctx, kx, y + 2, knob, knob, knob / 2, lerp(0xFFB4B2C8, 0xFFFFFFFF, t));
    }

    /** Senkrechter Verlauf als gestapelte Flaechen. */
    public static void vgrad(class_332 ctx, int x, int y, int w, int h, int top, int bottom) {
        // One band per 2 px, clamped to between 1 and 24 bands. The bounds use integer division,
        // so the bands tile y..y+h exactly. Each band takes the colour at its centre, e.g. h 10
        // gives 5 bands at t 0.1, 0.3, 0.5, 0.7 and 0.9.
        int steps = Math.max(1, Math.min(24, h / 2));
        for (int i = 0; i < steps; i++) {
            int y0 = y + h * i / steps;
            int y1 = y + h * (i + 1) / steps;
            ctx.method_25294(x, y0, x + w, y1, lerp(top, bottom, (i + 0.5f) / steps));
        }
    }

    // Abdunkelnder Hintergrund mit weichem Rand oben/unten. Nach mehr als 0,4 s
    // ohne Aufruf beginnt eine neue Einblendung ueber 150 ms.
    private static long fadeStart;
    private static long lastBackdrop;
    /**
     * Must be called every frame while the panel shows; the pause between calls is what restarts
     * the fade.
     */
    public static void backdrop(class_332 ctx, int w, int h) {
        long now = System.nanoTime();
        // Any gap longer than 0.4 s is treated as a fresh opening and restarts the fade.
        if (now - lastBackdrop > 400_000_000L) fadeStart = now; // neue Open-Serie
        lastBackdrop = now;
        // f rises from 0 to 1 over 150 ms; e.g. 75 ms after opening, the full-screen alpha is 80.
        float f = Math.min(1f, (now - fadeStart) / 150_000_000f);
        // The plain colour constants in the edge bands have zero alpha, so each band fades from up
        // to 112 alpha at the screen edge to transparent towards the middle.
        ctx.method_25294(0, 0, w, h, (int) (160 * f) << 24 | 0x06050B);
        // The soft edges are a fifth of the screen height, but at least 8 px.
        int edge = Math.max(8, h / 5);
        vgrad(ctx, 0, 0, w, edge, (int) (112 * f) << 24 | 0x05040A, 0x05040A);
        vgrad(ctx, 0, h - edge, w, edge, 0x05040A, (int) (112 * f) << 24 | 0x05040A);
    }

    /**
     * Only static helpers exist, so instances are blocked.
     */
    private VexoUI() {}

    // ── Komponenten ──────────────────────────────────────────────────────────

    /**
     * Knopf. Primaer in Violett, Sekundaer halbtransparent mit hellem Rand.
     * Beschriftung und Icon mit 5 px Abstand zentriert.
     */
    public static void button(class_332 ctx, class_327 tr, int x, int y, int w, int h,
                              String label, String glyph, boolean hover, boolean primary,
                              boolean enabled) {
        // Enabled is checked first, then primary, then hover; a border of 0 means no outline is
        // drawn.
        int fill, border;
        if (!enabled) {
            fill = 0x0EFFFFFF;
            border = 0;
        } else if (primary) {
            fill = hover ? ACCENT_HOVER : ACCENT;
            border = 0;
        } else {
            fill = hover ? 0x26FFFFFF : 0x14FFFFFF;
            border = hover ? 0x40FFFFFF : 0x14FFFFFF;
        }
        // The corner radius is at most 6, or half the height if that is smaller.
        int r = Math.min(6, h / 2);
        rrect(ctx, x, y, w, h, r, fill);
        if (border != 0) rline(ctx, x, y, w, h, r, border);
        int color = enabled ? (primary ? 0xFFFFFFFF : 0xFFE0E0E6) : 0xFF8A879E;
        // The 5 px gap is added only when a glyph and a non-empty label are both present; label
        // must be non-null.
        int iw = glyph == null ? 0 : iconWidth(tr, glyph) + (label.isEmpty() ? 0 : 5);
        int lw = tw(tr, label);
        // Icon and label are centred as one block, and the text is assumed to be 8 px tall; e.g. w
        // 100, iw 13 and lw 40 give sx = x + 23.
        int sx = x + (w - iw - lw) / 2;
        int ty = y + (h - 8) / 2;
        if (glyph != null) icon(ctx, tr, glyph, sx, ty, color);
        t(ctx, tr, label, sx + iw, ty, color);
    }

    /** Schalter: 24x12 Pill mit 8px-Knopf. */
    public static void toggle(class_332 ctx, int x, int y, boolean on, boolean hover) {
        // Fixed 24x12 track whose radius of 6 makes the ends round; the colour follows on first,
        // then hover.
        rrect(ctx, x, y, 24, 12, 6, on ? (hover ? ACCENT_HOVER : ACCENT)
                : (hover ? 0xFF3A3A4A : 0xFF2C2C38));
        // The 8 px knob sits 2 px from the left when off and 2 px from the right (x+14) when on.
        rrect(ctx, on ? x + 14 : x + 2, y + 2, 8, 8, 4, on ? 0xFFFFFFFF : 0xFFB8B8C8);
    }

    /** Abschnittstitel: Icon in Akzentfarbe + fetter Titel. */
    public static void section(class_332 ctx, class_327 tr, int x, int y, String glyph, String title) {
        int ix = x;
        if (glyph != null) {
            icon(ctx, tr, glyph, x, y, ACCENT_LIGHT);
            // The title starts after the icon width plus a 5 px gap, or at x when there is no
            // glyph.
            ix += iconWidth(tr, glyph) + 5;
        }
        tb(ctx, tr, title, ix, y, 0xFFFFFFFF);
    }

    /** Kleiner Text: auf 0.8 skaliert, linke obere Ecke bei (x,y). */
    public static void small(class_332 ctx, class_327 tr, String text, float x, float y, int color) {
        ts(ctx, tr, text, x, y, 0.8f, color, false);
    }

    public static void smallCentered(class_332 ctx, class_327 tr, String text, float cx, float y, int color) {
        // The drawn width is tw times 0.8, so half of it is tw times 0.4, e.g. tw 50 starts 20 px
        // left of cx.
        small(ctx, tr, text, cx - tw(tr, text) * 0.4f, y, color);
    }

    /** Chip. Liefert Breite fuer Inline-Flow. */
    public static int chip(class_332 ctx, class_327 tr, int x, int y, String text, int fill, int color) {
        // 5 px padding on each side inside a 12 px high rounded chip; the returned width lets
        // callers advance x for the next chip.
        int w = tw(tr, text) + 10;
        rrect(ctx, x, y, w, 12, 6, fill);
        t(ctx, tr, text, x + 5, y + 2, color);
        return w;
    }
}
