/*
 * Covers ClientSettingsScreen through its category and row click helpers, checking that each
 * switch changes its GlobalConfig or game option and reaches vexoclient.json or options.txt. It
 * also covers the title screen choice, a dropped shader zip, the support form's remembered draft,
 * and the emote wheel's drag, swap and clear. One client and game dir serve all tests, so the
 * switch tests compare against the value found at the start rather than a fixed default.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Emotes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_429;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Options (home "O"), the support form and the emote hub, the parts of the account section that
 * work without the relay, at 427x240 GUI pixels: the options' categories sit at x 98 from y 63
 * (24 px apart), their rows at x 196 from y 79 (20 px apart).
 */
class OptionsTest {

    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
    }

    @BeforeEach
    void openFromHome() {
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_O);
        assertInstanceOf(ClientSettingsScreen.class, mc.field_1755);
    }

    /**
     * Categories are 24 px apart from y 63, and the click lands 10 px into category i.
     */
    private static void category(int i) {
        TestGame.click(mc, 120, 63 + i * 24 + 10);
    }

    /**
     * Rows are 20 px apart from y 79, and the click lands 9 px into row i.
     */
    private static void row(int i) {
        TestGame.click(mc, 250, 79 + i * 20 + 9);
    }

    private static String config() throws Exception {
        return Files.readString(game.resolve("config/vexoclient.json"));
    }

    @Test
    void displayOverlaySwitchIsSaved() throws Exception {
        // Toggles from the stored value, since the shared config carries over from earlier tests.
        boolean was = GlobalConfig.showIngameOverlay;
        category(1);
        row(0);
        assertEquals(!was, GlobalConfig.showIngameOverlay);
        assertTrue(config().contains("\"showIngameOverlay\": " + !was));
    }

    @Test
    void switchingOffTheOwnMainMenuLeavesTheVanillaTitleScreen() {
        category(2);
        row(2);
        assertFalse(GlobalConfig.vexoMainMenu);
        // With no screen set and one tick run, mc.field_1755 must be class_442 while vexoMainMenu
        // is off, and VexoMainMenu once it is switched back on.
        mc.method_1507(null);
        mc.standinTick();
        assertInstanceOf(class_442.class, mc.field_1755);
        openFromHome();
        // Row 2 is clicked without choosing category 2, so the reopened screen is expected to show
        // that category again.
        row(2);
        mc.method_1507(null);
        mc.standinTick();
        assertInstanceOf(VexoMainMenu.class, mc.field_1755);
    }

    @Test
    void accessibilityHudSizeCyclesAndVanillaSubtitlesAreSet() throws Exception {
        GlobalConfig.hudBoost = 1f;
        category(4);
        row(0);
        assertEquals(1.25f, GlobalConfig.hudBoost);
        row(0);
        row(0);
        assertEquals(1f, GlobalConfig.hudBoost, "100 -> 125 -> 150 -> 100 %");
        // Subtitles live in mc.field_1690, and the toggle must be written to options.txt as
        // showSubtitles.
        boolean subtitles = mc.field_1690.method_42443().method_41753();
        row(2);
        assertEquals(!subtitles, mc.field_1690.method_42443().method_41753());
        assertTrue(Files.readString(game.resolve("options.txt")).contains("showSubtitles:" + !subtitles));
    }

    @Test
    void minecraftCategoryOpensTheGameOptionsAndEscComesBack() {
        category(5);
        var options = mc.field_1755;
        // Clicks 9 px into the row that begins 14 + 22 px below y 79 in the Minecraft category;
        // Escape must bring back the very same options screen object.
        TestGame.click(mc, 250, 79 + 14 + 22 + 9);
        assertInstanceOf(class_429.class, mc.field_1755);
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertSame(options, mc.field_1755);
    }

    @Test
    void droppedShaderZipIsInstalledAndShownInTheShaderCategory() throws Exception {
        // Sonne.zip holds only "pk", and the dropped list also names a notiz.txt that is never
        // created; only the zip is copied to shaderpacks, the static cat reads 3, and a toast
        // titled "Shader" appears.
        Path zip = Files.writeString(game.resolve("Sonne.zip"), "pk");
        mc.field_1755.method_29638(List.of(zip, game.resolve("notiz.txt")));
        assertTrue(Files.exists(game.resolve("shaderpacks/Sonne.zip")));
        assertEquals(3, TestGame.get(null, ClientSettingsScreen.class, "cat"));
        assertEquals("Shader", TestGame.toastTitles().getLast());
    }

    // ---- support form (tabs at y 55, form from y 77: subject field at y 97, log switch at 160, SENDEN at 179)

    @Test
    void supportFormKeepsTheDraftAndSendsNothingWithoutALogin() {
        BugReportScreen form = new BugReportScreen(mc.field_1755);
        mc.method_1507(form);
        // Types a subject, clicks the log switch, then SENDEN with no login; the status stays the
        // empty string.
        TestGame.click(mc, 150, 97 + 9);
        TestGame.type(mc, "Absturz beim Laden");
        TestGame.click(mc, 150, 160 + 8);
        TestGame.click(mc, 96 + 20, 179 + 9);
        assertEquals("", TestGame.get(form, "status"), "nothing sent, no status");
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);

        // A new BugReportScreen must get the draft subject back, along with the static attachLog
        // left false by the one click above, and no reply.
        BugReportScreen again = new BugReportScreen(mc.field_1755);
        mc.method_1507(again);
        assertEquals("Absturz beim Laden", ((class_342) TestGame.get(again, "subject")).method_1882());
        assertFalse((Boolean) TestGame.get(null, BugReportScreen.class, "attachLog"), "the log switch is remembered");
        assertNull(TestGame.get(again, "reply"));
    }

    // ---- emote hub (home tile 4): wheel slots of 24x20 px around (183, 126) at radius 36 (slot 0
    //      on top, clockwise), the emote list from (280, 91) in 22 px rows, 25 px apart

    @Test
    void emoteDraggedOntoTheWheelLandsThereSwapsWithASlotAndRightClickClears() throws Exception {
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_4);
        assertInstanceOf(EmotesScreen.class, mc.field_1755);
        // Edits GlobalConfig.emoteSlots in place, the array the hub writes to, and clears slot 0
        // so the drop has an empty target.
        String[] slots = GlobalConfig.emoteSlots;
        int first = Emotes.all()[0];
        slots[0] = "";

        // Drags list row 0 (y 101) to (183, 90), the top slot, since 126 - 36 = 90; the drop
        // stores the emote's key and saves it to vexoclient.json.
        TestGame.drag(mc, 300, 91 + 10, 183, 90);
        assertEquals(Emotes.key(first), slots[0]);
        assertTrue(config().contains(Emotes.key(first)));
        String right = slots[2];
        // (219, 126) is 36 px right of the centre, 90° clockwise from the top, which is slot 2; a
        // drop from slot to slot swaps the two keys.
        TestGame.drag(mc, 183, 90, 219, 126);
        assertEquals(Emotes.key(first), slots[2], "slot to slot swaps");
        assertEquals(right, slots[0]);
        // A right click (button 1) on slot 2 empties it.
        TestGame.click(mc, 219, 126, 1);
        assertEquals("", slots[2]);
    }
}
