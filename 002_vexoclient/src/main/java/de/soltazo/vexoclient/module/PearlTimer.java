/*
 * Polls on each tick whether the player's item cooldown covers the ender pearl stack, and records
 * two timestamps: startedAt when the cooldown begins and readyAt when it ends. lines turns this
 * state into a countdown with a ten-segment bar while cooling. For 1.5 s after the cooldown ends
 * it shows "Perle bereit", and after that "Perle: bereit".
 */
package de.soltazo.vexoclient.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

/**
 * Ender-Pearl-Cooldown als Balken, gelesen aus dem Item-Cooldown des Spielers.
 */
public final class PearlTimer extends LinesModule {
    /**
     * One shared stack, used only as the key for the cooldown query.
     */
    private static final class_1799 PEARL = new class_1799(class_1802.field_8634);
    private long startedAt;
    private boolean cooling;
    private long readyAt;

    PearlTimer() {
        super("pearltimer", "Perlen-Timer", 6, 330);
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) {
            return;
        }
        // Comparing against the previous value detects both edges; the timestamps change only on a
        // transition.
        boolean now = mc.field_1724.method_7357().method_7904(PEARL);
        if (now && !cooling) {
            startedAt = System.currentTimeMillis();
        } else if (!now && cooling) {
            readyAt = System.currentTimeMillis();
        }
        cooling = now;
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        if (cooling) {
            // The countdown assumes one second and clamps at 0; for example, 400 ms elapsed leaves
            // 0.6 s and gives round(0.4 × 10) = 4 filled and 6 empty segments.
            float left = Math.max(0f, 1f - (System.currentTimeMillis() - startedAt) / 1000f);
            int bars = Math.round((1f - left) * 10);
            out.add(String.format(Locale.ROOT, "Perle %.1fs ", left)
                    + "▮".repeat(bars) + "▯".repeat(10 - bars));
        } else if (System.currentTimeMillis() - readyAt < 1500L) {
            // readyAt starts at 0, so before the first cooldown this branch is skipped and the
            // plain ready text is shown.
            out.add("Perle bereit");
        } else {
            out.add("Perle: bereit");
        }
        return out;
    }
}
