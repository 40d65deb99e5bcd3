/*
 * Keeps a single static farm measurement. tick runs once per client tick with a key and radius. On
 * a key press it sets or clears the center. It adds active time only while the center's dimension
 * is current and its position is loaded. Every second tick it counts item entities and XP orbs
 * within the radius that were not seen before. Counts go into per-item totals, an XP sum and a
 * 60-slot per-minute ring, which draw and height read. height returns 0 while no center is set.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;

/** Farm-Rechner: zählt Item-Drops und XP-Kugeln im Umkreis eines gesetzten Punkts
 *  und rechnet sie auf eine Stunde aktiver Zeit hoch. Gezählt wird nur, solange
 *  der Punkt geladen ist. */
final class FarmRate {
    private FarmRate() {
    }

    private static final KeyPoll POLL = new KeyPoll();

    static class_2338 center;
    /**
     * The dimension id as a string; it stays empty until a point is set and is compared in tick.
     */
    static String dim = "";
    static long startedAt;
    private static long activeMs;
    private static long lastTick;
    /**
     * SEEN deduplicates entity ids, so a drop lying in range is counted once. SEEN_AGE queues {id,
     * tick} pairs in insertion order for expiry.
     */
    private static final Set<Integer> SEEN = new HashSet<>();
    private static final ArrayDeque<int[]> SEEN_AGE = new ArrayDeque<>();
    private static final Map<class_1792, Long> TOTALS = new HashMap<>();
    private static long xp;

    /** Drops pro Minute der letzten 60 Minuten als Ringpuffer. */
    private static final int[] PER_MIN = new int[60];
    /**
     * -1 means no bucket has been started; the first tick after a reset sets it to 0.
     */
    private static long minuteIndex = -1;

    private static int ticks;

    static boolean active() {
        return center != null;
    }

    static void reset() {
        SEEN.clear();
        SEEN_AGE.clear();
        TOTALS.clear();
        xp = 0;
        Arrays.fill(PER_MIN, 0);
        minuteIndex = -1;
        startedAt = System.currentTimeMillis();
        activeMs = 0;
        // lastTick 0 marks "not counting"; the next counted tick adds no active time.
        lastTick = 0;
    }

