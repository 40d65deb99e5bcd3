/*
 * Builds one HUD text line from the player's attack charge, clamped to 0..1. With no player, it
 * shows only the label.
 */
package de.soltazo.vexoclient.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/** Zeigt die Aufladung des Angriffs als Textzeile. */
public final class AttackRing extends LinesModule {

    AttackRing() {
        super("attackring", "Schlag-Anzeige", 6, 345);
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        if (mc.field_1724 == null) {
            out.add("Schlag");
            return out;
        }
        float p = Math.max(0.0F, Math.min(1.0F, mc.field_1724.method_7261(0.0F)));
        if (p >= 0.999F) {
            out.add("Schlag bereit ●");
        } else {
            // The bar has ten cells. For example, p = 0.43 gives 4 filled cells, 6 empty cells and
            // 43%.
            int bars = Math.round(p * 10.0F);
            out.add("Schlag " + Math.round(p * 100.0F) + "% " + "▮".repeat(bars) + "▯".repeat(10 - bars));
        }
        return out;
    }
}
