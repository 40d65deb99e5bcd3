package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_9334;

/**
 * Spielerschilde umfärben, solange sie gesperrt sind. Optional eine Schrift mit der Restzeit über dem Kopf und
 * kurz „Schild bereit“, sobald die Sperre abgelaufen ist. Gesperrt wird erkannt über den Break-Sound in der Nähe
 * eines Spielers oder über einen direkten Aufruf von {@link #onShieldDisabled}.
 */
public final class ShieldStatus extends FeatureModule {

    /** Sperrdauer eines Schilds: 5 Sekunden (100 Ticks). */
    public static final int DISABLE_TICKS = 100;

    /** Umgefärbte Stacks → ursprüngliche Grundfarbe (null = keine), um das Umfärben rückgängig zu machen. */
    private final Map<class_1799, class_1767> changed = new IdentityHashMap<>();
    /** Entity-Id → Tick, bis zu dem der Schild gesperrt ist. */
    private final Map<Integer, Long> disabledUntil = new HashMap<>();
    /** Eigener Tick-Zähler. */
    private long clock;
    /** Kurze "Bereit"-Anzeige nach Sperr-Ende: Entity-Id → Ablauf-Tick. */
    private final Map<Integer, Long> readyUntil = new HashMap<>();
    /** Positionen empfangener Break-Sounds, werden im nächsten Tick ausgewertet. */
    private final ConcurrentLinkedQueue<double[]> breakSounds = new ConcurrentLinkedQueue<>();

    public boolean showLabel = true;
    public boolean showReady = true;

    ShieldStatus() {
        super("shieldstatus", "Schild-Anzeige");
        enabled = true;
        addSetting(Setting.toggle("label", "Restzeit über dem Kopf (Schild 3.2s)", () -> showLabel, v -> showLabel = v));
        addSetting(Setting.toggle("ready", "Kurz „Schild bereit“ anzeigen", () -> showReady, v -> showReady = v));
    }

    /** Merkt einen Schild-Break-Sound bei (x,y,z) für den nächsten Tick vor (höchstens 32 auf einmal). */
    public void onBreakSound(double x, double y, double z) {
        // The cap of 32 bounds the queue if many sounds arrive before the next tick. The queue is
        // concurrent so sounds can be added from any thread while tick drains it.
        if (enabled && breakSounds.size() < 32) {
            breakSounds.add(new double[] {x, y, z});
        }
    }

    /** Beschriftung über dem Kopf: Restzeit während der Sperre, "bereit" kurz danach, sonst leer. */
    public String label(int entityId) {
        if (!enabled || !showLabel) {
            return "";
        }
        Long end = disabledUntil.get(entityId);
        if (end != null && end > clock) {
            // Ticks become seconds at 20 per second, so 64 ticks left shows "3.2s". Locale.ROOT
            // keeps the decimal point independent of the user's locale.
            return String.format(Locale.ROOT, "Schild gesperrt %.1fs", (end - clock) / 20f);
        }
        Long ready = readyUntil.get(entityId);
        return showReady && ready != null && ready > clock ? "Schild bereit" : "";
    }

    /** ARGB: rot während der Sperre, sonst grün. */
    public int labelColor(int entityId) {
        // This only checks presence, not the clock, so an expired lock stays red until tick
        // removes its entry.
        return disabledUntil.containsKey(entityId) ? 0xFFFF4545 : 0xFF6EE7A0;
    }

    /** Markiert den Schild des Spielers für {@link #DISABLE_TICKS} Ticks als gesperrt. */
    public void onShieldDisabled(class_1657 player) {
        if (player != null) {
            // A repeat call overwrites the end tick, so the full 100 ticks start again.
            disabledUntil.put(player.method_5628(), clock + DISABLE_TICKS);
        }
    }

    /** Bestimmt pro Tick, welche Schilde umgefärbt werden sollen. */
    @Override
    public void tick(class_310 mc) {
        // Without a player or world, every recolored stack is restored and all state is dropped.
        // The clock keeps counting, but no stored end tick survives to be compared against it.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            restoreAll();
            disabledUntil.clear();
            readyUntil.clear();
            breakSounds.clear();
            return;
        }
        clock++;

