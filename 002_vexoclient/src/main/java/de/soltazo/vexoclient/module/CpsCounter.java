/*
 * Shows click rates from ClickTracker on a single line. lines polls the tracker before reading it,
 * and drawContent polls again before the inherited drawing.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Zeigt die Klicks pro Sekunde als einzeilige Anzeige. */
public final class CpsCounter extends LinesModule {

    /**
     * Index into the choice list: 0 shows left and right, 1 shows left only.
     */
    int mode;
    boolean label = true;

    CpsCounter() {
        super("cps", "CPS-Anzeige", 6, 112);
        addSetting(Setting.choice("mode", "Anzeige", new String[]{"Links | Rechts", "Nur links"},
                () -> mode, v -> mode = v));
        addSetting(Setting.toggle("label", "\"CPS\" dahinter", () -> label, v -> label = v));
    }

    @Override
    protected List<String> lines(class_310 mc) {
        ClickTracker.poll(mc);
        String s = mode == 1 ? String.valueOf(ClickTracker.left())
                : ClickTracker.left() + " | " + ClickTracker.right();
        return List.of(label ? s + " CPS" : s);
    }

    @Override
    protected void drawContent(class_332 g, class_310 mc) {
        ClickTracker.poll(mc);
        super.drawContent(g, mc);
    }
}
