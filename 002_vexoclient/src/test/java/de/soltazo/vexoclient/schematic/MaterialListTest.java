/*
 * Builds a small litematic plan and places parts of it in the world, some right and some wrong. It
 * gives the player one stone, runs BuildVerifier once and then reads MaterialList's rows. Each row
 * carries total items, items still missing and items carried, keyed by item. The check covers that
 * snow layers cost one item per layer, a two-block flower costs one, and a wrong block does not
 * lower the need for that spot.
 */
package de.soltazo.vexoclient.schematic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaterialListTest {

    @Test
    void loadedPlanCountsItemsPerBlockWhatIsBuiltAndWhatIsCarried(@TempDir Path dir) throws IOException {
        // Set before the client is created so this client uses the temporary directory.
        System.setProperty("standin.gameDir", dir.toString());
        class_310 mc = new class_310();
        mc.standinJoinWorld(null);
        class_2680 stone = class_2246.field_10340.method_9564();
        class_2680 snow3 = class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 3);
        class_2680 flower = class_2246.field_10583.method_9564();
        // 4 x 2 x 1: a two-high sunflower (its top costs nothing), three stone, snow of three layers.
        class_2680[] states = {stone, stone, snow3, flower, stone, null, null,
                flower.method_11657(class_2741.field_12533, class_2756.field_12609)};
        Path file = dir.resolve("plan.litematic");
        SchematicIO.saveLitematic(file, "Plan", "", 4, 2, 1, states);

        class_2338 origin = new class_2338(3, -60, 3);
        BuildVerifier verifier = new BuildVerifier(new Placement(SchematicIO.load(file), origin, 0, 0));
        // The stone at the origin is built correctly, so stone has 2 of 3 remaining.
        mc.field_1687.method_8652(origin, stone, 3);
        // This lies at plan index 2, the snow spot; its stone does not count as built stone, and
        // all three snow layers stay needed.
        mc.field_1687.method_8652(origin.method_10069(2, 0, 0), stone, 3); // wrong block where the snow goes
        verifier.tick(mc.field_1687, 100);
        // One stone in the hotbar gives stone an available count of 1.
        mc.field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_20391, 1));

        MaterialList list = new MaterialList();
        // No chests are passed, so available comes from the inventory alone.
        assertTrue(list.update(mc, verifier, List.of(), MaterialList.SOURCE_BOTH));
        Map<class_1792, long[]> counts = new LinkedHashMap<>();
        for (var row : list.rows()) counts.put(row.key, new long[] {row.total, row.remaining, row.available});
        // Stone, snow and flower: the empty cells and the flower's top add no rows.
        assertEquals(3, counts.size());
        assertArrayEquals(new long[] {3, 2, 1}, counts.get(class_1802.field_20391), "stone: total, remaining, carried");
        assertEquals(3, counts.get(class_2246.field_10477.method_8389())[1], "snow of three layers needs three");
        assertEquals(1, counts.get(class_1802.field_17525)[0], "a two-high flower needs one");
        // 3 stone + 3 snow + 1 flower = 7 total; remaining is 2 + 3 + 1 = 6.
        assertEquals(7, list.totalItems());
        assertEquals(6, list.remainingItems());
    }
}
