/*
 * Exercises the mod's shell on one client from TestGame.start. Before each test, any loaded world
 * is left and the title menu is restored. Tests click GUI coordinates at 427x240 (scale 2), then
 * read the open screen, the loaded world and the toast titles to see where each input led. Several
 * tests change static GlobalConfig values or module flags and check config/vexoclient.json on
 * disk. Tests that switch a module or resize the window undo it in finally blocks, so later tests
 * keep the same coordinates.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.settings.Setting;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The mod's shell: its own title menu, the home screen, the pause menu additions, the overlay and the toasts. */
class ShellTest {

    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
    }

    @BeforeEach
    void titleMenu() {
        // Leaves any world, clears the vanilla-menu flag, closes screens and ticks once; the first
        // test asserts that this tick swaps the vanilla title screen for the mod's menu.
        if (mc.field_1687 != null) mc.standinDisconnect();
        VexoMainMenu.showVanilla = false;
        mc.method_1507(null);
        mc.standinTick();
    }

    /** A point inside the main menu's entry i (427x240 GUI pixels at GUI scale 2). */
    private static void clickEntry(int i) {
        // Entries are 23 px apart from y 84, with an extra 8 px gap after entry 1 and another
        // after entry 3; entry 4 is clicked at x 39, y 84 + 92 + 16 + 10 = 202.
        TestGame.click(mc, 19 + 20, 84 + i * 23 + (i >= 2 ? 8 : 0) + (i >= 4 ? 8 : 0) + 10);
    }

    private static String config() throws Exception {
        return Files.readString(game.resolve("config/vexoclient.json"));
    }

    @Test
    void titleMenuEntriesOpenHomeAndOptions() {
        class_437 menu = mc.field_1755;
        assertInstanceOf(VexoMainMenu.class, menu, "the tick swapped the vanilla title screen");
        clickEntry(2);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        // Esc must bring back the very same menu instance, not a new one.
        assertSame(menu, mc.field_1755, "Esc goes back to the menu it came from");
        clickEntry(4);
        assertInstanceOf(ClientSettingsScreen.class, mc.field_1755);
    }

    @Test
    void minecraftMenuEntryKeepsTheVanillaTitleScreenWithItsFriendsButton() {
        // Entry 5 opens the vanilla title screen, and the extra tick checks that the tick's swap
        // does not undo that choice.
        clickEntry(5);
        mc.standinTick();
        assertInstanceOf(class_442.class, mc.field_1755, "not swapped back once the user asked for it");
        // (10, 10) is the spot of the friends button the test name expects on the vanilla title
        // screen.
        TestGame.click(mc, 10, 10);
        assertInstanceOf(FriendsScreen.class, mc.field_1755);
    }

    @Test
    void backgroundSwitchCyclesBothWaysSavesAndHintsWhatIsMissing() throws Exception {
        GlobalConfig.menuBg = 0;
        // The switch is right-aligned: its width is the label width plus 22 and its left edge is
        // 427 - w - 10, so the click lands 4 px inside its corner at y 222; w is measured again
        // whenever the label changes.
        int w = VexoUI.tw(mc.field_1772, "Hintergrund: Landschaft") + 22;
        TestGame.click(mc, 427 - w - 10 + 4, 218 + 4);
        // The background index runs 0..3: a left click steps forward, a right click (button 1)
        // steps back, and stepping back from 0 wraps to 3.
        assertEquals(1, GlobalConfig.menuBg);
        assertEquals("Hintergrund", TestGame.toastTitles().getLast(), "no picture of the world yet");
        w = VexoUI.tw(mc.field_1772, "Hintergrund: Deine Welt") + 22;
        TestGame.click(mc, 427 - w - 10 + 4, 218 + 4, 1);
        assertEquals(0, GlobalConfig.menuBg, "a right click steps back");
        // This click uses a fixed x of 397 rather than one worked out from the label width.
        TestGame.click(mc, 427 - 30, 218 + 4, 1);
        assertEquals(3, GlobalConfig.menuBg, "and wraps around");
        assertEquals("Eigenes Bild", TestGame.toastTitles().getLast(), "no own picture dropped yet");
        // The new index must already be in config/vexoclient.json as "menuBg": 3.
        assertTrue(config().contains("\"menuBg\": 3"));
    }

    @Test
    void droppedPictureBecomesTheBackgroundAndAnUnreadableOneIsRefused() throws Exception {
        GlobalConfig.menuBg = 0;
        VexoMainMenu menu = (VexoMainMenu) mc.field_1755;
        // A text file with a .png name must be refused: the index stays 0 and no custom background
        // file is written.
        Path junk = Files.writeString(game.resolve("kaputt.png"), "kein Bild");
        menu.method_29638(List.of(junk));
        assertEquals(0, GlobalConfig.menuBg);
        assertFalse(Files.exists(MenuBackground.customFile()));

        // An upper-case extension and a 40x20 picture; reading the stored file back and checking
        // its width of 40 shows the picture was kept at its own size, and the index becomes 3.
        Path png = game.resolve("Urlaub.PNG");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        menu.method_29638(List.of(png));
        assertEquals(3, GlobalConfig.menuBg);
        assertEquals(40, ImageIO.read(MenuBackground.customFile().toFile()).getWidth());
    }

    @Test
    void whatsNewSheetShowsOnceAfterAnUpdateButNeverOnTheFirstStart() throws Exception {
        // An empty last-seen version counts as a first start: opening the menu records "1.0.0"
        // without showing the sheet, so entry 2 opens home at once.
        GlobalConfig.lastSeenVersion = "";
        mc.method_1507(new VexoMainMenu());
        assertEquals("1.0.0", GlobalConfig.lastSeenVersion, "first start: marked seen silently");
        clickEntry(2);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755);

        // An older seen version brings the sheet: the first click only closes it and saves
        // "1.0.0", the second reaches home, and a later menu shows no sheet.
        GlobalConfig.lastSeenVersion = "0.9.0";
        mc.method_1507(new VexoMainMenu());
        clickEntry(2);
        assertInstanceOf(VexoMainMenu.class, mc.field_1755, "the first click only closes the sheet");
        assertTrue(config().contains("\"lastSeenVersion\": \"1.0.0\""));
        clickEntry(2);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755);
        mc.method_1507(new VexoMainMenu());
        clickEntry(2);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755, "no sheet for a version already seen");
    }

    @Test
    void whatsNewCardOnWideWindowsOpensTheFullNotes() {
        // 1100 px at scale 2 gives 550 GUI px, wide enough for the what's-new card; the finally
        // restores 854x480 so later tests keep their 427x240 coordinates.
        mc.standinResize(1100, 480);
        try {
            mc.standinFrame(0f);
            // The card is hit 20 px inside its corner at x 550 - 170 - 14, y 14; the notes sheet
            // it opens then takes the entry click.
            TestGame.click(mc, 550 - 170 - 14 + 20, 14 + 20);
            clickEntry(2);
            assertInstanceOf(VexoMainMenu.class, mc.field_1755, "the notes sheet took the click");
        } finally {
            mc.standinResize(854, 480);
        }
    }

    @Test
    void rightShiftOpensHomeWhoseTilesAndKeysOpenTheSections() {
        mc.standinJoinWorld(null);
        TestGame.key(mc, GLFW.GLFW_KEY_RIGHT_SHIFT);
        mc.standinTick();
        class_437 home = mc.field_1755;
        assertInstanceOf(VexoHomeScreen.class, home);

        // Number and letter keys open home's sections, and Esc from a section returns to the same
        // home instance, as checked after key 5.
        TestGame.key(mc, GLFW.GLFW_KEY_5);
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertSame(home, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_7);
        assertInstanceOf(InventoryToolsScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        TestGame.key(mc, GLFW.GLFW_KEY_M);
        assertInstanceOf(MenuScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        TestGame.key(mc, GLFW.GLFW_KEY_O);
        assertInstanceOf(ClientSettingsScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);

        // Tiles are 85 px apart from x 45 and rows 56 px apart from y 67; the eighth tile, column
        // 3 of row 1, is hit at (310, 133).
        TestGame.click(mc, 45 + 3 * 85 + 10, 67 + 56 + 10);
        assertInstanceOf(SchematicScreen.class, mc.field_1755, "eighth tile");
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        TestGame.click(mc, 295 + 20, 29 + 10);
        assertInstanceOf(MenuScreen.class, mc.field_1755, "Mod-Menü pill");
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        // The first Esc leaves the menu screen for home, and the second closes home; home was
        // opened in a world, so no screen is left.
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.field_1755, "home opened in the world closes back into it");
    }

    @Test
    void frameSidebarAndFooterNavigate() {
        // Sidebar tiles 39 px high from (26, 23), 43 px apart: Zurück, Mods, HUD, Vexo+.
        VexoHomeScreen home = new VexoHomeScreen();
        mc.method_1507(home);
        TestGame.key(mc, GLFW.GLFW_KEY_7);
        // Key 7 opens the inventory tools first; the HUD tile is third in the sidebar at 23 + 2 *
        // 43 = 109 and is clicked 20 px below that.
        TestGame.click(mc, 50, 109 + 20);
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(InventoryToolsScreen.class, mc.field_1755, "the HUD editor returns to where it was opened");
        int w = VexoUI.tw(mc.field_1772, "Offline");
        // The click x follows the width of the label "Offline" at x 397, y 213, so a change to
        // that text or font moves the target.
        TestGame.click(mc, 397 - w / 2, 210 + 3);
        assertInstanceOf(FriendsScreen.class, mc.field_1755, "the footer's friends status");
        // The first sidebar tile, "Zurück", at y 23 returns to the home instance from the start,
        // skipping the inventory tools screen.
        TestGame.click(mc, 50, 23 + 20);
        assertSame(home, mc.field_1755, "Zurück");
    }

    @Test
    void pauseMenuGetsTheLogoButtonThatOpensHome() {
        mc.standinJoinWorld(null);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        class_437 pause = mc.field_1755;
        assertInstanceOf(class_433.class, pause);
        // The logo button is clicked at (97, 102), 24 px left of x 111; Esc from home must bring
        // back the same pause screen.
        TestGame.click(mc, 111 - 24 + 10, 92 + 10);
        assertInstanceOf(VexoHomeScreen.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertSame(pause, mc.field_1755);
    }

    @Test
    void confirmLeaveAsksForASecondClickBeforeLeaving() {
        Module guard = TestGame.module("confirmleave");
        guard.enabled = true;
        try {
            mc.standinJoinWorld(null);
            TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
            // The leave button is hit at (213, 150); with confirmleave on, the first click keeps
            // the world loaded and only the second leaves it. The finally turns the module off
            // again.
            TestGame.click(mc, 213, 92 + 48 + 10);
            assertNotNull(mc.field_1687, "the first click only arms the button");
            TestGame.click(mc, 213, 92 + 48 + 10);
            assertNull(mc.field_1687);
        } finally {
            guard.enabled = false;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    void keyConflictWarnsOncePerNewConflict() {
        // The end of every tick calls KeyConflicts.tick; the module ticks are left out here, as the
        // autoclicker's own key poll needs a real window.
        mc.standinJoinWorld(null);
        Module clicker = ModuleManager.AUTO_CLICKER;
        // Conflicts that already exist are ticked through first, so the toast checked afterwards
        // follows the new F binding.
        for (int i = 0; i < 200; i++) KeyConflicts.tick(mc);
        clicker.enabled = true;
        ((Setting<Integer>) clicker.setting("key")).set(GLFW.GLFW_KEY_F);
        for (int i = 0; i < 200; i++) KeyConflicts.tick(mc);
        assertTrue(TestGame.toastTitles().getLast().startsWith("Tasten-Konflikt"));
        List<String> before = TestGame.toastTitles();
        // Another 200 ticks with unchanged conflicts must leave the toast list exactly as before.
        for (int i = 0; i < 200; i++) KeyConflicts.tick(mc);
        assertEquals(before, TestGame.toastTitles(), "the same conflicts warn only once");
        clicker.enabled = false;
    }

    @Test
    void watermarkShowsInTheWorldOnlyWhenSwitchedOnAndNoScreenIsOpen() {
        mc.standinJoinWorld(null);
        GlobalConfig.showIngameOverlay = true;
        assertTrue(dark(mc.standinFrame(0f)));
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        // Esc opens the pause screen and method_1507(null) closes it again, so the second frame
        // differs from the first only by the overlay setting.
        mc.method_1507(null);
        GlobalConfig.showIngameOverlay = false;
        assertFalse(dark(mc.standinFrame(0f)));
    }

    /** The overlay's box at GUI (20, 8), which is sky blue without it. */
    private static boolean dark(BufferedImage frame) {
        // GUI (20, 8) at scale 2 is frame pixel (40, 16); the pixel counts as dark when both red
        // and blue are below 0x40, which sky blue is not.
        int rgb = frame.getRGB(40, 16);
        return ((rgb >> 16) & 0xFF) < 0x40 && (rgb & 0xFF) < 0x40;
    }

    @Test
    void toastsKeepTheNewestFour() {
        // Five pushes keep only the newest four titles, dropping T1.
        for (int i = 1; i <= 5; i++) VexoToasts.push(VexoToasts.Kind.INFO, "T" + i, null);
        assertEquals(List.of("T2", "T3", "T4", "T5"), TestGame.toastTitles());
    }
}
