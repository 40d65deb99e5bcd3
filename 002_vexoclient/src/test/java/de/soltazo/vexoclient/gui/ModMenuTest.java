/*
 * Drives MenuScreen, the module list, through search, row clicks, the star, the gear, filter
 * chips, sorting, the card view, product locks, module profiles and key binding. Most checks read
 * the private filtered list and the selected field by reflection rather than the drawn pixels.
 * Modules and GlobalConfig are static and one client serves every test, so the view, the sort,
 * Keystrokes' switch and star, and the account are reset around each test.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Category;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_342;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The mod menu at 427x240 GUI pixels, where the stored "list + settings" view falls back to the
 * plain list: one 295 px column of 36 px rows from (98, 85), 43 px apart.
 */
class ModMenuTest {

    @TempDir
    static Path game;
    static class_310 mc;
    MenuScreen menu;
    final Module keys = ModuleManager.KEYSTROKES;

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
    }

    /**
     * Resets the static state that tests change: stored view 2 (which falls back to the plain list
     * at this size), the active-first sort, and Keystrokes' switch and star. The menu is opened
     * with home key M and drawn once.
     */
    @BeforeEach
    void openFromHome() {
        GlobalConfig.menuView = 2;
        GlobalConfig.sortActiveFirst = false;
        keys.enabled = false;
        keys.favorite = false;
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_M);
        menu = (MenuScreen) mc.field_1755;
        mc.standinFrame(0f);
    }

    /**
     * Clears the account so the locks set in the product test don't hide or refuse modules in
     * later tests.
     */
    @AfterEach
    void offline() {
        VexoApi.account = null;
    }

    @SuppressWarnings("unchecked")
    private List<Module> shown() {
        return (List<Module>) TestGame.call(menu, "filtered");
    }

    private void search(String text) {
        TestGame.click(mc, 340, 35);
        TestGame.type(mc, text);
    }

    /**
     * Vertical centre of row i is 85 + 43 i + 18, so row 0 is at y 103 and row 1 at y 146.
     */
    private static double rowY(int i) {
        return 85 + i * 43 + 18;
    }

    /** Clicks filter chip i, first turning the wheel over the strip until the chip is in view. */
    private void chip(int i) {
        int[] x = (int[]) TestGame.get(menu, "chipX");
        TestGame.move(mc, 150, 59 + 9);
        while (x[i] + 20 - (int) TestGame.get(menu, "chipScroll") > 397) {
            mc.standinScroll(0, -1);
            mc.standinFrame(0f);
        }
        TestGame.click(mc, x[i] + 5 - (int) TestGame.get(menu, "chipScroll"), 59 + 9);
    }

    @Test
    void searchThenClickOnTheRowSwitchesTheModule() {
        search("keystrok");
        assertEquals(List.of(keys), shown());
        // The first click switches Keystrokes on and the second switches it off, with nothing
        // needed in between.
        TestGame.click(mc, 130, rowY(0));
        assertTrue(keys.enabled);
        TestGame.click(mc, 130, rowY(0));
        assertFalse(keys.enabled);
    }

    @Test
    void clickOnAnActionModuleRunsIt() {
        // The search matches display text while the module's id is itemscaleeditor, so the click
        // goes to wherever that module ends up in the filtered list.
        search("item-größe: editor");
        Module editor = TestGame.module("itemscaleeditor");
        TestGame.click(mc, 130, rowY(shown().indexOf(editor)));
        assertInstanceOf(ItemScaleScreen.class, mc.field_1755);
    }

    @Test
    void searchAlsoFindsSettingLabelsAndHubMembers() {
        search("panel-taste");
        assertTrue(shown().contains(ModuleManager.AUTO_CLICKER), "a setting label matches");
        assertFalse(shown().contains(ModuleManager.PVP_TARGET));
        // Escape and a fresh open clear the search before the plain list is checked.
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        openFromHome();
        assertFalse(shown().contains(ModuleManager.PVP_TARGET), "PvP members sit behind their hub");
        search("gegner-hud");
        assertEquals(List.of(ModuleManager.PVP_TARGET), shown(), "but a search finds them");
    }

    @Test
    void starMarksAFavouriteAndTheChipsFilter() {
        search("keystrok");
        // The star sits 74 px left of the row's right end (98 + 295), so x 327 hits it.
        TestGame.click(mc, 98 + 295 - 74 + 8, rowY(0));
        assertTrue(keys.favorite);
        assertFalse(keys.enabled, "the star does not switch the module");
        // Moves the cursor to the end and deletes 8 characters, which clears "keystrok".
        TestGame.click(mc, 340, 35);
        TestGame.key(mc, GLFW.GLFW_KEY_END);
        for (int i = 0; i < 8; i++) TestGame.key(mc, GLFW.GLFW_KEY_BACKSPACE);

        // Chip 1 shows favourites, chip 2 switched-on modules, and chips from 3 one category each
        // in Category order. The HUD chip lists Keystrokes although it is off, so a chip replaces
        // the previous filter rather than adding to it.
        chip(1);
        assertTrue(shown().contains(keys));
        assertTrue(shown().stream().allMatch(m -> m.favorite));
        chip(2);
        assertFalse(shown().contains(keys));
        assertTrue(shown().stream().allMatch(m -> m.enabled));
        chip(3 + Category.HUD.ordinal());
        assertTrue(shown().contains(keys));
        assertTrue(shown().stream().allMatch(m -> m.category == Category.HUD));
    }

    @Test
    void activeFirstSortPutsSwitchedOnModulesAtTheTop() {
        // The sort toggle at (272, 35); afterwards every switched-on module must come before the
        // first one that is off.
        TestGame.click(mc, 261 + 11, 24 + 11);
        assertTrue(GlobalConfig.sortActiveFirst);
        List<Module> list = shown();
        int firstOff = 0;
        while (list.get(firstOff).enabled) firstOff++;
        assertTrue(list.subList(firstOff, list.size()).stream().noneMatch(m -> m.enabled));
    }

    @Test
    void rightClickOrGearOpensTheSettingsWhoseSwitchAndEscapeWork() {
        search("keystrok");
        TestGame.click(mc, 130, rowY(0), 1);
        assertSame(keys, TestGame.get(menu, "selected"));
        // The AN/AUS switch in the settings head changes keys.enabled without a click on the list
        // row.
        TestGame.click(mc, 245 + 20, 24 + 10);
        assertTrue(keys.enabled, "the AN/AUS switch in the settings head");
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(TestGame.get(menu, "selected"), "Esc goes back to the list first");
        assertSame(menu, mc.field_1755);
        // The gear, 58 px left of the row's right end, opens the settings just as the right click
        // did.
        TestGame.click(mc, 98 + 295 - 58 + 10, rowY(0));
        assertSame(keys, TestGame.get(menu, "selected"), "the gear");
        // Two Escapes: the first closes the settings, the second leaves the menu for home.
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755);
    }

    @Test
    void viewButtonSwitchesToCardsWhereTheGearOpensSettings() {
        // The view button at (296, 35) moves from view 2 to view 0, the cards, and clears
        // listView.
        TestGame.click(mc, 285 + 11, 24 + 11);
        assertEquals(0, GlobalConfig.menuView);
        assertFalse(GlobalConfig.listView);
        search("keystrok");
        // Cards: two columns of 144x86 px; the gear sits in the card's bottom right corner.
        TestGame.click(mc, 98 + 144 - 15, 85 + 86 - 15);
        assertSame(keys, TestGame.get(menu, "selected"));
        assertFalse(keys.enabled);
    }

    @Test
    void productLocksHideOrRefuseModules() {
        VexoApi.Account a = new VexoApi.Account();
        // Keystrokes is active but locked as "plus", and CPS is inactive; the account must be set
        // before the menu opens, hence the second openFromHome.
        a.products = Map.of(
                "vexo:keystrokes", rule("keystrokes", "active", "plus"),
                "vexo:cps", rule("cps", "inactive", "inactive"));
        VexoApi.account = a;
        openFromHome();
        assertFalse(shown().contains(ModuleManager.CPS), "an inactive product is hidden");
        search("keystrok");
        TestGame.click(mc, 130, rowY(0));
        // The refused switch leaves Keystrokes off and shows a toast whose title names the module.
        assertFalse(keys.enabled, "a Vexo+ module cannot be switched on");
        assertEquals("Keystrokes gesperrt", TestGame.toastTitles().getLast());
    }

    /**
     * Builds a Products.Rule with the id as the first two arguments, "vexo:" + id as the third,
     * "plus" as the fourth, and the given status and lock; the other arguments are fixed.
     */
    private static Products.Rule rule(String id, String status, String lock) {
        return new Products.Rule(id, id, "vexo:" + id, "plus", status, false, lock, "", List.of(), Map.of(), Map.of());
    }

    @Test
    void profileSavesAndRestoresModulesAndSettings() throws Exception {
        keys.enabled = true;
        keys.scale = 1.5f;
        // The first click opens the profile panel that profilesOpen tracks; the second stores a
        // profile, after which vexoclient.json holds the name "PvP".
        TestGame.click(mc, 237 + 11, 24 + 11);
        TestGame.click(mc, 302 + 10, 79 + 10);
        assertTrue(Files.readString(game.resolve("config/vexoclient.json")).contains("\"PvP\""));
        keys.enabled = false;
        keys.scale = 1f;
        // Loading the stored profile must restore both the switch and the scale that were changed
        // after saving.
        TestGame.click(mc, 248 + 10, 79 + 10);
        assertTrue(keys.enabled);
        assertEquals(1.5f, keys.scale);
        TestGame.click(mc, 200, 220);
        assertFalse((Boolean) TestGame.get(menu, "profilesOpen"), "a click outside closes the panel");
    }

    @Test
    void aKeyBindingWaitingForItsKeyLeavesTheSearchAlone() {
        mc.standinResize(1600, 900); // room for the settings pane beside the list
        try {
            // At 1600x900 the search field is at (401, 35); searching leaves Chat-Makros, whose
            // settings open beside the list, and "Nicht belegt" starts the key binding.
            TestGame.click(mc, 401, 35);
            TestGame.type(mc, "chat-makros");
            TestGame.clickText(mc, "Chat-Makros");
            TestGame.clickText(mc, "Nicht belegt");
            // The binding takes P as a key press, and the typed "p" must not reach the search
            // field.
            TestGame.key(mc, GLFW.GLFW_KEY_P); // the key the binding polls on the next tick
            TestGame.type(mc, "p");
            assertEquals("chat-makros", ((class_342) TestGame.get(menu, "search")).method_1882());
            assertEquals(List.of(ModuleManager.MACROS), shown());
        } finally {
            mc.standinResize(854, 480);
        }
    }

    @Test
    void searchFieldKeepsItsTextWhenTheWindowIsResized() {
        search("keystrok");
        // After a resize, both the search field's text and the filtered list must still reflect
        // "keystrok".
        mc.standinResize(900, 500);
        try {
            class_342 field = (class_342) TestGame.get(menu, "search");
            assertEquals("keystrok", field.method_1882());
            assertEquals(List.of(keys), shown());
        } finally {
            mc.standinResize(854, 480);
        }
    }
}
