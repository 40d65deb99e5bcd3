/*
 * Tests inventory profiles and the chest index on one shared test game. Profiles are built from
 * the live inventory, applied with select and checked in their saved JSON file, and shared
 * profiles are validated on import. ProfileLogic.plan is checked on plain arrays, and ChestIndex
 * is filled by opening a chest and then searched. Inventory, profiles and world state carry over
 * from one test to the next.
 */
package de.soltazo.vexoclient.inventory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Inventory profiles and the chest finder's index. */
class ProfilesAndChestsTest {
    @TempDir
    static Path game;
    static class_310 mc;

    /**
     * Joins a world in the JUnit temp folder on first use and reuses it for every later test;
     * stop() ends it once after the last test.
     */
    static class_310 mc() {
        if (mc == null) mc = TestGame.joinWithoutKeys(game);
        return mc;
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    @Test
    void aProfilePutsItemsBackInTheirSlotsAndIsSaved() throws IOException {
        class_310 mc = mc();
        class_1661 inv = mc.field_1724.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_8802));
        inv.method_5447(1, new class_1799(class_1802.field_8288));
        InvProfiles.Profile p = InvProfiles.create("PvP");
        InvProfiles.capture(mc, p, true);
        p.rules[2] = "item:minecraft:ender_pearl";
        p.rules[3] = "cat:BLOCKS";
        inv.method_5447(0, class_1799.field_8037);
        inv.method_5447(1, class_1799.field_8037);
        inv.method_5447(20, new class_1799(class_1802.field_8802));
        inv.method_5447(1, new class_1799(class_1802.field_8831, 12));
        inv.method_5447(30, new class_1799(class_1802.field_8288));

        // What the profile list (and the profile key) runs.
        assertEquals("3 verschoben, fehlt für 1 Plätze", InvProfiles.select(mc, InvProfiles.all().indexOf(p)));
        assertTrue(inv.method_5438(0).method_31574(class_1802.field_8802) && inv.method_5438(1).method_31574(class_1802.field_8288));
        assertTrue(inv.method_5438(3).method_31574(class_1802.field_8831), "the dirt is a block");
        // The file already holds the captured item: rules although this test makes no save call of
        // its own.
        assertTrue(Files.readString(VexoPaths.file("vexoclient_inventory_profiles.json")).contains("\"item:minecraft:diamond_sword\""));
    }

    @Test
    void sharedProfilesAreCheckedBeforeTheyAreTaken() {
        assertThrows(IllegalArgumentException.class, () -> InvProfiles.importText("{\"name\":\"x\"}"), "Kein VexoClient-Profil");
        String[] rules = new String[36];
        java.util.Arrays.fill(rules, "");
        rules[5] = "item:Diamant";
        assertEquals("Ungültige Regel: item:Diamant", ProfileLogic.validate("P", rules));
        // The length message comes back even though every entry of the 35-element array is null.
        assertEquals("Ein Profil hat genau 36 Plätze", ProfileLogic.validate("P", new String[35]));
        // create has already registered the name Teilen, so importing its own export has to pick a
        // new name.
        String ok = InvProfiles.export(InvProfiles.create("Teilen"));
        assertEquals("Teilen 2", InvProfiles.importText(ok).name, "a name that exists gets a number");
    }

    @Test
    void theSwapPlanPrefersFreeSourcesAndSkipsLockedSlots() {
        String[] items = new String[36], cats = new String[36], rules = new String[36];
        java.util.Arrays.fill(items, "");
        java.util.Arrays.fill(cats, "");
        java.util.Arrays.fill(rules, "");
        items[5] = items[9] = "minecraft:stone";
        rules[0] = rules[5] = "item:minecraft:stone";
        boolean[] locked = new boolean[36];
        // Slot 5 already holds what its rule asks for, so the plan takes the stone from 9 for slot
        // 0 and leaves 5 alone.
        ProfileLogic.Plan plan = ProfileLogic.plan(items, cats, rules, locked);
        assertArrayEquals(new int[] {9, 0}, plan.swaps().get(0), "slot 5 keeps its own stone");
        locked[9] = true;
        // With 9 locked, the only stone left for slot 0 is the one in 5, which is moved there;
        // slot 5 then has no source and is listed by missing().
        plan = ProfileLogic.plan(items, cats, rules, locked);
        assertArrayEquals(new int[] {5, 0}, plan.swaps().get(0), "locked 9 is no source; the earlier slot goes first");
        assertEquals(List.of(5), plan.missing());
    }

    @Test
    void aChestOnceOpenedIsFoundByItsContent() {
        class_310 mc = mc();
        class_2338 pos = new class_2338(2, -60, 2);
        // Places a container at pos and fills three of its slots: 20 and 3 of one item and 2 of
        // another.
        mc.field_1687.method_8652(pos, class_2246.field_10034.method_9564(), 3);
        class_1263 chest = (class_1263) mc.field_1687.method_8321(pos);
        chest.method_5447(0, new class_1799(class_1802.field_8477, 20));
        chest.method_5447(5, new class_1799(class_1802.field_8477, 3));
        chest.method_5447(6, new class_1799(class_1802.field_8407, 2));
        mc.field_1724.method_5660(false);
        // The chest reaches the index through opening it, so the interaction on its top face, a
        // tick and method_7346 all run before any search.
        mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808,
                new class_3965(new class_243(2.5, -59.2, 2.5), class_2350.field_11036, pos, false));
        mc.standinTick();
        mc.field_1724.method_7346();

        // The stacks of 20 and 3 are summed into one hit of 23 at pos.
        List<ChestIndex.Hit> hits = ChestIndex.search(mc, "DIAM", null, 1);
        assertEquals(1, hits.size());
        assertEquals(pos, hits.get(0).entry().pos);
        assertEquals(23, hits.get(0).count());
        // The last search argument acts as a minimum count, so the item with only 2 in the chest
        // is left out at 3.
        assertTrue(ChestIndex.search(mc, "", null, 3).stream().noneMatch(h -> h.item() == class_1802.field_8407), "fewer than 3 paper");
        // Another server starts from an empty index; the null join afterwards leaves it again for
        // later tests.
        mc.standinJoinWorld(new class_642("S", "other.example", class_642.class_8678.field_45611));
        assertEquals(0, ChestIndex.size(mc), "each world keeps its own chests");
        mc.standinJoinWorld(null);
    }
}
