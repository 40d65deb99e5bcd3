/*
 * Checks the inventory module through a single shared client: sorting, moving stacks to and from a
 * chest, slot locks, the search box and the chest finder, refilling after a block is placed or an
 * item thrown, and wheel transfers. Every test first calls mc(), which joins the game once and
 * then resets the player's inventory. Tests then stock slots with put, drive screens, clicks, keys
 * and ticks through TestGame, and read slots back through the "count id" text that at() returns.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.gui.InventoryToolsScreen;
import de.soltazo.vexoclient.inventory.ChestGuide;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The inventory module: sort and move buttons, search into the chest finder, slot locks, refills. */
class InventoryTest {
    /**
     * JUnit fills this static directory once for the whole class, so the config and the world live
     * in one game folder that all tests share.
     */
    @TempDir
    static Path game;
    /**
     * Created lazily by the first mc() call and kept for all later tests, so anything a test
     * leaves behind (options, screen text, world blocks) can reach the next one.
     */
    static class_310 mc;
    static class_1661 inv;

    /**
     * Each call gets a fresh inventory handle and sets all 41 slots (0 to 40) to the field_8037
     * stack, so a test's counts do not depend on the tests before it.
     */
    static class_310 mc() throws IOException {
        if (mc == null) {
            Files.createDirectories(game.resolve("config"));
            // The lock file is written only before the first join, so slots 12 and 5 are locked
            // for every test: the sort test keeps slot 12, and the click test expects hotbar 5,
            // which is screen slot 41, to be locked.
            Files.writeString(game.resolve("config/vexoclient-locks.txt"), "12,5");
            mc = TestGame.joinWithoutKeys(game);
        }
        mc.field_1724.method_7346();
        inv = mc.field_1724.method_31548();
        for (int i = 0; i < 41; i++) inv.method_5447(i, class_1799.field_8037);
        return mc;
    }

    @AfterAll
    static void stop() {
        // Runs after all tests, because the client is shared.
        TestGame.stop(mc);
    }

    static void put(int slot, class_1792 item, int count) {
        inv.method_5447(slot, new class_1799(item, count));
    }

    /**
     * The stack's text is its count, a space and the item id, for example "15 minecraft:dirt"; an
     * emptied slot reads "0 minecraft:air".
     */
    static String at(int slot) {
        return inv.method_5438(slot).toString();
    }

    @Test
    void sortMergesAndOrdersStorageButLeavesLockedSlotsAndTheHotbar() throws IOException {
        class_310 mc = mc();
        put(9, class_1802.field_8831, 5);
        put(10, class_1802.field_8407, 3);
        put(11, class_1802.field_8831, 10);
        put(12, class_1802.field_8687, 1);
        put(13, class_1802.field_8477, 2);
        put(0, class_1802.field_8407, 1);
        mc.method_1507(new Mixed.Inventory(mc.field_1724));
        // Dirt at 9 (5) and 11 (10) merges into 15. The storage slots then read diamond, dirt,
        // paper, the locked emerald stays at 12 and slot 13 ends up empty. The paper in hotbar
        // slot 0 is neither sorted nor merged with the paper in storage.
        TestGame.click(mc.field_1755, "⇄ Sortieren");

        assertEquals("2 minecraft:diamond", at(9));
        assertEquals("15 minecraft:dirt", at(10));
        assertEquals("3 minecraft:paper", at(11));
        assertEquals("1 minecraft:emerald", at(12), "locked slot 12 keeps its place");
        assertEquals("0 minecraft:air", at(13));
        assertEquals("1 minecraft:paper", at(0), "the hotbar stays");
    }

