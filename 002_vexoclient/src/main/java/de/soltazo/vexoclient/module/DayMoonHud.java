/*
 * Shows the overworld day number and moon phase, and counts day changes since the player last
 * slept, with a toast once three or more have passed. tick tracks the world object and the day
 * derived from the time value, and lines builds its text from the same time and counter.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/** Zeigt Tag und Mondphase und erinnert ans Schlafen, bevor Phantome kommen. */
public final class DayMoonHud extends LinesModule {
    private static final String[] MOON = {
            "Vollmond", "Abnehmender Mond", "Halbmond (abnehmend)", "Abnehmende Sichel",
            "Neumond", "Zunehmende Sichel", "Halbmond (zunehmend)", "Zunehmender Mond"};
    private static final String[] MOON_ICON = {
            "\u25cf", "\u25d5", "\u25d1", "\u25d4",
            "\u25cb", "\u25d4", "\u25d0", "\u25d5"};

    private boolean moon = true;
    private boolean sleepWarn = true;

    private long lastDay = -1;
    private int nightsAwake;
    /**
     * Compared by identity with the current world to notice a switch; set to null after leaving.
     */
    private Object world;

    DayMoonHud() {
        super("daymoon", "Tag & Mond", 6, 256);
        addSetting(Setting.toggle("moon", "Mondphase zeigen", () -> moon, v -> moon = v));
        addSetting(Setting.toggle("sleep", "Schlaf-Erinnerung (Phantome)", () -> sleepWarn, v -> sleepWarn = v)
                .tip("Nach 3 Nächten ohne Schlaf erscheinen Phantome. Gezählt wird ab dem Betreten der Welt."));
    }

    private static long time(class_310 mc) {
        // Without a world it falls back to 6000, which is day 0 and shows as "Tag 1".
        return mc.field_1687 == null ? 6000 : mc.field_1687.method_8532();
    }

    @Override
    public void tick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) { world = null; return; }
        if (world != mc.field_1687) {
            // Only entering from no world resets the count; switching from one world object to
            // another, such as another dimension, keeps the count and just restarts day tracking.
            if (world == null) nightsAwake = 0; // Welt neu betreten: Zählung beginnt von vorn
            world = mc.field_1687;
            lastDay = -1;
        }
        // Schlafen setzt den Zähler zurück.
        if (mc.field_1724.method_6113()) nightsAwake = 0;
        if (!"overworld".equals(BetterF3.dimensionPath(mc))) return;

        long day = time(mc) / 24000L;
        if (lastDay >= 0 && day > lastDay) {
            // Each passed day adds one, capped at 5 per tick: lastDay 10 and day 12 add 2. The
            // toast repeats on every new day while the count is 3 or more.
            nightsAwake += (int) Math.min(5, day - lastDay);
            if (enabled && sleepWarn && nightsAwake >= 3) {
                VexoToasts.push(VexoToasts.Kind.INFO, "Zeit zu schlafen",
                        nightsAwake + " Nächte ohne Schlaf – Phantome können kommen.");
            }
        }
        lastDay = day;
    }

    @Override
    protected List<String> lines(class_310 mc) {
        long t = time(mc);
        long day = t / 24000L;
        List<String> l = new ArrayList<>();
        l.add("Tag " + (day + 1));
        if (moon) {
            // Day 9 gives phase 1; both arrays are indexed by the same phase.
            int ph = (int) (day % 8);
            l.add(MOON_ICON[ph] + " " + MOON[ph]);
        }
        // Shown from 2 nights on, one night before the warning toast.
        if (sleepWarn && nightsAwake >= 2) l.add("Ohne Schlaf: " + nightsAwake + " Nächte");
        return l;
    }
}
