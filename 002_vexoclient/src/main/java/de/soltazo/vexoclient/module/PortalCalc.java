/*
 * Shows one HUD line with the player's position converted between Nether and Overworld by a factor
 * of 8, keeping y unchanged.
 */
package de.soltazo.vexoclient.module;

import java.util.List;

import net.minecraft.class_310;

/** Portalrechner: rechnet die eigene Position zwischen Nether und Oberwelt um (Faktor 8). */
public final class PortalCalc extends LinesModule {

    PortalCalc() {
        super("portalcalc", "Portal-Rechner", 6, 268);
    }

    @Override
    protected List<String> lines(class_310 mc) {
        // With no player a fixed sample line is returned, so the box still has content.
        if (mc.field_1724 == null) return List.of("Nether: 12 64 -30");
        String dim = BetterF3.dimensionPath(mc);
        double x = mc.field_1724.method_23317(), z = mc.field_1724.method_23321();
        int y = (int) Math.floor(mc.field_1724.method_23318());
        // Scaled x and z are floored toward negative infinity. For example, Nether x 12.5 gives
        // 100, and Overworld x -30 gives floor(-3.75) = -4.
        if ("the_nether".equals(dim))
            return List.of("Oberwelt: " + (int) Math.floor(x * 8) + " " + y + " " + (int) Math.floor(z * 8));
        if ("overworld".equals(dim))
            return List.of("Nether: " + (int) Math.floor(x / 8) + " " + y + " " + (int) Math.floor(z / 8));
        // Any other dimension ends up here, including a null path, since equals is called on the
        // constant.
        return List.of("Portal-Rechner: nur Oberwelt/Nether");
    }
}
