/*
 * Exercises InventoryToolsScreen's four tabs inside a world. It covers profiles that record slot
 * contents and sort items back, clipboard export and import, fetch lists parsed from typed text,
 * the chest finder with AutoFetch walking to a chest, the server permission prompt and an
 * armour-slot swap. All tests share one client and game dir. Each test starts in a world with an
 * emptied inventory and reaches a tab through home key 7 and open's computed tab position. A frame
 * is drawn after each click so the tab's buttons exist for the next one.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.inventory.AutoFetch;
import de.soltazo.vexoclient.inventory.FetchLists;
import de.soltazo.vexoclient.inventory.InvProfiles;
import de.soltazo.vexoclient.module.Mixed;
import de.soltazo.vexoclient.printer.PrinterPermission;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The inventory tools (home tile 7) at 427x240 GUI pixels: tabs at y 55 from x 96, the tab's
 * content from y 77, its right edge at x 401.
 */
class InventoryToolsTest {

    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
    }

    @BeforeEach
    void inWorld() {
        // Joins a world when there is none or mc.method_1558() is non-null, then empties every
        // slot so items left by an earlier test never count.
        if (mc.field_1687 == null || mc.method_1558() != null) mc.standinJoinWorld(null);
        for (int i = 0; i < inv().method_5439(); i++) inv().method_5447(i, class_1799.field_8037);
    }

    private static class_1661 inv() {
        return mc.field_1724.method_31548();
    }

    /**
     * Recomputes the tab strip to find where tab number `tab` starts: each label takes its width +
     * 2, and the room left of 317 - 12 is split over four tabs and clamped to 4..14 px. For
     * example, labels summing to 257 give text 265 and pad (305 - 265) / 4 = 10, so tab 1 starts
     * at 96 + w0 + 12.
     */
    private static void open(int tab) {
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_7);
        assertInstanceOf(InventoryToolsScreen.class, mc.field_1755);
        String[] tabs = {"KISTEN-FINDER", "PROFILE", "ELYTRA", "SAMMELLISTEN"};
        int text = 0;
        for (String t : tabs) text += VexoUI.tw(mc.field_1772, t) + 2;
        int pad = Math.max(4, Math.min(14, (317 - 12 - text) / tabs.length));
        int x = 96;
        for (int i = 0; i < tab; i++) x += VexoUI.tw(mc.field_1772, tabs[i]) + pad + 2;
        TestGame.click(mc, x + 3, 55 + 8);
        mc.standinFrame(0f);
    }

    /** Clicks, then draws a frame, as the tab's buttons are laid out while drawing. */
    private static void click(double x, double y) {
        TestGame.click(mc, x, y);
        mc.standinFrame(0f);
    }

    @Test
    void profileCapturesTheInventoryAndPutsItemsBackInPlace() throws Exception {
        open(1);
        // Clicks go through click, which draws a frame afterwards, so the new profile's buttons
        // are laid out.
        int n = InvProfiles.all().size();
        click(100, 77 + 8);
        assertEquals(n + 1, InvProfiles.all().size());
        // Slots 0 and 9 get different items; the capture at (210, 213) records them in the current
        // profile's rules, with slot 0 as the diamond sword id.
        inv().method_5447(0, new class_1799(class_1802.field_8802));
        inv().method_5447(9, new class_1799(class_1802.field_20391, 32));
        click(210, 205 + 8);
        InvProfiles.Profile p = InvProfiles.current();
        assertEquals("item:minecraft:diamond_sword", p.rules[0]);
        assertTrue(Files.readString(game.resolve("config/vexoclient_inventory_profiles.json")).contains("diamond_sword"));

        // The two items are swapped, then the third button of the row (67 px apart from x 202)
        // applies the profile and must move each item back to its recorded slot.
        inv().method_5447(0, new class_1799(class_1802.field_20391, 32));
        inv().method_5447(9, new class_1799(class_1802.field_8802));
        click(202 + 2 * 67 + 10, 205 + 8);
        assertTrue(inv().method_5438(0).method_31574(class_1802.field_8802), "Anwenden sorted the sword back");
        assertTrue(inv().method_5438(9).method_31574(class_1802.field_20391));
    }

    @Test
    void profileExportsAndImportsThroughTheClipboardAndRefusesOtherText() {
        open(1);
        click(100, 77 + 8);
        // Selects the new profile and copies its export code; the clipboard is read back through
        // mc.field_1774.method_1460.
        click(210, 107 + 5);
        click(210, 225 + 6);
        String code = mc.field_1774.method_1460();
        assertTrue(code.contains("vexo_profile"));
        int n = InvProfiles.all().size();
        click(100, 165 + 6);
        assertEquals(n + 1, InvProfiles.all().size());

        // JSON without the profile marker is refused: no profile is added, and the screen's status
        // field names the reason.
        mc.field_1774.method_1455("{\"irgendwas\": 1}");
        click(100, 165 + 6);
        assertEquals(n + 1, InvProfiles.all().size());
        assertEquals("Kein VexoClient-Profil", TestGame.get(mc.field_1755, "status"));
    }

    @Test
    void fetchListParsesTypedLinesTicksAndRemovesRows() throws Exception {
        open(3);
        click(100, 77 + 8);
        FetchLists.FList list = FetchLists.current();
        TestGame.click(mc, 210, 97 + 8);
        // Three comma-separated entries: "2 stacks cobblestone" becomes need 2 × 64 = 128, "eisen
        // 25" resolves to class_1802.field_8620, and the unknown "quatschding" is left out and
        // named in the status.
        TestGame.type(mc, "2 stacks cobblestone, eisen 25, quatschding");
        click(350, 97 + 8);
        assertEquals(2, list.rows.size());
        assertEquals(128, list.rows.get(0).need);
        assertEquals(class_1802.field_8620, list.rows.get(1).item);
        assertTrue(((String) TestGame.get(mc.field_1755, "status")).contains("quatschding"), "the unknown line is named");
        assertTrue(Files.readString(game.resolve("config/vexoclient_fetchlists.json")).contains("cobblestone"));

        // Row 0's tick box at x 210 and its remove button at x 390, on the same row.
        click(205 + 5, 139 + 2 + 5);
        assertTrue(list.rows.get(0).ticked);
        click(385 + 5, 139 + 1 + 5);
        assertEquals(1, list.rows.size());
    }

    /** Five diamonds put into a chest two blocks off, then the player walks off (the finder knows the chest). */
    private static class_2338 diamondsInAChest() {
        // The chest goes one block step of 2 along +x from the player's block. The diamonds given
        // by command are shift-clicked into it, and the screen is closed after a tick. The player
        // is then moved to x -5.5 with method_5808, so a fetch has to walk back.
        class_2338 pos = mc.field_1724.method_24515().method_10069(2, 0, 0);
        TestGame.place(mc, "chest", pos);
        TestGame.command(mc, "give @s diamond 5");
        TestGame.useOn(mc, pos);
        TestGame.shiftClick(mc, class_1802.field_8477); // the diamonds go into the chest
        mc.standinTick();
        mc.field_1755.method_25419();
        mc.field_1724.method_5808(-5.5, mc.field_1724.method_23318(), 0.5, 0, 0);
        return pos;
    }

    @Test
    void finderFindsAnOpenedChestAndItsFetchButtonFetchesFromIt() {
        class_2338 pos = diamondsInAChest();

        open(0);
        // The finder's search takes the typed text, and a frame lays out the results before the
        // first result's fetch button is clicked.
        TestGame.type(mc, "diamond");
        mc.standinFrame(0f);
        click(355 + 10, 124 + 2 + 5);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755, "the tools close for the walk");
        assertTrue(AutoFetch.running());
        // Home is closed too; the loop ticks until AutoFetch stops or 400 ticks pass, with
        // AutoFetch.status() as the failure message.
        mc.field_1755.method_25419(); // the player closes the menu too
        for (int i = 0; i < 400 && AutoFetch.running(); i++) mc.standinTick();
        assertEquals(5, inv().method_18861(class_1802.field_8477), AutoFetch.status());
        // method_5442 on the chest's block entity must be true, showing that the chest was
        // emptied.
        assertTrue(((class_1263) mc.field_1687.method_8321(pos)).method_5442(), "walked back and took them out of the chest");
    }

    @Test
    void aFetchStartedFromTheInventorysKistenButtonRuns() {
        diamondsInAChest();
        mc.method_1507(new Mixed.Inventory(mc.field_1724));
        // Opens the tools from the inventory screen's "Kisten" button instead of from home, so
        // closing must return to Mixed.Inventory.
        TestGame.click(mc.field_1755, "Kisten");
        TestGame.type(mc, "diamond");
        mc.standinFrame(0f);
        click(355 + 10, 124 + 2 + 5);
        assertInstanceOf(Mixed.Inventory.class, mc.field_1755, "the tools close back to the inventory");
        for (int i = 0; i < 400 && AutoFetch.running(); i++) mc.standinTick();
        assertEquals(5, inv().method_18861(class_1802.field_8477), AutoFetch.status());
    }

    @Test
    void onAServerTheFinderAsksOnceToAllowTheAutoFinder() throws Exception {
        // After joining a server entry, PrinterPermission.allowed stays false until the finder's
        // prompt is answered.
        mc.standinJoinWorld(new class_642("Test", "mc.example.net", class_642.class_8678.field_45611));
        assertFalse(PrinterPermission.allowed(mc));
        open(0);
        // The prompt's button sits 196 px left of the content's right edge at x 401; one click
        // grants permission and saves the host to the printer config.
        click(401 - 196 + 10, 77 + 8);
        assertTrue(PrinterPermission.allowed(mc));
        assertTrue(Files.readString(game.resolve("config/vexoclient_printer.json")).contains("mc.example.net"));
    }

    @Test
    void elytraTabSwapsTheChestplateForTheElytra() {
        // Slot 38 holds field_8058 and slot 12 holds field_8833; one click on the tab's button
        // must exchange them, with the screen status as the failure message.
        inv().method_5447(38, new class_1799(class_1802.field_8058));
        inv().method_5447(12, new class_1799(class_1802.field_8833));
        open(2);
        click(96 + 20, 77 + 4 + 16 + 10);
        assertTrue(inv().method_5438(38).method_31574(class_1802.field_8833), (String) TestGame.get(mc.field_1755, "status"));
        assertTrue(inv().method_5438(12).method_31574(class_1802.field_8058));
    }
}
