package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.gui.VexoUI;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Base for small HUD widgets that show a few lines of text in one panel. Width and height are
 * measured from the lines, so the box fits them.
 *
 * <p>The lines are only re-collected and measured every {@link #CACHE_NANOS} (50 ms) instead of on
 * every frame.
 */
public abstract class LinesModule extends Module {

    private static final long CACHE_NANOS = 50_000_000L; // 50 ms

    private List<String> cachedLines = List.of();
    /**
     * Sizes used until the first refresh.
     */
    private int cachedWidth = 40;
    private int cachedHeight = 14;
    private long cachedAt;
    private boolean cacheValid;

    protected LinesModule(String id, String name, int x, int y) {
        super(id, name, false, x, y);
    }

    /** Current content lines, top to bottom. Evaluated at most every {@link #CACHE_NANOS}. */
    protected abstract List<String> lines(class_310 mc);

    /** Cached lines; refreshed with the same throttle as the box. */
    protected final List<String> cachedLines(class_310 mc) { refresh(mc); return cachedLines; }

    /** Recomputes lines + their measured size only when the throttle says so. */
    private void refresh(class_310 mc) {
        long now = System.nanoTime();
        // cacheValid is false before the first call, so the first call always computes, even
        // though cachedAt is still 0.
        if (cacheValid && now - cachedAt < CACHE_NANOS) return;
        List<String> l = lines(mc);
        int w = 40;
        // Widest line plus 4 px padding on each side, never below 40.
        for (int i = 0; i < l.size(); i++) w = Math.max(w, VexoUI.tw(mc.field_1772, l.get(i)) + 8);
        cachedLines = l;
        cachedWidth = w;
        // 10 px per line plus 4, never below 14. Example: two lines give 24, and an empty list
        // gives 14.
        cachedHeight = Math.max(14, l.size() * 10 + 4);
        cachedAt = now;
        cacheValid = true;
    }

    @Override
    public int baseWidth(class_310 mc) {
        refresh(mc);
        return cachedWidth;
    }

    @Override
    public int baseHeight(class_310 mc) {
        refresh(mc);
        return cachedHeight;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        refresh(mc);
        drawBox(context, cachedWidth, cachedHeight);
        // 10 px line pitch, first text at y+3; high contrast forces white
        int ly = 3;
        for (int i = 0; i < cachedLines.size(); i++) {
            VexoUI.t(context, mc.field_1772, cachedLines.get(i), 4, ly,
                    GlobalConfig.highContrast ? 0xFFFFFFFF : this.color);
            ly += 10;
        }
    }
}
