/*
 * Holds one player's nametag effect settings: a style id, the places it applies, an optional extra
 * text line with position and scale, and two optional colours. fromJson normalises incoming JSON,
 * mapping unknown styles to "none", cleaning the extra text, clamping its size to 0.5 to 1.5 and
 * turning bad hex into -1. toJson writes the same keys back. fx() packs the style and colours into
 * one effect string. STYLES and LABELS are parallel arrays, both reached through index().
 */
package de.soltazo.vexoclient.api;

import com.google.gson.JsonObject;

/**
 * Nametag-Stil eines Spielers.
 *
 * JSON-Format:
 *   {"style":"none","in_nametag":true,"in_tab":true,"in_chat":true,"in_scoreboard":true,
 *    "show_extra":true,"extra_text":"","extra_pos":"below|above","extra_size":1.0,
 *    "color":"" (6-stelliger Hex, leer = auto),"color2":""}
 * extra_size: Skalierung des Zusatztextes, erlaubt 0.5-1.5.
 */
public final class NametagStyle {
    /** Stil-Ids, LABELS enthält die deutschen Anzeigenamen in derselben Reihenfolge. */
    public static final String[] STYLES = {
            "none", "shaking", "waving", "iterating", "flipping", "skewing", "growing",
            "gradient", "rainbow", "metallic", "fade", "shimmer", "blinking", "chromatic", "fire", "outline", "glowing"
    };
    /**
     * Must keep the same length and order as STYLES, because label() indexes this array with the
     * position that index() finds in STYLES.
     */
    public static final String[] LABELS = {
            "Kein Effekt", "Wackeln", "Welle", "Lauflicht", "Drehen", "Schräg", "Pulsieren",
            "Verlauf", "Regenbogen", "Metallic", "Verblassen", "Schimmer", "Blinken", "Chromatisch",
            "Feuer", "Umrandung", "Leuchten"
    };
    /**
     * Built by the no-argument constructor, so it carries every field default: style "none", all
     * four places on, both colours auto.
     */
    public static final NametagStyle NONE = new NametagStyle();

    /** Stil und die Orte, an denen der Effekt gilt. */
    public String style = "none";
    /**
     * These defaults match the defaults fromJson uses when a key is absent.
     */
    public boolean inNametag = true, inTab = true, inChat = true, inScoreboard = true;

    public boolean showExtra = true;
    public String extraText = "";
    /**
     * True stands for "below"; fromJson sets false only for the exact value "above", so any other
     * value means below.
     */
    public boolean extraBelow = true;
    /**
     * The 0.5 to 1.5 range is applied when reading JSON in fromJson, not on assignment.
     */
    public float extraSize = 1.0f;

    /** 0xRRGGBB, -1 = auto. */
    public int color = -1, color2 = -1;

    /** Farbauswahl als 0xRRGGBB. */
    public static final int[] PALETTE = {16777215, 16733525, 16752451, 16769357, 5635925, 4054167, 5636095, 5088255,
            8150271, 13134847, 16739285, 11184810, 5592405, 1710618};

    /** Index in STYLES, unbekannte Ids ergeben 0. */
    public static int index(String style) {
        // Compares with STYLES[i].equals(style), so a null argument never matches and yields 0
        // instead of throwing.
        for (int i = 0; i < STYLES.length; i++) if (STYLES[i].equals(style)) return i;
        return 0;
    }

    public static String label(String style) {
        // Unknown or null ids fall back to index 0 and so get the first label.
        return LABELS[index(style)];
    }

    /** Ob ein Stil oder eine eigene Farbe gesetzt ist. */
    public boolean active() {
        // Only the first colour counts: style "none", color -1 and color2 0x00FF00 give false.
        return !"none".equals(style) || color >= 0;
    }