    @Test
    void lockedSlotsCantBeThrownOut() throws IOException {
        class_310 mc = mc();
        // What the slot-click mixin asks before each click of the player's own screen (hotbar 5 is slot 41).
        assertTrue(InventoryModule.blocksClick(mc.field_1724, 41, 0, class_1713.field_7795));
        // Slot 40 is not in the lock file, so the same click is let through.
        assertFalse(InventoryModule.blocksClick(mc.field_1724, 40, 0, class_1713.field_7795));
        assertFalse(InventoryModule.blocksClick(mc.field_1724, 41, 0, class_1713.field_7794), "moving is free unless \"also moving\" is on");
        TestGame.set(TestGame.module(InventoryModule.class), "lockmove", true);
        assertTrue(InventoryModule.blocksClick(mc.field_1724, 41, 0, class_1713.field_7794));
        // Switched back off because the module instance outlives this test.
        TestGame.set(TestGame.module(InventoryModule.class), "lockmove", false);
    }

    @Test
    void matchingGoesIntoTheChestAndAllComesBack() throws IOException {
        class_310 mc = mc();
        class_1277 box = new class_1277(27);
        box.method_5447(0, new class_1799(class_1802.field_8831, 1));
        put(9, class_1802.field_8831, 20);
        put(20, class_1802.field_8831, 7);
        put(10, class_1802.field_8477, 4);
        class_1707 chest = new class_1707(77, inv, box, 3);
        // Made the player's open container so that the screen and the module both work on this
        // chest and not on the player's own inventory.
        mc.field_1724.field_7512 = chest;
        mc.method_1507(new Mixed.Container(chest, inv));

        // Moves only the items the chest already holds: 1 + 20 + 7 = 28 dirt in chest slot 0. The
        // diamonds have no match in the chest.
        TestGame.click(mc.field_1755, "= Passende", 1);
        assertEquals("28 minecraft:dirt", box.method_5438(0).toString());
        assertEquals("4 minecraft:diamond", at(10), "no diamonds in the chest, so they stay");
        TestGame.click(mc.field_1755, "» Alles", 0);
        assertTrue(box.method_5438(0).method_7960());
        assertEquals("28 minecraft:dirt", at(8), "shift-click fills from the hotbar's end");
    }

    @Test
    void theSearchTermGoesToTheChestFinder() throws IOException {
        class_310 mc = mc();
        mc.method_1507(new Mixed.Inventory(mc.field_1724));
        class_437 screen = mc.field_1755;
        // A press 90 pixels below the centre of the screen falls on the search field, so the typed
        // characters go into it.
        screen.method_25402(new class_11909(screen.field_22789 / 2.0, screen.field_22790 / 2.0 + 90, 0), false);
        for (char c : "Dia".toCharArray()) screen.method_25400(c, 0);
        TestGame.click(screen, "Kisten");
        assertInstanceOf(InventoryToolsScreen.class, mc.field_1755);
        assertTrue(String.join("\n", TestGame.drawn(mc, mc.field_1755).texts).contains("Dia"));
    }