    static void tick(class_310 mc, int key, float radius) {
        // Without a world or player, lastTick is also zeroed, so the gap is not counted as active
        // time.
        if (mc.field_1687 == null || mc.field_1724 == null) { lastTick = 0; return; }
        ticks++;
        if (POLL.pressed(mc, key)) {
            // Mit Schleichen entfernen, sonst auf den anvisierten Block bzw. die
            // eigene Position setzen. Neu setzen ist gleichzeitig "zuruecksetzen".
            if (mc.field_1690.field_1832.method_1434()) {
                center = null;
            } else {
                // Uses the targeted block if the crosshair hits one, otherwise the player's own
                // block position.
                class_2338 c = mc.field_1765 instanceof class_3965 bh
                    && mc.field_1765.method_17783() == class_239.class_240.field_1332
                    ? bh.method_17777().method_10062() : mc.field_1724.method_24515();
                center = c;
                dim = mc.field_1687.method_27983().method_29177().toString();
                // Resets all counts and startedAt, so the minute buckets start again from 0.
                reset();
            }
        }
        if (center == null || !dim.equals(mc.field_1687.method_27983().method_29177().toString())
            || !mc.field_1687.method_8477(center)) { lastTick = 0; return; }

        long now = System.currentTimeMillis();
        // The gap is capped at 1000 ms, so a stall or pause adds at most one second.
        if (lastTick != 0) activeMs += Math.min(1000, now - lastTick);
        lastTick = now;

        // For example, 125 s after the start gives minute 2, which uses bucket 2.
        long mi = (now - startedAt) / 60_000;
        if (mi != minuteIndex) {
            // Tickwechsel kann ueber die Minute hinwegspringen (Lag) - dann
            // muessen ALLE uebersprungenen Buckets leer sein, nicht nur der neue.
            for (long k = Math.max(minuteIndex + 1, mi - 59); k <= mi; k++) PER_MIN[(int) (k % 60)] = 0;
            minuteIndex = mi;
        }

        // nur jeden zweiten Tick scannen
        if (ticks % 2 != 0) return;
        // Squared distances from the block's center avoid a square root.
        double r2 = radius * radius;
        double cx = center.method_10263() + 0.5, cy = center.method_10264() + 0.5, cz = center.method_10260() + 0.5;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof class_1542) && !(e instanceof class_1303)) continue;
            double dx = e.method_23317() - cx, dy = e.method_23318() - cy, dz = e.method_23321() - cz;
            if (dx * dx + dy * dy + dz * dz > r2) continue;
            // add returns false for an id already seen, which skips it.
            if (!SEEN.add(e.method_5628())) continue;
            SEEN_AGE.add(new int[]{e.method_5628(), ticks});
            if (e instanceof class_1542 ie) {
                class_1799 st = ie.method_6983();
                TOTALS.merge(st.method_7909(), (long) st.method_7947(), Long::sum);
                // Only item counts feed the per-minute bars; XP does not.
                PER_MIN[(int) (minuteIndex % 60)] += st.method_7947();
            } else if (e instanceof class_1303 orb) {
                xp += orb.method_5919();
            }
        }
        // Gesehene Entity-IDs nach 7200 Ticks wieder vergessen.
        while (!SEEN_AGE.isEmpty() && ticks - SEEN_AGE.peekFirst()[1] > 7200) {
            SEEN.remove(SEEN_AGE.pollFirst()[0]);
        }
    }

    /** Rate pro AKTIVER Stunde - Zeit, in der der Punkt nicht geladen war, zaehlt nicht. */
    private static String perHour(long n) {
        // Hours are floored at one minute. For example, 30 active seconds and 50 items give
        // 3000/h, and 2 hours with 5000 items give 2500/h.
        double h = Math.max(1.0 / 60, activeMs / 3_600_000.0);
        long v = Math.round(n / h);
        // Integer division, so 12345 shows as "12k".
        return v >= 10_000 ? (v / 1000) + "k" : String.valueOf(v);
    }

    /** Gesamthoehe der Anzeige; 0 ohne gesetzten Punkt. */
    static int height() {
        if (center == null) return 0;
        int rows = Math.min(5, TOTALS.size());
        // For example, 3 item rows give 22 + 30 + 10 + 22 + 6 = 90; with no rows, one row is still
        // reserved for the waiting text.
        return 22 + Math.max(1, rows) * 10 + 10 + 22 + 6;
    }

    static void draw(class_332 g, class_310 mc, int x, int y, int w, boolean showXp) {
        if (center == null) return;
        class_327 tr = mc.field_1772;
        int h = height();
        VexoUI.shadow(g, x, y, w, h, 6, 100);
        VexoUI.rrect(g, x, y, w, h, 9, 0xE6111019);
        VexoUI.rline(g, x, y, w, h, 9, 0x22FFFFFF);
        VexoUI.tb(g, tr, "Farm-Rechner", x + 8, y + 6, 0xFFFFFFFF);
        long s = activeMs / 1000;
        // Active time as m:ss, marked when the point is not loaded (lastTick 0).
        String t = (s / 60) + ":" + String.format("%02d", s % 60) + (lastTick == 0 ? "  (nicht geladen)" : "");
        VexoUI.ts(g, tr, t, x + w - 8 - VexoUI.tw(tr, t) * 0.75f, y + 7, 0.75f,
            lastTick == 0 ? 0xFFFFC83D : 0xFF8E8CA2, false);

        int ry = y + 20;
        List<Map.Entry<class_1792, Long>> top = new ArrayList<>(TOTALS.entrySet());
        top.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        if (top.isEmpty()) {
            VexoUI.ts(g, tr, "Warte auf Drops im Umkreis ...", x + 8, ry, 0.75f, 0xFF8E8CA2, false);
            ry += 10;
        }
        for (int i = 0; i < Math.min(5, top.size()); i++) {
            var en = top.get(i);
            String name = new class_1799(en.getKey()).method_7964().getString();
            VexoUI.ts(g, tr, VexoUI.fit(tr, name, (int) ((w - 90) / 0.75f)), x + 8, ry, 0.75f, 0xFFE6E4F0, false);
            String v = perHour(en.getValue()) + "/h";
            VexoUI.ts(g, tr, v, x + w - 8 - VexoUI.tw(tr, v) * 0.8f, ry - 1, 0.8f, 0xFF3DDC84, true);
            String tot = String.valueOf(en.getValue());
            VexoUI.ts(g, tr, tot, x + w - 58 - VexoUI.tw(tr, tot) * 0.65f, ry, 0.65f, 0xFF8E8CA2, false);
            ry += 10;
        }
        if (showXp) {
            String v = "XP: " + perHour(xp) + "/h  (" + xp + ")";
            VexoUI.ts(g, tr, v, x + 8, ry, 0.75f, 0xFFB4F06E, false);
        }
        ry += 10;
        // Balken: Drops pro Minute der letzten 60 Minuten
        int gx = x + 8, gw = w - 16, gh = 18;
        g.method_25294(gx, ry, gx + gw, ry + gh, 0x30000000);
        // Bars shown equal the elapsed minutes, at most 60.
        int n = (int) Math.min(60, minuteIndex + 1);
        int max = 1;
        // max starts at 1, so the bar scaling below never divides by zero.
        for (int i = 0; i < n; i++) max = Math.max(max, PER_MIN[(int) ((minuteIndex - i) % 60)]);
        float bw = gw / 60f;
        // rechts = jetzt, nach links zurueck
        for (int i = 0; i < n; i++) {
            int v = PER_MIN[(int) ((minuteIndex - i) % 60)];
            // Height is scaled to gh − 2 = 16 pixels; v 30 with max 60 gives 8.
            int bh = Math.round((float) (v * (gh - 2)) / max);
            // i 0 is the current minute at the right edge.
            int bx = gx + gw - Math.round((i + 1) * bw);
            g.method_25294(bx, ry + gh - bh, Math.max(bx + 1, bx + Math.round(bw) - 1), ry + gh,
                i == 0 ? 0xFF7C5CFF : 0xA07C5CFF);
        }
        VexoUI.ts(g, tr, "pro Minute \u00b7 max " + max, gx, ry + gh + 1, 0.6f, 0xFF8E8CA2, false);
    }
}
