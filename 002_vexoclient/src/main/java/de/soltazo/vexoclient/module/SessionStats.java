/*
 * Counts play time, distance moved, lowest and highest block Y, and deaths for the current
 * session: tick samples the player's position and health on each tick, and lines formats the
 * totals. A session restarts when a world appears after a tick without a player, or before any
 * session started. A world change while the player exists keeps the counters.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Sitzungs-Statistik: Spielzeit, gelaufene Strecke, höchster/tiefster
 * Punkt und Tode seit dem Einstieg.
 */
public final class SessionStats extends LinesModule {

    private boolean showDistance = true, showHeight = true, showDeaths = true;

    private long joinedAt;
    /**
     * NaN marks no previous position, so the first tick after a reset adds no distance.
     */
    private double lx = Double.NaN, ly, lz;
    private double distance;
    /**
     * While maxY is still MIN_VALUE no height was sampled, and lines hides the height row.
     */
    private int maxY = Integer.MIN_VALUE, minY = Integer.MAX_VALUE;
    private int deaths;
    private boolean dead;
    private Object world;

    SessionStats() {
        super("session", "Sitzungs-Statistik", 6, 160);
        addSetting(Setting.toggle("distance", "Strecke", () -> showDistance, v -> showDistance = v));
        addSetting(Setting.toggle("height", "Höchster/tiefster Punkt", () -> showHeight, v -> showHeight = v));
        addSetting(Setting.toggle("deaths", "Tode", () -> showDeaths, v -> showDeaths = v));
    }

    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null) { world = null; return; }
        if (world != mc.field_1687 && (world == null || joinedAt == 0)) {
            // Neue Welt / neuer Server-Besuch: Zähler starten (Dimensionswechsel zählen mit).
            joinedAt = System.currentTimeMillis();
            distance = 0;
            deaths = 0;
            maxY = Integer.MIN_VALUE;
            minY = Integer.MAX_VALUE;
            lx = Double.NaN;
        }
        world = mc.field_1687;

        if (!Double.isNaN(lx)) {
            double d = Math.sqrt((p.method_23317() - lx) * (p.method_23317() - lx)
                    + (p.method_23318() - ly) * (p.method_23318() - ly)
                    + (p.method_23321() - lz) * (p.method_23321() - lz));
            // Steps of 20 blocks or more within one tick are left out.
            if (d < 20) distance += d;   // Teleports/Todessprünge nicht mitzählen
        }
        lx = p.method_23317(); ly = p.method_23318(); lz = p.method_23321();

        int y = (int) Math.floor(p.method_23318());
        maxY = Math.max(maxY, y);
        minY = Math.min(minY, y);

        boolean nowDead = p.method_6032() <= 0f;
        // Counted only on the change from alive to dead, so lying several ticks at 0 health counts
        // once.
        if (nowDead && !dead) deaths++;
        dead = nowDead;
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> l = new ArrayList<>();
        // For example, 3725 seconds formats as 1:02:05.
        long s = joinedAt == 0 ? 0 : (System.currentTimeMillis() - joinedAt) / 1000;
        l.add(String.format(java.util.Locale.ROOT, "Spielzeit: %d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
        if (showDistance) {
            // From 1000 blocks on, the distance is shown in kilometres with a German decimal
            // comma, so 1534 gives "1,53 km"; below that it is shown as rounded blocks.
            l.add(distance >= 1000
                    ? String.format(java.util.Locale.GERMANY, "Strecke: %.2f km", distance / 1000.0)
                    : "Strecke: " + Math.round(distance) + " Blöcke");
        }
        if (showHeight && maxY != Integer.MIN_VALUE) l.add("Höhe: " + minY + " bis " + maxY);
        if (showDeaths) l.add("Tode: " + deaths);
        return l;
    }
}
