package de.soltazo.vexoclient.cosmetics;

import java.util.Map;

/** Animierte Umhaenge laufen als Frame-Sequenz ab: alle 100 Millisekunden kommt der naechste
 * Frame {@code _f0..}, danach beginnt die Sequenz von vorn. */
public final class CapeAnim {
    private CapeAnim() {}

    /** Anzahl der Frames pro Kosmetik-ID. */
    private static final Map<String, Integer> FRAMES = Map.of(
            "cape_galaxy_anim", 8,
            "cape_fire_anim", 8,
            "cape_matrix_anim", 10,
            "cape_aurora_anim", 8);

    /** Liefert fuer eine animierte ID die gerade faellige Frame-ID, sonst die ID selbst. */
    public static String frame(String id) {
        // IDs not listed in FRAMES are passed through unchanged.
        Integer frames = FRAMES.get(id);
        if (frames == null) {
            return id;
        }
        // The frame follows the wall clock, so all viewers see the same frame. At 1234 ms with 8
        // frames: 12 % 8 = 4, giving "_f4". One loop takes 0.8 s with 8 frames and 1.0 s with 10.
        return id + "_f" + (int) ((System.currentTimeMillis() / 100) % frames);
    }
}
