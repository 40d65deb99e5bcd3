/*
 * Counts presses of the attack and use key bindings over a sliding one-second window. poll must
 * run regularly, since it is the only place presses are seen and timestamps added. left() and
 * right() prune their queue only when read, so a queue keeps growing between reads.
 */
package de.soltazo.vexoclient.module;

import java.util.ArrayDeque;

import net.minecraft.class_310;

/**
 * Zählt die Klicks der letzten Sekunde: links = Angriffstaste, rechts = Benutzen-Taste.
 * Gezählt wird jeder neue Druck (losgelassen -> gedrückt); mehrfaches Abfragen im selben
 * Frame zählt daher nichts doppelt.
 */
final class ClickTracker {

    private static final long WINDOW_MS = 1000;
    private static final ArrayDeque<Long> LEFT = new ArrayDeque<>();
    private static final ArrayDeque<Long> RIGHT = new ArrayDeque<>();
    /**
     * Key states from the last poll, so only an up-to-down change records a press.
     */
    private static boolean leftWas, rightWas;

    private ClickTracker() {}

    /** Reads both key bindings and records a timestamp for each new press. */
    static void poll(class_310 mc) {
        if (mc.field_1690 == null) return;
        long now = System.currentTimeMillis();
        boolean l = mc.field_1690.field_1886.method_1434();
        boolean r = mc.field_1690.field_1904.method_1434();
        if (l && !leftWas) LEFT.addLast(now);
        if (r && !rightWas) RIGHT.addLast(now);
        leftWas = l;
        rightWas = r;
    }

    static int left() {
        return count(LEFT);
    }

    static int right() {
        return count(RIGHT);
    }

    /** Drops presses older than one second and returns how many are left. */
    private static int count(ArrayDeque<Long> presses) {
        // Worked example: at now 5000, a press at 4000 is dropped (5000 - 4000 >= 1000) and one at
        // 4001 is kept.
        long now = System.currentTimeMillis();
        while (!presses.isEmpty() && now - presses.peekFirst() >= WINDOW_MS) presses.pollFirst();
        return presses.size();
    }
}