    @Test
    void aSearchWithNoHitOnScreenGuidesOnlyToChestsOfThisDimension() throws IOException {
        class_310 mc = mc();
        class_2338 chest = new class_2338(3, -60, 3);
        TestGame.command(mc, "execute in minecraft:the_nether run tp @s 0.5 -60 0.5");
        stash(mc, new class_2338(3, -60, -3), 5);
        TestGame.command(mc, "execute in minecraft:overworld run tp @s 0.5 -60 0.5");
        stash(mc, chest, 2);
        mc.method_1507(new Mixed.Inventory(mc.field_1724));
        class_437 screen = mc.field_1755;
        screen.method_25402(new class_11909(screen.field_22789 / 2.0, screen.field_22790 / 2.0 + 90, 0), false);
        // Selects whatever term an earlier test left in the shared field, so that typing "Dia"
        // replaces it.
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_A);
        for (char c : "Dia".toCharArray()) screen.method_25400(c, 0);
        TestGame.frame(mc);
        // The nether chest has 5 diamonds and the overworld chest 2. Only the overworld chest is a
        // target, and the toast counts ×2, which is not the 7 of both chests together.
        assertEquals(List.of(chest), TestGame.get(null, ChestGuide.class, "TARGETS"));
        assertTrue(TestGame.toasts().contains("Gefunden: Diamond ×2: In einer Kiste - folge dem goldenen Pfeil."), TestGame.toasts().toString());
    }

    /** A chest placed there and opened, with the diamonds shift-clicked in. */
    private static void stash(class_310 mc, class_2338 pos, int diamonds) {
        TestGame.place(mc, "chest", pos);
        TestGame.command(mc, "give @s diamond " + diamonds);
        TestGame.useOn(mc, pos);
        TestGame.shiftClick(mc, class_1802.field_8477);
        mc.standinTick();
        mc.field_1724.method_7346();
    }

    @Test
    void theLastBlockPlacedIsRefilledFromStorage() throws IOException {
        class_310 mc = mc();
        // Hotbar slot 2 is chosen so that the single dirt is placed from the hand, while the 30
        // dirt in storage slot 25 is the refill source.
        inv.method_61496(2);
        put(2, class_1802.field_8831, 1);
        put(25, class_1802.field_8831, 30);
        // A tick before placing lets the module see what is in the hand before it runs out.
        mc.standinTick();
        mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808,
                new class_3965(new class_243(0.5, -60, 3.5), class_2350.field_11036, new class_2338(0, -61, 3), false));
        assertTrue(inv.method_5438(2).method_7960(), "placed");
        // The refill happens on the tick after placing: all 30 dirt moves from 25 into slot 2.
        mc.standinTick();
        assertEquals("30 minecraft:dirt", at(2));
        assertTrue(inv.method_5438(25).method_7960());
    }

    @Test
    void theWheelOverAStackSendsOneItemToTheHotbarAndFetchesItBack() throws IOException {
        class_310 mc = mc();
        put(20, class_1802.field_8831, 5);
        Mixed.Inventory screen = new Mixed.Inventory(mc.field_1724);
        mc.method_1507(screen);
        class_1735 slot = screen.method_17577().field_7761.stream()
                .filter(s -> s.field_7871 == inv && s.method_34266() == 20).findFirst().orElseThrow();
        // The slot position is relative to the screen's left and top edges, and adding 8 in each
        // direction puts the cursor inside the slot.
        TestGame.move(mc, screen.field_2776 + slot.field_7873 + 8, screen.field_2800 + slot.field_7872 + 8);
        // A frame is drawn so that the screen knows which slot is under the cursor before the
        // wheel is used.
        mc.standinFrame(0f);
        // What the mouse handler's wheel hook asks first, before the screen gets the wheel.
        assertTrue(InventoryModule.scrollInventory(1));
        // One step up sends a single item to hotbar slot 0 (5 becomes 4 and 1), and one step down
        // brings it back.
        assertEquals("4 minecraft:dirt", at(20));
        assertEquals("1 minecraft:dirt", at(0));
        assertTrue(InventoryModule.scrollInventory(-1));
        assertEquals("5 minecraft:dirt", at(20));
        assertTrue(inv.method_5438(0).method_7960());
    }

    @Test
    void theLastItemThrownWithQIsReplaced() throws IOException {
        class_310 mc = mc();
        inv.method_61496(4);
        put(4, class_1802.field_8477, 1);
        put(30, class_1802.field_8477, 9);
        mc.standinTick();
        InventoryModule.noteDrop(mc.field_1724); // the drop mixin's call, before the item leaves the hand
        mc.standinKey(GLFW.GLFW_KEY_Q, 0, GLFW.GLFW_PRESS, 0);
        mc.standinTick();
        mc.standinKey(GLFW.GLFW_KEY_Q, 0, GLFW.GLFW_RELEASE, 0);
        // After the throw, the 9 diamonds from storage slot 30 refill selected slot 4.
        assertEquals("9 minecraft:diamond", at(4));
    }
}
