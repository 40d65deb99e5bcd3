/*
 * Holds the maintenance state delivered through update and enforces it from tick. While blocked()
 * is true and field_1687 is non-null, tick sets a deadline and shows a toast at once and another
 * one minute before the deadline. At the deadline it passes a message to mc.method_73360. A repeat
 * within the same maintenance, identified by the same since value, gets only a 10 s deadline.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Setzt Wartungsarbeiten durch: warnt in einer Welt und verlässt sie nach Ablauf der Frist. */
public final class MaintGuard {
    private MaintGuard() {}

    private static volatile boolean blocked;
    private static volatile String text = "";
    /** Wartungs-Ende in ms (0 = offen). */
    private static volatile long until;
    /** Vorwarnzeit in Minuten. */
    private static volatile int graceMin = 5;
    /** Beginn der Wartung laut Server. */
    private static volatile long since;
    /** Geplanter Rauswurf; Beginn der Wartung, für die zuletzt herausgenommen wurde. */
    private static long kickAt, kickedSince = Long.MIN_VALUE;
    private static boolean warned1;

    /** Übernimmt den Wartungsstatus vom Server. */
    public static void update(final JsonObject maint, final boolean exempt) {
        // Blocking needs both on and block_play to be true and exempt to be false. A null maint
        // resets everything to defaults with a grace of 5 minutes.
        final boolean block = maint != null && Http.bool(maint, "on", false) && Http.bool(maint, "block_play", false) && !exempt;
        text = maint == null ? "" : Http.str(maint, "text", "");
        // until arrives in seconds and is stored in ms.
        until = maint == null ? 0 : Http.lng(maint, "until", 0) * 1000L;
        graceMin = maint == null ? 5 : (int) Http.lng(maint, "grace", 5);
        since = maint == null ? 0 : Http.lng(maint, "since", 0);
        // Lifting the block discards any pending deadline and warning.
        if (!block) { kickAt = 0; warned1 = false; }
        blocked = block;
    }

    public static boolean blocked() {
        // An end time in the past unblocks without a new update, and until 0 means there is no
        // end.
        return blocked && (until == 0 || System.currentTimeMillis() < until);
    }

    public static void tick(final class_310 mc) {
        // Bei Weltwechsel neu planen.
        if (mc.field_1687 != lastLevel) { lastLevel = mc.field_1687; kickAt = 0; warned1 = false; }
        if (!blocked() || mc.field_1687 == null) return;
        final long now = System.currentTimeMillis();
        if (kickAt == 0) {
            final boolean again = kickedSince == since; // in dieser Wartung schon einmal herausgenommen
            // Example: a grace of 5 gives 300 000 ms, and a grace of 0 or less gives the 10 s
            // minimum.
            final long wait = again ? 10_000 : Math.max(10_000L, graceMin * 60_000L); // mindestens 10 s
            kickAt = now + wait;
            // Deadlines of 60 s or less count as already warned, so the one-minute toast is
            // skipped.
            warned1 = wait <= 60_000; // kurze Frist: keine eigene Minutenwarnung
            VexoToasts.push(VexoToasts.Kind.ERROR, "Wartungsarbeiten", again
                    ? "Während der Wartung kann nicht gespielt werden - du wirst gleich herausgenommen."
                    : "Das Spiel wird in " + Math.max(1, wait / 60_000) + " Min. beendet (Welt wird gespeichert)."
                    + (text.isEmpty() ? "" : " " + text));
        }
        if (!warned1 && kickAt - now <= 60_000) {
            warned1 = true;
            VexoToasts.push(VexoToasts.Kind.ERROR, "Wartung in 1 Minute", "Bitte jetzt an einen sicheren Ort - gleich geht es raus.");
        }
        if (now >= kickAt) {
            // Records which maintenance triggered this, so the next world entered during it gets
            // only 10 s.
            kickAt = 0; kickedSince = since;
            final String end = until > 0 ? " Voraussichtlich bis " + new SimpleDateFormat("HH:mm").format(new Date(until)) + "." : "";
            mc.method_73360(class_2561.method_43470("VexoClient-Wartungsarbeiten: Spielen ist gerade nicht möglich."
                    + (text.isEmpty() ? "" : "\n" + text) + end));
        }
    }

    private static Object lastLevel; // zuletzt gesehene Welt
}