        // The set is identity-based, like changed, so each stack object is tracked separately.
        Set<class_1799> want = Collections.newSetFromMap(new IdentityHashMap<>());
        if (enabled) {
            // Eigene Hände: nur Schilde mit laufendem Cooldown.
            if (!mc.field_1724.method_68878()) {
                addIfLocked(mc, mc.field_1724.method_5998(class_1268.field_5808), want);
                addIfLocked(mc, mc.field_1724.method_5998(class_1268.field_5810), want);
            }
            // Break-Sound → nächster Spieler im Umkreis von 2,5 Blöcken.
            double[] snd;
            while ((snd = breakSounds.poll()) != null) {
                class_1657 best = null;
                // 6.25 is 2.5 squared, which fits comparing against a squared distance. With a
                // strict "<", the first player in the list wins a tie. A sound with nobody in
                // range is discarded.
                double bestD = 6.25d;
                for (class_1657 p : mc.field_1687.method_18456()) {
                    double d = p.method_5649(snd[0], snd[1], snd[2]);
                    if (d < bestD) {
                        bestD = d;
                        best = p;
                    }
                }
                if (best != null) {
                    onShieldDisabled(best);
                }
            }

            // Abgelaufene Sperren: Ziel kurz "bereit" melden (1,2s).
            disabledUntil.entrySet().removeIf(e -> {
                // An expired lock is replaced by 24 ticks of "ready". It is added before the purge
                // below, and clock + 24 is always greater than clock, so it survives that purge.
                if (e.getValue() <= clock) {
                    readyUntil.put(e.getKey(), clock + 24);
                    return true;
                }
                return false;
            });
            readyUntil.values().removeIf(end -> end <= clock);
            // Schilde in den Händen gesperrter Mitspieler vormerken.
            for (Integer id : disabledUntil.keySet()) {
                class_1297 e = mc.field_1687.method_8469(id);
                // The own player is skipped here because the own hands are decided by cooldown
                // above. Other players get both hands recolored, whichever hand holds the shield.
                if (e instanceof class_1657 other && other != mc.field_1724) {
                    addShield(other.method_5998(class_1268.field_5808), want);
                    addShield(other.method_5998(class_1268.field_5810), want);
                }
            }
        } else {
            // With the module off, want stays empty, so the removeIf below restores every
            // recolored stack. readyUntil is left alone, but label returns "" while disabled.
            disabledUntil.clear();
        }

        // Gesperrte Schilde umfärben (nur schreiben, wenn die Farbe noch nicht stimmt).
        for (class_1799 s : want) {
            if (!changed.containsKey(s)) {
                // The original color is stored only on the first sighting, so red is never
                // recorded as the original. A null value means "no base color", and restore then
                // removes the component.
                changed.put(s, s.method_58694(class_9334.field_49620));
            }
            if (s.method_58694(class_9334.field_49620) != class_1767.field_7964) {
                s.method_57379(class_9334.field_49620, class_1767.field_7964);
            }
        }
        // Nicht mehr gesperrte Schilde zurückfärben.
        changed.entrySet().removeIf(e -> {
            // This runs after recoloring, so a stack that is still wanted keeps its entry and its
            // stored original.
            if (want.contains(e.getKey())) {
                return false;
            }
            restore(e.getKey(), e.getValue());
            return true;
        });
    }

    /** Nur Schilde des eigenen Spielers aufnehmen, deren Cooldown noch läuft. */
    private static void addIfLocked(class_310 mc, class_1799 s, Set<class_1799> want) {
        if (!s.method_7960()
                && s.method_31574(class_1802.field_8255)
                && mc.field_1724.method_7357().method_7904(s)) {
            want.add(s);
        }
    }

    /** Nimmt jeden nicht-leeren Schild-Stack auf. */
    private static void addShield(class_1799 s, Set<class_1799> want) {
        if (!s.method_7960() && s.method_31574(class_1802.field_8255)) {
            want.add(s);
        }
    }

    private static void restore(class_1799 s, class_1767 original) {
        if (original == null) {
            s.method_57381(class_9334.field_49620);
        } else {
            s.method_57379(class_9334.field_49620, original);
        }
    }

    /** Färbt alle umgefärbten Schilde zurück (Abschalten / Welt-Wechsel). */
    private void restoreAll() {
        for (Map.Entry<class_1799, class_1767> e : changed.entrySet()) {
            restore(e.getKey(), e.getValue());
        }
        changed.clear();
    }
}
