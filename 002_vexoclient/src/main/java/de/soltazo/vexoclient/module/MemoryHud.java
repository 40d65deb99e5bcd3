/*
 * Shows one HUD line with the JVM's used heap (total minus free) and its maximum heap, both in MiB
 * through integer division by 1048576.
 */
package de.soltazo.vexoclient.module;

import java.util.List;

import net.minecraft.class_310;

/** Arbeitsspeicher Live-Anzeige – benutzter und maximaler RAM der Java-VM. */
public final class MemoryHud extends LinesModule {
    MemoryHud() { super("memory", "Arbeitsspeicher", 6, 244); }

    @Override
    protected List<String> lines(class_310 mc) {
        Runtime r = Runtime.getRuntime();
        long used = (r.totalMemory() - r.freeMemory()) / 1048576L;
        long max = r.maxMemory() / 1048576L;
        // The max > 0 check guards the percentage division; for example, 512 of 2048 MB shows 25
        // %.
        return List.of("RAM: " + used + " / " + max + " MB (" + (max > 0 ? used * 100 / max : 0) + " %)");
    }
}
