/*
 * Shows the durability left on the items in both hands as lines of text, giving a percentage and
 * the raw number for each hand that holds a damageable item.
 */
package de.soltazo.vexoclient.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_310;

/** Durability left on the items in both hands. */
public final class HandDurability extends LinesModule {

    HandDurability() {
        super("handdur", "Haltbarkeit (Hand)", 6, 280);
    }

    private static String line(String label, class_1799 s) {
        // Returns null when method_7960 is true, method_7963 is false, or method_7936 is not
        // positive. The last check keeps the division below from dividing by zero.
        if (s.method_7960() || !s.method_7963() || s.method_7936() <= 0) return null;
        int left = s.method_7936() - s.method_7919();
        // Integer division truncates: a maximum of 251 with 51 used leaves 200, and 20000 / 251
        // gives 79 %.
        return label + ": " + left * 100 / s.method_7936() + " % (" + left + ")";
    }

    @Override
    protected List<String> lines(class_310 mc) {
        // With no field_1724, the method returns one fixed line instead of reading the hands.
        if (mc.field_1724 == null) return List.of("Haupthand: 87 % (1358)");
        List<String> l = new ArrayList<>();
        String a = line("Haupthand", mc.field_1724.method_6047());
        String b = line("Zweithand", mc.field_1724.method_6079());
        // Hands that yield null are skipped, so the list may be empty. The main hand always comes
        // before the off hand.
        if (a != null) l.add(a);
        if (b != null) l.add(b);
        return l;
    }
}
