/*
 * When ConfirmLeave is on, each disconnect or return-to-menu button of the given screen, found by
 * translation key, gets its field_22764 cleared and a look-alike guard added at the same spot. The
 * first press on a guard clears its own field_22764 and field_22763 and sets the original's again
 * with a red retry label, so the next click reaches the original.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.ConfirmLeave;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * "Sicher verlassen": Disconnect / Zurück ins Menü verlangt einen zweiten
 * Klick. Greift sich die Buttons des Spielmenüs über die Fabric-API.
 */
public final class LeaveGuard {
    private LeaveGuard() {}

    public static void install(class_437 screen) {
        if (!ConfirmLeave.on()) return;
        try {
            List<class_339> widgets = Screens.getButtons(screen);
            // Iterates over a copy because guards are added to the same list inside the loop.
            for (class_339 w : new ArrayList<>(widgets)) {
                if (!(w instanceof class_4185) || !w.field_22764) continue;
                // Only text whose content is a class_2588 yields a key; any other gives "" and is
                // skipped.
                String key = w.method_25369().method_10851() instanceof class_2588 t ? t.method_11022() : "";
                if (!key.equals("menu.disconnect") && !key.equals("menu.returnToMenu")) continue;
                class_339 orig = w;
                orig.field_22764 = false;
                // One-element array so the press callback can reach its own button, which does not
                // exist yet while the lambda is built.
                class_4185[] guard = new class_4185[1];
                guard[0] = class_4185.method_46430(orig.method_25369(), b -> {
                    guard[0].field_22764 = false; // zweiter Klick geht durch
                    guard[0].field_22763 = false;
                    orig.field_22764 = true;
                    orig.method_25355(class_2561.method_43470("§cNochmal klicken = verlassen"));
                }).method_46434(orig.method_46426(), orig.method_46427(), orig.method_25368(), orig.method_25364()).method_46431();
                widgets.add(guard[0]);
            }
        } catch (RuntimeException ignored) {
            // fremde Screens -> in Ruhe lassen
        }
    }
}
