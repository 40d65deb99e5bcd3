package de.soltazo.vexoclient.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;

/**
 * Hilfen zum Zeichnen von Richtungen am Himmel: Richtungen (Yaw/Neigung) als
 * weit entfernte Punkte auf den Bildschirm projizieren und prüfen, ob die Sicht
 * dorthin frei ist.
 */
public final class SkyDraw {
    private SkyDraw() {}

    /** Abstand des projizierten Richtungspunkts vom Auge. */
    public static final double DIST = 400.0;

    /**
     * Einheitsvektor zu Yaw/Neigung in Grad: yaw 0 zeigt nach +Z, Neigung 0 liegt
     * auf dem Horizont, +90 senkrecht oben.
     */
    public static class_243 dir(double yawDeg, double pitchDeg) {
        double y = Math.toRadians(yawDeg);
        double p = Math.toRadians(pitchDeg);
        // Yaw 90 with pitch 0 gives (-1, 0, 0). Pitch 90 gives (0, 1, 0) for any yaw.
        return new class_243(-Math.sin(y) * Math.cos(p), Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** Projiziert den Punkt {@link #DIST} Blöcke in dieser Richtung über {@link WorldProj}. */
    public static boolean project(double yawDeg, double pitchDeg) {
        class_243 d = dir(yawDeg, pitchDeg);
        return WorldProj.project(WorldProj.eyeX() + d.field_1352 * DIST, WorldProj.eyeY() + d.field_1351 * DIST,
                WorldProj.eyeZ() + d.field_1350 * DIST);
    }

    /** Hat die aktuelle Dimension Himmelslicht? */
    public static boolean hasSky(class_310 mc) {
        return mc.field_1687 != null && mc.field_1687.method_8597().comp_642();
    }

    /** Blick frei, wenn ein Raycast 160 Blöcke in die Richtung nichts trifft. Das
     * Ergebnis wird je 3°-Raster für wenige Ticks zwischengespeichert. */
    public static boolean clear(class_310 mc, double yawDeg, double pitchDeg) {
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        // Rounded yaw/3 and pitch/3 are packed into 16 bits each, so angles within about 1.5°
        // share an entry. Negative steps stay distinct through the mask, e.g. pitch -30 gives
        // 0xFFF6.
        long key = ((Math.round(yawDeg / 3.0) & 0xFFFFL) << 16)
                | (Math.round(pitchDeg / 3.0) & 0xFFFFL);
        long now = mc.field_1687.method_75260();
        long[] c = CLEAR.get(key);
        // An entry is reused for under 4 ticks. One stamped later than now is recomputed instead
        // of trusted.
        if (c != null && now - c[0] < 4 && now >= c[0]) return c[1] == 1;
        class_243 eye = mc.field_1724.method_33571();
        class_243 to = eye.method_1019(dir(yawDeg, pitchDeg).method_1021(160));
        // Clear only when the ray ends without hitting anything.
        boolean free = mc.field_1687.method_17742(new class_3959(eye, to,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1347, mc.field_1724))
                .method_17783() == class_239.class_240.field_1333;
        // Past 512 entries the whole cache is dropped to keep its size bounded.
        if (CLEAR.size() > 512) CLEAR.clear();
        CLEAR.put(key, new long[] {now, free ? 1 : 0});
        return free;
    }

    private static final Map<Long, long[]> CLEAR = new HashMap<>();
}
