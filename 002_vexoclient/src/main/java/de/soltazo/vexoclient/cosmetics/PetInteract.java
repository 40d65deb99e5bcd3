/*
 * Makes cosmetic pets clickable: the renderer reports positions through seen, tick turns a fresh
 * press of field_1904 into a hit test against those positions, and react tells the renderer how
 * far a started reaction has run. POS and REACT are shared between these three methods. The hit
 * test takes the nearest fresh position within 6 blocks that lies less than 0.5 from the view ray.
 */
package de.soltazo.vexoclient.cosmetics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;

/** Haustiere anklicken: ein Rechtsklick auf ein gerendertes Pet laesst es kurz reagieren. */
public final class PetInteract {
    /** Entity-ID → {x, y, z, Zeitpunkt} der zuletzt gerenderten Pet-Position. */
    private static final Map<Integer, double[]> POS = new ConcurrentHashMap<>();
    /**
     * Key state from the previous tick, used to detect the moment of pressing.
     */
    private static boolean wasDown;

    private PetInteract() {}

    /** Fortschritt der Reaktion (0..1), oder -1, wenn keine laeuft. */
    static float react(int entityId) {
        Long startedAt = REACT.get(entityId);
        if (startedAt == null) return -1;
        // A reaction lasts 900 ms, so 450 ms after the start gives 0.5; finished entries are
        // removed only when read here.
        float age = (System.currentTimeMillis() - startedAt) / 900f;
        if (age >= 1) { REACT.remove(entityId); return -1; }
        return age;
    }

    /** Entity-ID → Startzeit der laufenden Reaktion. */
    private static final Map<Integer, Long> REACT = new ConcurrentHashMap<>();
    /** Merkt sich, wo ein Pet gerade gerendert wurde. */
    static void seen(int entityId, double x, double y, double z) {
        // Above 256 entries POS is emptied completely, and pets cannot be hit until they are
        // reported again.
        if (POS.size() > 256) POS.clear();
        POS.put(entityId, new double[]{x, y, z, System.currentTimeMillis()});
    }

    public static void tick(class_310 mc) {
        boolean down = mc.field_1690.field_1904.method_1434();
        boolean click = down && !wasDown; // nur die Flanke zaehlt
        wasDown = down;
        // wasDown is already updated, so a press made while field_1755 is set does not fire later
        // when it is released.
        if (!click || mc.field_1724 == null || mc.field_1687 == null || mc.field_1755 != null) return;
        class_243 eye = mc.field_1724.method_5836(1f);
        class_243 look = mc.field_1724.method_5828(1f);
        long now = System.currentTimeMillis();
        int pet = Integer.MIN_VALUE;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Integer, double[]> e : POS.entrySet()) {
            double[] p = e.getValue();
            // Pets not reported within 400 ms are skipped.
            if (now - (long) p[3] > 400) continue; // veraltete Positionen ignorieren
            double dx = p[0] - eye.field_1352, dy = p[1] - eye.field_1351, dz = p[2] - eye.field_1350;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Only pets between 0.2 and 6 blocks from the eye count.
            if (d > 6 || d < 0.2) continue;
            double along = dx * look.field_1352 + dy * look.field_1351 + dz * look.field_1350;
            // Pets behind the eye are skipped.
            if (along <= 0) continue;
            // Abstand des Pets vom Blickstrahl
            double miss = Math.sqrt(Math.max(0, d * d - along * along));
            if (miss < 0.5 && d < best) { best = d; pet = e.getKey(); }
        }
        // A pet whose reaction is still in REACT cannot be clicked again until react removes it.
        if (pet == Integer.MIN_VALUE || REACT.containsKey(pet)) return;
        REACT.put(pet, now);
        double[] p = POS.get(pet);
        // Six particles form a ring of radius 0.35, 60° apart, 0.25 above the pet, each with
        // upward speed 0.06.
        for (int i = 0; i < 6; i++) {
            double ang = i / 6.0 * Math.PI * 2;
            mc.field_1687.method_8466(class_2398.field_11201, false, true,
                p[0] + Math.cos(ang) * 0.35, p[1] + 0.25, p[2] + Math.sin(ang) * 0.35, 0, 0.06, 0);
        }
    }

}