    /**
     * Effektstring: ohne eigene Farben genau das Stilwort, sonst das Stilwort
     * und beide Farben als Hex nach dem "@".
     */
    public String fx() {
        // Example: "rainbow" with color 0xFF0000 and color2 -1 gives "rainbow@ff0000,", because
        // hex(-1) is empty.
        if (color < 0 && color2 < 0) return style;
        return style + "@" + hex(color) + "," + hex(color2);
    }

    public static String hex(int colour) {
        // Masks to 24 bits and zero-pads to six lowercase digits, so 255 becomes "0000ff".
        return colour < 0 ? "" : String.format("%06x", colour & 0xFFFFFF);
    }

    /** Hex -> gepackte Farbe, ungültig ergibt -1 (auto). */
    public static int parseHex(String hex) {
        if (hex == null) return -1;
        // Removes every '#', so "#FFAA00" becomes "FFAA00". Exactly six digits are required, so a
        // three-digit short form yields -1. The largest value, 0xFFFFFF, fits in an int.
        hex = hex.trim().replace("#", "");
        return hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : -1;
    }

    public NametagStyle copy() {
        // Copies field by field, so any new field must also be added here or copies will lose it.
        NametagStyle n = new NametagStyle();
        n.style = style;
        n.inNametag = inNametag;
        n.inTab = inTab;
        n.inChat = inChat;
        n.inScoreboard = inScoreboard;
        n.showExtra = showExtra;
        n.extraText = extraText;
        n.extraBelow = extraBelow;
        n.extraSize = extraSize;
        n.color = color;
        n.color2 = color2;
        return n;
    }

    public static NametagStyle fromJson(JsonObject o) {
        NametagStyle n = new NametagStyle();
        if (o == null) return n;
        String s = Http.str(o, "style", "none");
        // Looking the id up again in STYLES guarantees the stored style is one of the known ids.
        n.style = STYLES[index(s)]; // unbekannt: faellt auf none
        n.inNametag = Http.bool(o, "in_nametag", true);
        n.inTab = Http.bool(o, "in_tab", true);
        n.inChat = Http.bool(o, "in_chat", true);
        n.inScoreboard = Http.bool(o, "in_scoreboard", true);
        n.showExtra = Http.bool(o, "show_extra", true);
        n.extraText = clean(Http.str(o, "extra_text", ""));
        n.extraBelow = !"above".equals(Http.str(o, "extra_pos", "below"));
        // Clamps the value: 2.0 becomes 1.5 and 0.2 becomes 0.5.
        n.extraSize = (float) Math.max(0.5, Math.min(1.5, Http.dbl(o, "extra_size", 1.0)));
        n.color = parseHex(Http.str(o, "color", ""));
        n.color2 = parseHex(Http.str(o, "color2", ""));
        return n;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("style", style);
        o.addProperty("in_nametag", inNametag);
        o.addProperty("in_tab", inTab);
        o.addProperty("in_chat", inChat);
        o.addProperty("in_scoreboard", inScoreboard);
        o.addProperty("show_extra", showExtra);
        // Cleans again because extraText is public and may have been set directly, bypassing
        // fromJson.
        o.addProperty("extra_text", clean(extraText));
        o.addProperty("extra_pos", extraBelow ? "below" : "above");
        // Rounds to hundredths: 1.234 becomes 123, then 1.23.
        o.addProperty("extra_size", Math.round(extraSize * 100) / 100f);
        o.addProperty("color", hex(color));
        o.addProperty("color2", hex(color2));
        return o;
    }

    /** Entfernt Steuerzeichen, § und DEL und kürzt auf höchstens 24 Zeichen. */
    public static String clean(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        // The 24-character limit counts kept characters only, so skipped ones don't use it up. The
        // final trim can shorten the result further.
        for (int i = 0; i < text.length() && sb.length() < 24; i++) {
            char ch = text.charAt(i);
            // Drops every character below space, including tab and newline, as well as the section
            // sign and DEL.
            if (ch < 0x20 || ch == '§' || ch == 0x7F) continue; // kein Steuerzeug
            sb.append(ch);
        }
        return sb.toString().trim();
    }
}
