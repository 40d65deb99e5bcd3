/*
 * Samples the frame-rate reading twice a second into a 60-slot ring buffer in tick, and
 * drawContent reads that buffer newest-first. From it, drawContent prints the current value, the
 * average and the minimum, and draws a bar chart whose newest bar sits at the right edge. The two
 * methods share only hist, head and count, so the chart covers at most the last 30 seconds.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** FPS als Zeit-Diagramm statt nur der Zahl - haelt die letzten Sekunden fest. */
public final class FpsGraph extends Module {

    private static final int N = 60;          // Saeulen = letzte 60 Proben
    /**
     * Ring buffer: head is the next slot to write and count grows up to N and then stays there, so
     * once the buffer is full the oldest sample is overwritten in place.
     */
    private final int[] hist = new int[N];
    private int head;
    private int count;
    private long lastSample;
    private float width = 120;               // Diagramm-Breite in Pixeln

    FpsGraph() {
        super("fpsgraph", "FPS-Verlauf", false, 6, 300);
        addSetting(Setting.slider("width", "Breite", 80, 220, 10, " px", () -> width, v -> width = v));
    }

    @Override protected int style() { return 4; }

    @Override public int baseWidth(class_310 mc)  { return Math.round(width); }
    @Override public int baseHeight(class_310 mc) { return 44; }

    @Override
    public void tick(class_310 mc) {
        long now = System.currentTimeMillis();
        // lastSample starts at 0, so the very first tick always takes a sample.
        if (now - lastSample >= 500) {                  // 2x pro Sekunde eine Probe
            lastSample = now;
            hist[head] = mc.method_47599();
            head = (head + 1) % N;
            count = Math.min(N, count + 1);
        }
    }

    @Override
    protected void drawContent(class_332 ctx, class_310 mc) {
        int w = baseWidth(mc), h = baseHeight(mc);
        if (background) VexoUI.rrect(ctx, 0, 0, w, h, 6, 0xC0101018);

        // max starts at 30 so that a steady low rate does not fill the whole height. min stays at
        // Integer.MAX_VALUE when there are no samples, which is why the count check on the info
        // line is needed.
        int max = 30, min = Integer.MAX_VALUE;
        long sum = 0;
        for (int i = 0; i < count; i++) {
            // Adding N keeps the index non-negative: with head 0 and i 0 this reads slot 59, the
            // newest sample.
            int v = hist[(head - 1 - i + N) % N];
            max = Math.max(max, v); min = Math.min(min, v); sum += v;
        }
        int avg = count == 0 ? 0 : (int) (sum / count);

        // Zahl + Kennzahlen oben
        VexoUI.ts(ctx, mc.field_1772, mc.method_47599() + " FPS", 5, 4, 0.8f, -1, true);
        String info = "Ø " + avg + "  ↓ " + (count == 0 ? 0 : min);
        // The measured text width is scaled by 0.7 to match the draw scale, so the text ends 5 px
        // from the right edge.
        VexoUI.ts(ctx, mc.field_1772, info, w - 5 - VexoUI.twb(mc.field_1772, info) * 0.7f, 5, 0.7f, 0xFFB9B6CC, true);

        // Graph
        int gx = 5, gy = 15, gw = w - 10, gh = h - 19;
        ctx.method_25294(gx, gy + gh, gx + gw, gy + gh + 1, 0x33FFFFFF);     // Nulllinie
        float step = gw / (float) (N - 1);
        for (int i = 0; i < count; i++) {
            int v = hist[(head - 1 - i + N) % N];
            // Example: a height of 44 gives gh 25, and with max 120 a sample of 60 gives 12.5,
            // rounded to 13 px. A sample of 0 still gets 1 px.
            int bh = Math.max(1, Math.round(gh * Math.min(1f, v / (float) max)));
            int x = gx + gw - Math.round((i + 1) * step);
            int col = v >= 60 ? 0xFF34D399 : v >= 30 ? 0xFFFBBF24 : 0xFFF87171;   // Ampel-Farben
            // Keeps the RGB of the chosen color and replaces its alpha with 0xB0.
            ctx.method_25294(x, gy + gh - bh, x + Math.max(1, Math.round(step) - 1), gy + gh,
                    (col & 0x00FFFFFF) | 0xB0000000);
        }
    }
}
