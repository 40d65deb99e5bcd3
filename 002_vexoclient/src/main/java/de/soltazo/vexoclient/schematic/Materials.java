package de.soltazo.vexoclient.schematic;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2758;
import net.minecraft.class_2771;

/** Wandelt den Soll-Zustand eines Blocks in das Item, das man dafuer braucht. */
public final class Materials {
    /** Zahl-Eigenschaften, deren Wert angibt, wie viele Items der Block kostet. */
    private static final class_2758[] COUNTED = {
            class_2741.field_27220, class_2741.field_12543,
            class_2741.field_12509, class_2741.field_42835, class_2741.field_55829
    };

    private Materials() {}

    /**
     * Das Item fuer einen Zustand, oder Luft, wenn keins gebraucht wird.
     * <p>Quellbloecke von Wasser und Lava brauchen einen Eimer, andere Fluessigkeiten nichts;
     * obere Haelften und Bettkoepfe zaehlen nicht, die kommen mit dem anderen Teil.
     */
    public static class_1792 item(class_2680 st) {
        // Null and air need no item.
        if (st == null || st.method_26215()) return class_1802.field_8162;
        if (st.method_26204() instanceof class_2404) {
            // Only the two source blocks checked here turn into a bucket. Every other fluid state
            // gives air.
            if (st.method_26227().method_15771()) {
                if (st.method_27852(class_2246.field_10382)) return class_1802.field_8705;
                if (st.method_27852(class_2246.field_10164)) return class_1802.field_8187;
            }
            return class_1802.field_8162;
        }
        // These two part states cost nothing, because the item comes with the other part.
        if (st.method_28498(class_2741.field_12533)
                && st.method_11654(class_2741.field_12533) == class_2756.field_12609) return class_1802.field_8162;
        if (st.method_26204() instanceof class_2244
                && st.method_11654(class_2244.field_9967) == class_2742.field_12560) return class_1802.field_8162;
        return st.method_26204().method_8389();
    }

    /** Wie viele Items der Zustand kostet (Doppelstufe, Schichten, mehrere Stueck in einem Block). */
    public static int count(class_2680 st) {
        if (st == null) return 0;
        // Checked first, so this state counts 2 before any count property is read.
        if (st.method_28498(class_2741.field_12485)
                && st.method_11654(class_2741.field_12485) == class_2771.field_12682) return 2;
        // For this block, the property value itself is the item count.
        if (st.method_27852(class_2246.field_10477) && st.method_28498(class_2741.field_12536))
            return st.method_11654(class_2741.field_12536);
        // The first property found decides. A block without any of them costs 1.
        for (class_2758 p : COUNTED) if (st.method_28498(p)) return st.method_11654(p);
        return 1;
    }

    public static String name(class_1792 item) {
        return new class_1799(item).method_7964().getString();
    }
}
