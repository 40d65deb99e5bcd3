/*
 * render runs once per frame. While the module is enabled, it first calls sample, which stores the
 * time since the previous frame in a ring buffer and counts lag spikes. It then calls stats, which
 * recomputes the average FPS, the 1 %-low, the ping and memory use at most every 500 ms.
 * drawContent only reads these fields and draws text rows plus a bar graph of the newest frames.
 * baseHeight must count the same rows that drawContent draws, so the two change together.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * Leistungs-Monitor mit Frametime-Kurve: JEDES Bild landet in einem Ringpuffer,
 * die Balken darunter zeigen die letzten Bilder. Ein einzelner zu hoher Balken
 * ist ein Lag-Stotterer – der macht sich im Durchschnitt-FPS nicht bemerkbar,
 * wohl aber im "1 %-Low"-Wert (FPS des langsamsten Prozents der Bilder).
 */
public final class PerfMonitor extends Module {
    private static final int N = 1200; // 20 Sekunden bei 60 FPS
    /**
     * Ring buffer of frame times in ms: head is the next slot to write, and count is the number of
     * valid entries, capped at N.
     */
    private final float[] ms = new float[N];
    private int head;
    private int count;
    /**
     * nanoTime of the previous sample; 0 means no frame has been seen yet, so the first call only
     * records the time.
     */
    private long last;

    private long statAt;
    private float avgFps;
    private float lowFps;
    /**
     * Exponential moving average of frame time that gives each new frame a weight of 0.1.
     */
    private float curMs;
    private int spikes;
    /**
     * Millisecond time of the last spike; drawContent colours the counter red for 1.5 s after it.
     */
    private long spikeSeenAt;
    private int ping;
    private long ramUsed;
    private long ramMax;

    private boolean graph = true;
    private boolean showLow = true;
    private boolean showPing = true;
    private boolean showRam = true;
    private boolean showSpikes = true;
    private float spikeFactor = 2.5f;

    PerfMonitor() {
        super("perfmonitor", "Performance-Monitor", false, 6, 60);
        addSetting(Setting.toggle("graph", "Frametime-Kurve", () -> graph, v -> graph = v)
                .tip("Jeder Balken = ein Bild. Höher = das Bild hat länger gedauert."
                        + " Rot = Lag-Spitze."));
        addSetting(Setting.toggle("low", "Durchschnitt und 1 %-Low", () -> showLow, v -> showLow = v)
                .tip("1 %-Low = die FPS der langsamsten 1 % aller Bilder"
                        + " - zeigt Ruckler, die der Durchschnitt versteckt."));
        addSetting(Setting.toggle("ping", "Ping", () -> showPing, v -> showPing = v));
        addSetting(Setting.toggle("ram", "Arbeitsspeicher (RAM)", () -> showRam, v -> showRam = v));
        addSetting(Setting.toggle("spikes", "Lag-Spitzen zählen", () -> showSpikes, v -> showSpikes = v));
        addSetting(Setting.slider("spikefactor", "Lag-Spitze ab", 1.5f, 6f, 0.5f, "× Durchschnitt",
                () -> spikeFactor, v -> spikeFactor = v));
    }

    @Override
    protected int style() {
        return 4;
    }

    @Override
    public int baseWidth(class_310 mc) {
        return 150;
    }

    @Override
    public int baseHeight(class_310 mc) {
        int lines = 1 + (showLow ? 1 : 0) + ((showPing || showRam) ? 1 : 0)
                + (showSpikes ? 1 : 0);
        // Each text row takes 10 px and the graph takes 30 px; with every option on this gives 8 +
        // 4 × 10 + 30 + 4 = 82.
        return 8 + lines * 10 + (graph ? 30 : 0) + 4;
    }

    private void sample() {
        long now = System.nanoTime();
        if (last != 0L) {
            float d = (now - last) / 1_000_000f;
            // Gaps of 2 s or more, and non-positive gaps, are dropped without being stored, but
            // last still advances so the next delta is correct.
            if (d > 0f && d < 2000f) {
                ms[head] = d;
                head = (head + 1) % N;
                count = Math.min(N, count + 1);
                curMs = curMs * 0.9f + d * 0.1f;
                // A spike needs more than 60 samples and a known average; at 60 FPS with factor
                // 2.5 the threshold is 41.7 ms, and the frame must also exceed 25 ms.
                if (count > 60 && avgFps > 0f
                        && d > spikeFactor * (1000f / avgFps) && d > 25f) {
                    spikes++;
                    spikeSeenAt = System.currentTimeMillis();
                }
            }
        }
        last = now;
    }

    private void stats(class_310 mc) {
        long now = System.currentTimeMillis();
        // Throttles the sort to every 500 ms and waits for at least 10 samples so that the
        // averages are meaningful.
        if (now - statAt < 500 || count < 10) {
            return;
        }
        statAt = now;
        float[] copy = new float[count];
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // Walks backwards from the newest sample; adding N keeps the index non-negative when
            // head - 1 - i goes below 0.
            copy[i] = ms[(head - 1 - i + N) % N];
            sum += copy[i];
        }
        avgFps = (float) (1000.0 / (sum / count));
        Arrays.sort(copy); // aufsteigend – die schlechtesten stehen hinten
        // k is one percent of the samples and at least one; with 1200 samples, lowFps is 1000
        // divided by the mean of the 12 longest frames.
        int k = Math.max(1, count / 100);
        double worst = 0;
        for (int i = count - k; i < count; i++) {
            worst += copy[i];
        }
        lowFps = (float) (1000.0 / (worst / k));

