/*
 * Builds the material list for the loaded plan by comparing the BuildVerifier's per-palette need
 * with the stock held in chests and/or the inventory. update gathers stock on every call but only
 * rebuilds the rows when the verifier version, the stock map or the source differs from the last
 * build. A rebuild sums items per palette entry and passes the totals to MaterialMath.build. stock
 * and whereIs are static helpers over the ChestSelection collection, and maxStack caches stack
 * sizes per item.
 */
package de.soltazo.vexoclient.schematic;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/** Baut und pflegt die Materialliste eines Bauplans. Die Berechnung selbst steht in {@link MaterialMath}. */
public final class MaterialList {
    /**
     * Each constant is an index into SOURCE_NAMES, in the same order.
     */
    public static final int SOURCE_BOTH = 0, SOURCE_CHEST = 1, SOURCE_INVENTORY = 2;
    public static final String[] SOURCE_NAMES = {"Kiste + Inventar", "Nur Kiste", "Nur Inventar"};

    private List<MaterialMath.Row<class_1792>> rows = List.of();
    /**
     * Filled lazily by maxStack() and never cleared.
     */
    private final Map<class_1792, Integer> maxStack = new HashMap<>();
    private int builtFor = -1;
    private Map<class_1792, Long> lastStock = Map.of();
    /**
     * lastSource -1 matches none of the three source constants, so the first update always
     * rebuilds.
     */
    private int lastSource = -1;
    private long totalItems, remainingItems;

    public List<MaterialMath.Row<class_1792>> rows() { return rows; }
    public int maxStack(class_1792 item) { return maxStack.computeIfAbsent(item, i -> new class_1799(i).method_7914()); }
    public long totalItems() { return totalItems; }
    public long remainingItems() { return remainingItems; }

    /** Liefert true, wenn sich an der Liste etwas geaendert hat. */
    public boolean update(class_310 mc, BuildVerifier verifier, Collection<ChestSelection> chests, int source) {
        Map<class_1792, Long> stock = stock(mc, chests, source);
        // Stock is recomputed each time because chest or inventory contents can change while the
        // verifier version stays the same; map equality compares every item's count.
        if (verifier.version() == builtFor && stock.equals(lastStock) && source == lastSource) return false;
        builtFor = verifier.version();
        lastStock = stock;
        lastSource = source;

        Placement p = verifier.placement();
        Map<class_1792, long[]> needed = new LinkedHashMap<>();
        Map<class_1792, String> names = new HashMap<>();
        long total = 0, remaining = 0;
        // Bedarf je Palette-Eintrag, umgerechnet in Items.
        for (int pid = 1; pid < p.schematic.palette.length; pid++) {
            int t = verifier.totalOf(pid);
            if (t == 0) continue;
            class_2680 st = p.targetOfPalette(pid);
            class_1792 item = Materials.item(st);
            if (item == class_1802.field_8162) continue; // Zustaende ohne eigenes Item brauchen kein Material
            int per = Materials.count(st);
            // need[0] holds the total and need[1] the remaining amount; the LinkedHashMap keeps
            // palette order, which build keeps until a sort.
            long[] need = needed.computeIfAbsent(item, k -> new long[2]);
            need[0] += (long) t * per;
            need[1] += (long) verifier.remaining(pid) * per;
            total += (long) t * per;
            remaining += (long) verifier.remaining(pid) * per;
            names.computeIfAbsent(item, Materials::name);
        }
        totalItems = total;
        remainingItems = remaining;
        rows = MaterialMath.build(needed, stock, names);
        return true;
    }

    /**
     * Bestand aus den aktivierten Kisten dieser Welt und/oder dem Inventar samt Nebenhand.
     */
    public static Map<class_1792, Long> stock(class_310 mc, Collection<ChestSelection> chests, int source) {
        Map<class_1792, Long> m = new HashMap<>();
        // Chests are skipped for SOURCE_INVENTORY, for a null collection, when disabled, or when
        // in another world; counts from several chests are summed.
        if (source != SOURCE_INVENTORY && chests != null)
            for (ChestSelection chest : chests)
                if (chest.enabled && chest.sameWorld(mc))
                    for (var e : chest.counts().entrySet()) m.merge(e.getKey(), e.getValue(), Long::sum);
        if (source != SOURCE_CHEST && mc.field_1724 != null) {
            class_1661 inv = mc.field_1724.method_31548();
            // Counts slots 0 to 35 and then the off-hand stack, as the method comment states.
            for (int i = 0; i < 36; i++) add(m, inv.method_5438(i));
            add(m, mc.field_1724.method_6079());
        }
        return m;
    }

    /** Die aktivierte Kiste, in der ein Material liegt - die naechste, wenn es in mehreren steht. */
    public static ChestSelection whereIs(class_310 mc, Collection<ChestSelection> chests, class_1792 item) {
        ChestSelection best = null;
        double bestD = Double.MAX_VALUE;
        // Returns null with no chests or no player, and also when no enabled chest in this world
        // holds the item.
        if (chests == null || mc.field_1724 == null) return null;
        for (ChestSelection c : chests) {
            if (!c.enabled || !c.sameWorld(mc) || c.counts().getOrDefault(item, 0L) <= 0) continue;
            double d = c.pos.method_10262(mc.field_1724.method_24515());
            // Strict less-than keeps the first chest in iteration order when distances tie.
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    private static void add(Map<class_1792, Long> m, class_1799 st) {
        // Empty stacks are skipped; a stack's count is widened to long before summing.
        if (!st.method_7960()) m.merge(st.method_7909(), (long) st.method_7947(), Long::sum);
    }
}
