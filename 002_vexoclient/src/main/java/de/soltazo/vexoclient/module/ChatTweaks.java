/*
 * Holds the chat module's settings and the static hooks that chat code uses to size the history,
 * detect repeated lines and build the shown line. decorate prefixes an optional timestamp whose
 * click carries the plain text. It then highlights and pings on mentions of the player's name,
 * adds a translate link and an "xN" counter. It records the plain and rendered text in static
 * fields that sameAsLast compares next time. Lines shown with count 1 are passed on to
 * ChatMemory.add. Static hooks act only while the last constructed instance is enabled.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.Censor;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Chat-Erweiterungen: Zeitstempel, Hervorheben des eigenen Namens, längerer Verlauf,
 * Zusammenfassen doppelter Zeilen und ein Übersetzen-Knopf.
 */
public final class ChatTweaks extends FeatureModule {

    private static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * The most recently constructed module; null before construction.
     */
    private static ChatTweaks instance;

    private boolean time = true;
    private int timeFmt = 0;
    private boolean copy = true;
    /**
     * A float because the slider writes floats; historySize rounds it.
     */
    private float history = 500;
    private boolean merge = true;
    private boolean highlight = true;
    /**
     * ARGB value. decorate drops the top byte, so 0xFFFFD500 becomes 0xFFD500.
     */
    private int hlColor = 0xFFFFD500;
    private boolean hlSound = true;
    private boolean keep = true;
    /**
     * Slider value; restoreLines rounds it, e.g. 14.6 becomes 15.
     */
    private float restore = 15;
    private boolean translate = false;

    /**
     * State of the last decorated line, shared statically and read by sameAsLast and lastCount.
     */
    private static String lastPlain = "";
    private static String lastShown = "";
    private static int lastCount = 1;

    /** Zuletzt genutzter Spielername und das daraus gebaute Suchmuster. */
    private static String nameCache = "";
    /**
     * Compiled for nameCache and rebuilt only when the player name changes.
     */
    private static Pattern namePattern;

    ChatTweaks() {
        super("chat", "Chat");
        // Each construction replaces the static instance, so the static hooks use the newest one.
        instance = this;

        addSetting(Setting.toggle("time", "Zeitstempel", () -> time, v -> time = v));
        addSetting(Setting.choice("timefmt", "Format", new String[]{"14:05", "14:05:09"}, () -> timeFmt, v -> timeFmt = v));
        addSetting(Setting.toggle("copy", "Klick auf die Uhrzeit kopiert die Nachricht", () -> copy, v -> copy = v));
        // Range 100 to 1000 in steps of 50.
        addSetting(Setting.slider("history", "Verlauf (Nachrichten)", 100, 1000, 50, "", () -> history, v -> history = v)
                .tip("Vanilla behält nur 100 Nachrichten."));
        addSetting(Setting.toggle("merge", "Doppelte zusammenfassen (x2, x3 ...)", () -> merge, v -> merge = v));
        addSetting(Setting.toggle("highlight", "Deinen Namen hervorheben", () -> highlight, v -> highlight = v));
        addSetting(Setting.color("hlcolor", "Farbe der Hervorhebung", () -> hlColor, v -> hlColor = v));
        addSetting(Setting.toggle("hlsound", "Ton, wenn du erwähnt wirst", () -> hlSound, v -> hlSound = v));
        addSetting(Setting.toggle("keep", "Verlauf über Neustarts behalten", () -> keep, v -> keep = v)
                .tip("Speichert die letzten 1000 Nachrichten auf deinem PC. Suchen mit /chatsuche <Wort>."));
        // Range 0 to 50 in steps of 5; 0 turns the replay off.
        addSetting(Setting.slider("restore", "Beim Betreten letzte Zeilen zeigen", 0, 50, 5, "", () -> restore, v -> restore = v)
                .tip("0 = aus. Die alten Zeilen erscheinen grau mit Datum."));
        addSetting(Setting.toggle("translate", "Übersetzen-Knopf (⇄) an Nachrichten", () -> translate, v -> translate = v)
                .tip("Klick auf ⇄ öffnet die Nachricht im Google Übersetzer (Deutsch)."));
        // These two toggles read and write static Censor fields, not fields of this module.
        addSetting(Setting.toggle("censor", "Verbotene Wörter als *** (Chat & Schilder)",
                () -> Censor.enabled, v -> Censor.enabled = v)
                .tip("Wörter von der Blacklist des Teams werden zu Sternchen - im Chat und auf "
                        + "Schildern, auch von Spielern ohne VexoClient. Eigene Schilder mit "
                        + "solchen Wörtern werden beim Schreiben zensiert."));
        addSetting(Setting.toggle("censorall", "Immer zensieren (nicht nur im Streamer-Modus)",
                () -> Censor.everyone, v -> Censor.everyone = v));
    }

    public static ChatTweaks instanceOrNull() { return instance; }
    public boolean keepHistory() { return keep; }
    public int restoreLines() { return Math.round(restore); }

