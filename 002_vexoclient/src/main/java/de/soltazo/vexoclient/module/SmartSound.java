package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.VoiceChat;

import java.lang.reflect.Method;

import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1569;
import net.minecraft.class_310;
import net.minecraft.class_3419;

/**
 * "Sound-Kontrolle". Dämpft automatisch je nach Lage:
 * <ul>
 *   <li><b>Musik leiser bei Monstern</b> — ist ein Monster in Reichweite,
 *       wird die Musik leiser;</li>
 *   <li><b>Leiser, wenn jemand im Sprachchat spricht</b> — das Spielgeräusch
 *       wird gedämpft und geht danach sanft zurück;</li>
 *   <li><b>Musik leiser bei wenig Leben</b> — ab 30 % der maximalen Lebenspunkte.</li>
 * </ul>
 *
 * <p><b>Mechanik:</b> alle 10 Ticks (~2×/s) wird ein ZIEL berechnet
 * (niedrigster zutreffender Faktor gewinnt). Die wirkenden Faktoren nähern
 * sich dem Ziel pro Tick exponentiell an — Fade-in/-out ohne hörbares
 * Springen — und werden über {@link #factor} auf jeden Sound angewandt.
 */
public final class SmartSound extends FeatureModule {

    /**
     * Set by the constructor. factor() reads it, so the most recently constructed module is the
     * one consulted.
     */
    private static SmartSound instance;

    private boolean duckMobs = true;
    private float mobRadius = 16f, mobMusic = 25f;
    private boolean duckVoice = true;
    private float voiceGame = 40f;
    private boolean duckHealth = true;
    private float healthMusic = 30f;

    /** Glatte (pro-Tick-genäherte) Zielfaktoren 0..1. */
    private float musicF = 1f, gameF = 1f;
    /**
     * Targets, recomputed every 10th tick; musicF and gameF chase them every tick.
     */
    private float wantMusic = 1f, wantGame = 1f;
    /** Zuletzt angewandte Faktoren (Änderungsschwelle). */
    private float appliedMusic = 1f, appliedGame = 1f;

    private int scan;

    SmartSound() {
        super("smartsound", "Smart-Sound");
        instance = this;
        addSetting(Setting.toggle("mobs", "Musik leiser bei Monstern", () -> duckMobs, v -> duckMobs = v));
        addSetting(Setting.slider("mobradius", "Monster-Abstand", 6, 40, 1, " Blöcke", () -> mobRadius, v -> mobRadius = v));
        addSetting(Setting.slider("mobmusic", "Musik bei Monstern", 0, 100, 5, " %", () -> mobMusic, v -> mobMusic = v));
        addSetting(Setting.toggle("voice", "Leiser, wenn jemand im Sprachchat spricht", () -> duckVoice, v -> duckVoice = v));
        addSetting(Setting.slider("voicegame", "Spiel beim Sprechen", 0, 100, 5, " %", () -> voiceGame, v -> voiceGame = v));
        addSetting(Setting.toggle("health", "Musik leiser bei wenig Leben", () -> duckHealth, v -> duckHealth = v));
        addSetting(Setting.slider("healthmusic", "Musik bei wenig Leben", 0, 100, 5, " %", () -> healthMusic, v -> healthMusic = v));
    }

    /**
     * Gain-Multiplikator für einen Sound. Eine Kategorie bleibt immer voll;
     * alle anderen folgen dem Spiel-Faktor, die Musik-Kategorien zusätzlich
     * dem Musik-Faktor.
     */
    public static float factor(class_1113 sound) {
        SmartSound m = instance;
        if (m == null || !m.enabled || sound == null) return 1f;
        class_3419 src = sound.method_4774();
        // This category always stays at full volume.
        if (src == class_3419.field_15250) return 1f;
        float f = m.gameF;
        // The music factor stacks on the game factor. Example: gameF 0.4 and musicF 0.25 give 0.1.
        if (src == class_3419.field_15253 || src == class_3419.field_15247) f *= m.musicF;
        return f;
    }

    @Override
    public void onToggle(class_310 mc, boolean nowOn) {
        if (nowOn) return;
        // Only the factors are reset. The targets keep their values, but factor() returns 1 while
        // the module is off anyway.
        musicF = 1f; gameF = 1f; push(mc);  // beim Ausschalten alles zurück auf voll
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) return;
        if (++scan >= 10) {
            scan = 0;
            float wm = 1f;
            // Ein lebendes Monster in Reichweite genügt
            if (duckMobs) {
                // Squared distances are compared to avoid a root: radius 16 gives 256.
                double r2 = mobRadius * mobRadius;
                for (class_1297 e : mc.field_1687.method_18112())
                    if (e instanceof class_1569 && e.method_5805() && e.method_5858(mc.field_1724) < r2) {
                        // The first living match is enough, so the scan stops there.
                        wm = Math.min(wm, mobMusic / 100f);
                        break;
                    }
            }
            // Inclusive 30 % threshold: with a maximum of 20 this triggers at 6 or less.
            if (duckHealth && mc.field_1724.method_6032() <= mc.field_1724.method_6063() * 0.3f)
                wm = Math.min(wm, healthMusic / 100f);
            wantMusic = wm;
            // Voice ducking lowers the game factor, which also scales music through factor().
            wantGame = (duckVoice && VoiceChat.anyTalking()) ? voiceGame / 100f : 1f;
        }

        // Ziel annähern: schnell runter (Sofort-Schutz), sanft hoch
        musicF += (wantMusic - musicF) * (wantMusic < musicF ? 0.18f : 0.035f);
        // Example: going from 1 towards 0.4, the first tick moves 0.6 × 0.25 = 0.15, to 0.85.
        gameF += (wantGame - gameF) * (wantGame < gameF ? 0.25f : 0.05f);

        // Nur bei klarer Änderung oder erreichtem Ziel neu anwenden.
        if (Math.abs(musicF - appliedMusic) > 0.03f || Math.abs(gameF - appliedGame) > 0.03f
                || musicF == wantMusic && appliedMusic != musicF) push(mc);
    }

    private void push(class_310 mc) {
        // Recorded before the reflective call, so a failed or missing call still counts as applied
        // and is not retried every tick.
        appliedMusic = musicF; appliedGame = gameF;
        try {
            // The search runs once per process. If it finds nothing, update stays null and every
            // later push does nothing.
            if (!updateSearched) {
                updateSearched = true;
                // Methode finden, die EINE Kategorie + float setzt (Name obfus-
                // ziert → per Signatur suchen, nicht per Name).
                for (Method m : mc.method_1483().getClass().getMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    // The first public method matching (class_3419, float) returning void is
                    // taken. getMethods() returns methods in no particular order.
                    if (p.length == 2 && p[0] == class_3419.class && p[1] == float.class
                            && m.getReturnType() == void.class) { update = m; break; }
                }
            }
            if (update == null) return;
            // Beide Musik-Kategorien über die gefundene Methode mit 1.0 anstoßen.
            for (class_3419 c : new class_3419[]{class_3419.field_15253, class_3419.field_15247})
                update.invoke(mc.method_1483(), c, 1f);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Methode nicht aufrufbar → ignoriert.
        }
    }

    private static Method update;
    private static boolean updateSearched;
}