        // Reads the latency from the player-list entry for the player's own UUID, using 0 if the
        // entry is missing; without a network handler the old value stays.
        if (mc.method_1562() != null && mc.field_1724 != null) {
            class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
            ping = entry == null ? 0 : entry.method_2959();
        }
        Runtime rt = Runtime.getRuntime();
        ramMax = rt.maxMemory();
        // Used memory is total heap minus free heap, in bytes; drawContent shifts it by 20 bits to
        // get MB.
        ramUsed = rt.totalMemory() - rt.freeMemory();
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        if (enabled) {
            sample();
            stats(mc);
        }
        super.render(context, mc);
    }

    private static int fpsColor(float f) {
        // Colour bands: 100 and above, 50 up to 100, and below 50.
        return f >= 100 ? 0xFF3DDC84 : f >= 50 ? 0xFFFFC83D : 0xFFFF5A5F;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        class_327 font = mc.field_1772;
        int w = baseWidth(mc);
        int h = baseHeight(mc);
        if (background) {
            VexoUI.rrect(context, 0, 0, w, h, 8, 0xD8121119);
            VexoUI.rline(context, 0, 0, w, h, 8, 0x1AFFFFFF);
        }

        int fps = mc.method_47599();
        int y = 6;
        VexoUI.ts(context, font, fps + " FPS", 7, y, 0.9f, fpsColor(fps), true);
        String fms = String.format(Locale.ROOT, "%.1f ms", curMs);
        // Right-aligns the text by subtracting its width scaled by 0.8, the same scale it is drawn
        // with.
        VexoUI.ts(context, font, fms, w - 7 - VexoUI.tw(font, fms) * 0.8f, y + 1,
                0.8f, 0xFFB4B2C8, false);
        y += 10;

        if (showLow) {
            String avgText = String.format(Locale.ROOT, "Ø %.0f", avgFps);
            String lowText = String.format(Locale.ROOT, "1%%-Low %.0f", lowFps);
            VexoUI.ts(context, font, avgText, 7, y, 0.75f, fpsColor(avgFps), false);
            VexoUI.ts(context, font, lowText, 60, y, 0.75f, fpsColor(lowFps), false);
            y += 10;
        }
        if (showPing || showRam) {
            int x = 7;
            // Ping is drawn only when mc.method_1576() returns null; otherwise the RAM text starts
            // at x = 7 instead of 60.
            if (showPing && mc.method_1576() == null) {
                int pc = ping < 80 ? 0xFF3DDC84 : ping < 180 ? 0xFFFFC83D : 0xFFFF5A5F;
                VexoUI.ts(context, font, "Ping " + ping + " ms", x, y, 0.75f, pc, false);
                x = 60;
            }
            if (showRam && ramMax > 0) {
                // Turns red above 85 %; the multiplication is done in long, so it cannot overflow
                // for realistic heap sizes.
                int pct = (int) (ramUsed * 100 / ramMax);
                String ramText = "RAM " + (ramUsed >> 20) + "/" + (ramMax >> 20) + " MB";
                VexoUI.ts(context, font, ramText, x, y, 0.75f,
                        pct > 85 ? 0xFFFF5A5F : 0xFFE6E4F0, false);
            }
            y += 10;
        }
        if (showSpikes) {
            boolean recent = System.currentTimeMillis() - spikeSeenAt < 1500L;
            VexoUI.ts(context, font, "Lag-Spitzen: " + spikes, 7, y, 0.75f,
                    recent ? 0xFFFF5A5F : 0xFF8E8CA2, false);
            y += 10;
        }

        if (graph && count > 2) {
            int gx = 6;
            int gw = w - 12;
            int gh = 26;
            int gy = y + 2;
            context.method_25294(gx, gy, gx + gw, gy + gh, 0x30000000);
            // 60-FPS-Linie (16.7 ms) als Referenz
            float scaleMs = 50f; // ab 50 ms (20 FPS) anschlagen
            // The graph is 26 px high for 50 ms; 16.7 ms gives round(0.334 × 26) = 9 px above the
            // bottom edge.
            int line60 = gy + gh - Math.round(16.7f / scaleMs * gh);
            context.method_25294(gx, line60, gx + gw, line60 + 1, 0x40FFFFFF);

            // One pixel per bar, newest on the right, so at most gw frames show even when the
            // buffer holds more.
            int bars = Math.min(gw, count);
            float avgMs = avgFps > 0 ? 1000f / avgFps : 16f;
            for (int i = 0; i < bars; i++) {
                float v = ms[(head - 1 - i + N) % N];
                // Clamped to between 1 and gh; for example, an 80 ms frame computes 41.6 px and is
                // cut to 26.
                int bh = Math.max(1, Math.min(gh, Math.round(v / scaleMs * gh)));
                // Uses the same spike rule as sample, falling back to 16 ms as the average before
                // stats has produced one.
                int col = v > spikeFactor * avgMs && v > 25f ? 0xFFFF5A5F
                        : v > 16.7f ? 0xC0FFC83D : 0xC03DDC84;
                int bx = gx + gw - 1 - i; // neueste rechts
                context.method_25294(bx, gy + gh - bh, bx + 1, gy + gh, col);
            }
        }
    }
}
