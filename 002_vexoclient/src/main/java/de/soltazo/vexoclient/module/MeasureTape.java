/*
 * Measures the distance between two targeted blocks and reports it in toasts rather than on the
 * HUD. Each tick polls the configured key, and the field first carries the pending point A from
 * one press to the next. A valid second press computes the distance to A and clears it, so presses
 * alternate between setting A and measuring.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;

/**
 * Messband – zwei Blöcke anpeilen, Abstand berechnen. Der erste Tastendruck
 * setzt A, der zweite setzt B und zeigt den Abstand; danach beginnt die
 * Messung wieder bei A.
 */
public final class MeasureTape extends Module {

    private int key = -1;                       // -1 = keine
    private final KeyPoll poll = new KeyPoll();
    private class_2338 first;                   // gesetztes A

    MeasureTape() {
        super("measure", "Messband", false, 0, 0);
        addSetting(Setting.key("key", "Taste: Punkt setzen", () -> key, v -> key = v));
    }

    /**
     * The module draws nothing and has zero size, so it takes no room on the HUD.
     */
    @Override public boolean hud() { return false; }
    @Override public int baseWidth(class_310 mc) { return 0; }
    @Override public int baseHeight(class_310 mc) { return 0; }
    @Override protected void drawContent(class_332 context, class_310 mc) {}

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        if (!poll.pressed(mc, key)) return;
        // A press while not looking at a block only shows a hint and leaves first untouched, so a
        // pending point A survives the miss.
        if (!(mc.field_1765 instanceof class_3965 hit)
                || hit.method_17783() != class_239.class_240.field_1332) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Messband", "Schau auf einen Block und drück die Taste.");
            return;
        }
        class_2338 p = hit.method_17777();
        if (first == null) {
            first = p;
            VexoToasts.push(VexoToasts.Kind.INFO, "Messband: Punkt A",
                    p.method_10263() + " " + p.method_10264() + " " + p.method_10260() + " – jetzt Punkt B wählen");
        } else {
            // Example: A at 0 64 0 and B at 3 64 4 give dx 3, dy 0, dz 4 and a distance of 5,
            // shown as 5,0 under the German locale.
            int dx = Math.abs(p.method_10263() - first.method_10263());
            int dy = Math.abs(p.method_10264() - first.method_10264());
            int dz = Math.abs(p.method_10260() - first.method_10260());
            // Each factor is cast to double before multiplying, so large coordinate differences
            // cannot overflow int.
            double dist = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
            VexoToasts.push(VexoToasts.Kind.SUCCESS,
                    String.format(Locale.GERMANY, "Abstand: %.1f Blöcke", dist),
                    "X " + (dx + 1) + " · Y " + (dy + 1) + " · Z " + (dz + 1) + " Blöcke (inkl. beider Enden)");
            first = null;
        }
    }
}