    /**
     * Null while missing or disabled, so each hook falls back to its default.
     */
    private static ChatTweaks active() {
        ChatTweaks c = instance;
        return c != null && c.enabled ? c : null;
    }

    /** Größe des Chat-Verlaufs; nie kleiner als der Vanilla-Wert. */
    public static int historySize(int vanilla) {
        ChatTweaks c = active();
        // Vanilla 100 with the slider at 500 gives 500. max() ensures the result never falls below
        // the vanilla value.
        return c == null ? vanilla : Math.max(vanilla, Math.round(c.history));
    }

    public static boolean merging() {
        var c = active();
        return c != null && c.merge;
    }

    public static boolean sameAsLast(String plain, String topShown) {
        // lastShown is the full rendered previous line, including timestamp and counter, so both
        // the text and the top line must match. Empty text never merges.
        return merging() && !plain.isEmpty() && plain.equals(lastPlain) && topShown.equals(lastShown);
    }

    public static int lastCount() { return lastCount; }

    private static Pattern namePattern(class_310 mc) {
        String name = mc.method_1548() == null ? "" : mc.method_1548().method_1676();
        // Names shorter than three characters give no pattern, so mentions is always false for
        // them.
        if (name == null || name.length() < 3) return null;
        if (!name.equals(nameCache) || namePattern == null) {
            nameCache = name;
            // Case-insensitive, quoted literally, with no letter, digit or underscore allowed on
            // either side. Name "Max" matches "hi max!" but not "Maxi".
            namePattern = Pattern.compile("(?i)(?<![A-Za-z0-9_])" + Pattern.quote(name) + "(?![A-Za-z0-9_])");
        }
        return namePattern;
    }

    private static boolean mentions(class_310 mc, String plain) {
        var p = namePattern(mc);
        if (p == null) return false;
        // Unser eigener Name IN unseren eigenen Zeilen ist kein Treffer.
        String body = plain;
        // Relies on nameCache having just been set by namePattern above. A line starting with
        // "<Name>" in any casing counts as no mention, wherever else the name appears.
        String own = "<" + nameCache + ">";
        if (body.regionMatches(true, 0, own, 0, own.length())) return false;
        return p.matcher(body).find();
    }

    /** Baut die angezeigte Zeile: Uhrzeit, hervorgehobener Name, Übersetzen-Knopf und Zähler, je nach Schalter. */
    public static class_2561 decorate(class_2561 msg, String plain, int count) {
        ChatTweaks c = active();
        if (c == null) return msg;
        class_310 mc = class_310.method_1551();
        class_5250 out = class_2561.method_43473();

        if (c.time) {
            // timeFmt 1 picks seconds; otherwise e.g. "[14:05] ".
            String ts = "[" + LocalTime.now().format(c.timeFmt == 1 ? SEC : MIN) + "] ";
            class_2583 st = class_2583.field_24360.method_36139(9079449);
            // Click-to-copy exists only with the timestamp on, because it sits on the timestamp
            // text.
            if (c.copy) {
                st = st.method_10958(new class_2558.class_10606(plain))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Klicken: Nachricht kopieren")));
            }
            out.method_10852(class_2561.method_43470(ts).method_10862(st));
        }

        boolean mention = c.highlight && mentions(mc, plain);
        if (mention) {
            // The message is appended with the highlight color, its alpha byte masked off.
            out.method_10852(msg.method_27661().method_27696(
                    class_2583.field_24360.method_36139(c.hlColor & 0xFFFFFF)));
            // Repeated merged lines (count above 1) do not ping again.
            if (c.hlSound && count == 1) Alerts.ping(mc, 1.6f);
        } else {
            out.method_10852(msg);
        }

        // Lines printed by ChatMemory get no link. The text is cut to 500 characters before URL
        // encoding to bound the link length.
        if (c.translate && !plain.isBlank() && !ChatMemory.printing) {
            // Eigene ausgegebene Zeilen (ChatMemory) bekommen keinen Knopf.
            String url = "https://translate.google.com/?sl=auto&tl=de&op=translate&text="
                    + URLEncoder.encode(plain.length() > 500 ? plain.substring(0, 500) : plain,
                    StandardCharsets.UTF_8);
            out.method_10852(class_2561.method_43470(" \u21C4").method_10862(class_2583.field_24360
                    .method_36139(7252223)
                    .method_10958(new class_2558.class_10608(URI.create(url)))
                    .method_10949(new class_2568.class_10613(
                            class_2561.method_43470("Übersetzen (öffnet den Google Übersetzer)")))));
        }

        // Repeats end with e.g. " x3" in gray.
        if (count > 1) {
            out.method_10852(class_2561.method_43470(" x" + count)
                    .method_10862(class_2583.field_24360.method_36139(10132144)));
        }

        lastPlain = plain;
        // Only the first occurrence goes to the history, so merged repeats do not fill it.
        if (count == 1) ChatMemory.add(plain);
        // Read from the finished line, so the next sameAsLast compares against the full rendered
        // text.
        lastShown = out.getString();
        lastCount = count;
        return out;
    }
}
