/*
 * Feeds MaterialMath.build {total, remaining} pairs with stock and display names. It then checks
 * the shortage, state, complete count, filtered and sorted view, and stack text of the rows.
 */
package de.soltazo.vexoclient.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MaterialMathTest {

    @Test
    void materialRowsCountShortageAndFilterByState() {
        Map<String, long[]> needed = new LinkedHashMap<>();
        needed.put("stone", new long[] {130, 130});
        needed.put("glass", new long[] {10, 4});
        needed.put("air", new long[] {0, 0});
        // Stone: 130 remaining against 64 in stock leaves a shortage of 66, so PARTIAL. Glass: 4
        // remaining against 9 in stock makes it COMPLETE. Air needs nothing and is dropped.
        var rows = MaterialMath.build(needed, Map.of("stone", 64L, "glass", 9L), Map.of("stone", "Stein", "glass", "Glas"));

        assertEquals(2, rows.size(), "a row without need is dropped");
        assertEquals(66, rows.get(0).shortage());
        assertEquals(MaterialMath.State.PARTIAL, rows.get(0).state());
        assertEquals(MaterialMath.State.COMPLETE, rows.get(1).state(), "stock above the rest covers it");
        assertEquals(1, MaterialMath.completeCount(rows));
        // Only stone is partial, and the search text still matches it.
        assertEquals(List.of(rows.get(0)), MaterialMath.view(rows, MaterialMath.FILTER_PARTIAL, "ste", MaterialMath.SORT_SHORTAGE));
        // 130 = 2 × 64 + 2.
        assertEquals("130 (2x64 + 2)", MaterialMath.stacks(130, 64));
    }
}
