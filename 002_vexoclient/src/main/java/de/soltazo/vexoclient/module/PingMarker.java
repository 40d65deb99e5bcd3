/*
 * Keeps a shared list of world markers and draws them as pulsing on-screen dots with a label.
 * Markers come from two places: a key press in tick for the local player, and remote() for other
 * players. render drops markers older than 15 seconds and draws the rest. Every access to PINGS
 * happens inside a block synchronized on the list. The local player's marker has an empty who, and
 * the newest one is also stored in pending so other code can pick it up.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Ping-Marker: eine Taste setzt einen Welt-Marker unter das Fadenkreuz, Freunde und Party sehen ihn auch.
 * Feste Dauer von 15 Sekunden, je Spieler nur ein Marker.
 */
public final class PingMarker extends FeatureModule {

    /**
     * at is the creation time in epoch milliseconds, and render ages the marker against it; an
     * empty who marks the local player's own marker.
     */
    public record Ping(String who, double x, double y, double z, long at) {}

    /**
     * Static, so remote() can add entries even though only the instance created last is checked by
     * on().
     */
    private static final List<Ping> PINGS = new ArrayList<>();
    private static PingMarker instance;

    /**
     * False until the constructor has run once, and otherwise mirrors the enabled flag of that
     * last instance.
     */
    public static boolean on() {
        return instance != null && instance.enabled;
    }

    /** Fremder Ping, ageSec gibt an, wie alt er schon ist. */
    public static void remote(String who, double x, double y, double z, long ageSec) {
        // Backdating at by ageSec keeps the lifetime relative to when the ping was first set: with
        // ageSec 10, at is now minus 10000 ms, so render removes it about 5 s later. A resent ping
        // at nearly the same x and z is ignored without refreshing its age, and y is not compared.
        synchronized (PINGS) {
            // Duplikat-Filter: gleicher Spieler auf (fast) derselben Stelle
            for (Ping p : PINGS) if (p.who().equals(who) && Math.abs(p.x() - x) < 0.01 && Math.abs(p.z() - z) < 0.01) return;
            PINGS.removeIf(p -> p.who().equals(who)); // je Spieler nur einen aktiven Marker
            PINGS.add(new Ping(who, x, y, z, System.currentTimeMillis() - ageSec * 1000L));
        }
    }

    private int key = 1002;
    private final KeyPoll poll = new KeyPoll();
    // Zuletzt gesetzter eigener Ping, zum Weitergeben abholbar
    public static volatile double[] pending; // null oder [x,y,z]

    /**
     * The constructor registers itself as the static instance that on() reads.
     */
    PingMarker() {
        super("pingmarker", "Ping-Marker");
        instance = this;
        addSetting(Setting.key("key", "Taste: Stelle markieren", () -> key, v -> key = v)
            .tip("Markiert die Stelle unter dem Fadenkreuz fuer 15 Sekunden - Freunde und Party sehen sie auch."));
    }

    /**
     * Acts only on a key press, and only when the hit lookup returns a non-null result whose type
     * is not class_240.field_1333. The reach passed to the lookup is 128.
     */
    @Override public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        if (poll.pressed(mc, key)) {
            class_239 hit = mc.field_1724.method_5745(128.0, 1f, false);
            if (hit != null && hit.method_17783() != class_239.class_240.field_1333) {
                class_243 p = hit.method_17784();
                // Removing and adding under one lock means render and remote never see two own
                // markers at once.
                synchronized (PINGS) {
                    PINGS.removeIf(q -> q.who().isEmpty()); // nur ein eigener Ping zugleich
                    PINGS.add(new Ping("", p.field_1352, p.field_1351, p.field_1350, System.currentTimeMillis()));
                }
                // an die anderen Vexo-Nutzer weitergeben
                pending = new double[]{p.field_1352, p.field_1351, p.field_1350};
            }
        }
    }

    /**
     * Also returns early while mc.field_1690.field_1842 is set.
     */
    @Override public void render(class_332 g, class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1690.field_1842) return;
        long now = System.currentTimeMillis();
        java.util.List<Ping> snapshot;
        synchronized (PINGS) {
            // Markers only expire while render runs, and the copy lets drawing happen outside the
            // lock.
            PINGS.removeIf(p -> now - p.at() > 15_000L);
            snapshot = new ArrayList<>(PINGS);
        }
        if (snapshot.isEmpty()) return;
        // If WorldProj.begin fails, nothing is drawn this frame.
        if (!WorldProj.begin(g, mc)) return;
        class_327 font = mc.field_1772;
        for (Ping p : snapshot) {
            // The marker is projected 0.3 above its point, and rejected points are skipped; after
            // a successful call WorldProj.sx and sy hold the screen position.
            if (!WorldProj.project(p.x(), p.y() + 0.3, p.z())) continue;
            float age = (now - p.at()) / 1000f;
            // The pulse swings between 0 and 1 at 6 rad/s, a period of about 1.05 s, so rr ranges
            // from 5 to 7. For example, at age 0 the pulse is 0.5 and rr is 6.
            float pulse = 0.5f + 0.5f * (float) Math.sin(age * 6f);
            int sx = Math.round(WorldProj.sx), sy = Math.round(WorldProj.sy);
            // Own and remote markers get different colours, and both the dot and the label use the
            // same colour.
            int col = p.who().isEmpty() ? 0xFFFFD34D : 0xFF3DDC84;
            int rr = 5 + Math.round(pulse * 2f);
            // The halo reuses the RGB of col with alpha 0x50, so it shows through.
            VexoUI.rrect(g, sx - rr, sy - rr, rr * 2, rr * 2, rr, (col & 0xFFFFFF) | 0x50000000);
            VexoUI.rrect(g, sx - 3, sy - 3, 6, 6, 3, col);
            double dx = p.x() - mc.field_1724.method_23317(), dy = p.y() - mc.field_1724.method_23318(), dz = p.z() - mc.field_1724.method_23321();
            // The distance is the straight-line distance rounded to whole blocks, e.g. dx 3, dy 4,
            // dz 12 gives "13 m". Remote markers are prefixed with the player name.
            String t = (p.who().isEmpty() ? "" : p.who() + "  ·  ") + Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz)) + " m";
            int tw = VexoUI.tw(font, t) + 10;
            // The label box is 10 px wider than its text and sits 16 px above the top of the halo.
            VexoUI.rrect(g, sx - tw / 2, sy - rr - 16, tw, 12, 5, 0xC0141320);
            VexoUI.t(g, font, t, sx - tw / 2 + 5, sy - rr - 14, col);
        }
    }
}
