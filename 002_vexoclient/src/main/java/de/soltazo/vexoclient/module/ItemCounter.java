/*
 * Builds the text lines for a panel that counts chosen inventory items. Each enabled category sums
 * its item kinds with count(), and add() turns that total into a line labelled with the category
 * name. Without a player, only the fixed line "Totems: 2" is returned.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

/** Zaehlt relevante Items im Inventar. */
public final class ItemCounter extends LinesModule {
    private boolean totems = true;
    private boolean arrows = true;
    private boolean pearls = true;
    private boolean apples = true;
    private boolean rockets = false;
    private boolean zero = false;

    ItemCounter() {
        super("itemcounter", "Item-Zähler", 6, 200);
        addSetting(Setting.toggle("totems", "Totems", () -> totems, v -> totems = v));
        addSetting(Setting.toggle("arrows", "Pfeile", () -> arrows, v -> arrows = v));
        addSetting(Setting.toggle("pearls", "Enderperlen", () -> pearls, v -> pearls = v));
        addSetting(Setting.toggle("apples", "Goldäpfel", () -> apples, v -> apples = v));
        addSetting(Setting.toggle("rockets", "Feuerwerk (Elytra)", () -> rockets, v -> rockets = v));
        addSetting(Setting.toggle("zero", "Auch bei 0 anzeigen", () -> zero, v -> zero = v));
    }

    /**
     * Sums the stack sizes of every slot whose stack matches any of the given items. Each slot is
     * tested against each item in turn, so listing one item twice counts its stacks twice.
     */
    static int count(class_1661 inv, class_1792... items) {
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            for (class_1792 it : items)
                if (st.method_31574(it)) n += st.method_7947();
        }
        return n;
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        if (mc.field_1724 == null) {
            out.add("Totems: 2");
            return out;
        }
        class_1661 inv = mc.field_1724.method_31548();
        add(out, totems, "Totems", count(inv, class_1802.field_8288));
        // One line can cover several item kinds whose counts are summed, as here with three kinds
        // and below with two.
        add(out, arrows, "Pfeile", count(inv, class_1802.field_8107, class_1802.field_8236, class_1802.field_8087));
        add(out, pearls, "Enderperlen", count(inv, class_1802.field_8634));
        add(out, apples, "Goldäpfel", count(inv, class_1802.field_8463, class_1802.field_8367));
        add(out, rockets, "Feuerwerk", count(inv, class_1802.field_8639));
        // Reached when every category is off or, with the zero setting off, every count is 0.
        if (out.isEmpty()) out.add("Keine Items");
        return out;
    }

    /**
     * A category is added only when it is switched on and its count is above 0, unless the zero
     * setting also lets counts of 0 through.
     */
    private void add(List<String> out, boolean on, String label, int n) {
        if (on && (n > 0 || zero)) out.add(label + ": " + n);
    }
}
