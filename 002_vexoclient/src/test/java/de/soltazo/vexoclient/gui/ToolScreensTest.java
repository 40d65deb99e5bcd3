/*
 * Opens the tools that modules and home tiles lead to, on one joined client shared by all tests,
 * with any screen closed before each test. Tests click, drag, scroll and type at the fixed GUI
 * coordinates given in the section comments. They then read module state, private screen fields
 * through TestGame.get, config files, the clipboard and toast titles. Static lists such as
 * Waypoints.LIST and module state outlive each test, so tests clear or reset them.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.AreaBot;
import de.soltazo.vexoclient.module.AutoClicker;
import de.soltazo.vexoclient.module.ItemScale;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.Waypoints;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Tools that modules open, at 427x240 GUI pixels. The screens in the mod's frame have their
 * content from x 90 (width 317) and y 55 to 199.
 */
class ToolScreensTest {

    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    @BeforeEach
    void noScreen() {
        mc.method_1507(null);
    }

    // ---- item size editor: item grid from (18, 78) in 20 px cells, sliders at x 202..405, rows from y 66

    @Test
    void itemScaleEditorGivesAPickedItemItsOwnSizeAndDeleteResetsIt() throws Exception {
        // The second grid cell, at (43, 83), picks an item; its registry id is the key for the
        // per-item values checked below.
        TestGame.module("itemscaleeditor").act(mc);
        ItemScaleScreen screen = assertInstanceOf(ItemScaleScreen.class, mc.field_1755);
        mc.standinFrame(0f);
        TestGame.click(mc, 18 + 20 + 5, 78 + 5);
        class_1792 item = (class_1792) TestGame.get(screen, "selected");
        String id = class_7923.field_41178.method_10221(item).toString();

        // A drag along the first slider row from x 260 to 420, past its right end at 405, sets the
        // size to its top value of 200, which must also be written to config/itemscale.json.
        TestGame.drag(mc, 260, 66 + 12, 420, 66 + 12);
        ItemScale scale = ItemScale.get();
        assertEquals(200f, scale.itemValues(id)[ItemScale.SIZE], "dragged to the right end");
        assertTrue(Files.readString(game.resolve("config/itemscale.json")).contains(id));
        // With the mouse over the second row (y 98), one wheel step up sets X to 1, so the wheel
        // acts on the hovered row.
        TestGame.move(mc, 300, 66 + 22 + 10);
        mc.standinScroll(0, 1);
        assertEquals(1f, scale.itemValues(id)[ItemScale.X], "the wheel steps the row under the mouse");

        // The delete button at (377, 34) drops the item's own values; Esc then closes the editor
        // and must clear the hand preview.
        TestGame.click(mc, 190 + 227 - 40, 14 + 20);
        assertFalse(scale.hasItem(id));
        TestGame.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.field_1755);
        assertNull(ItemScale.preview, "the hand preview ends with the editor");
    }

    // ---- autoclicker panel at the module's spot (6, 90): controls at x 84..150, rows from y 106

    @Test
    void autoclickerPanelSwitchesSetsCpsAndIsDraggedAlongItsTitle() throws Exception {
        AutoClicker clicker = ModuleManager.AUTO_CLICKER;
        // Placing the panel at (6, 90) fixes the targets: the row at y 106 switches running, the
        // row at y 121 switches mining, and x 143 on the row at y 136 raises the cps by one.
        clicker.x = 6;
        clicker.y = 90;
        mc.method_1507(new AutoClickerScreen(clicker));
        TestGame.click(mc, 110, 106 + 5);
        assertTrue(clicker.running());
        int cps = clicker.cps();
        TestGame.click(mc, 143, 136 + 5);
        assertEquals(cps + 1, clicker.cps());
        TestGame.click(mc, 110, 121 + 5);
        assertTrue(clicker.mining());
        TestGame.click(mc, 143, 136 + 5);
        // With mining on, the cps click changes nothing, so the value stays at cps + 1.
        assertEquals(cps + 1, clicker.cps(), "no click rate while mining");

        // Dragging the title from (20, 95) toward (400, 300) is clamped to x 427 - 150 = 277 and y
        // 240 - 119 = 121, and the new x is saved to config at once.
        TestGame.drag(mc, 20, 95, 400, 300);
        assertEquals(427 - 150, clicker.x, "kept on screen");
        assertEquals(240 - 119, clicker.y);
        assertTrue(Files.readString(game.resolve("config/vexoclient.json")).contains("\"x\": 277"));
        // The close x sits 7 px left of the panel's right edge, 277 + 150, on the row at y 126.
        TestGame.click(mc, 277 + 150 - 7, 121 + 5);
        assertNull(mc.field_1755, "the x closes it");
        // The clicker switched on above is stopped here, since module state carries over into
        // later tests.
        clicker.setRunning(mc, false);
    }

    // ---- block picker as the build bot's "+ Block" opens it

    @Test
    void blockPickerFiltersByTypingAndHandsThePickedBlockBack() {
        // The picker gets the screen to return to and a callback that adds the picked block to the
        // wall blocks.
        class_437 back = new AreaBotScreen();
        mc.method_1507(new BlockPickScreen(back, "Block für Wände", b -> AreaBot.addBlock(AreaBot.ROLE_WALL, b)));
        TestGame.type(mc, "stone");
        @SuppressWarnings("unchecked")
        java.util.List<class_2248> shown = (java.util.List<class_2248>) TestGame.get(mc.field_1755, "shown");
        assertFalse(shown.isEmpty());
        // Every shown block must contain "stone" in its registry path or in its lower-cased
        // display name.
        assertTrue(shown.stream().allMatch(b -> class_7923.field_41175.method_10221(b).method_12832().contains("stone")
                || b.method_9518().getString().toLowerCase().contains("stone")));
        // The 264 px picker is centred, so its left edge is (427 - 264) / 2 = 81 and the first
        // cell is hit at (94, 67); picking returns to the back screen and hands the first shown
        // block to the callback.
        TestGame.click(mc, (427 - 264) / 2 + 8 + 5, 62 + 5);
        assertSame(back, mc.field_1755);
        assertTrue(AreaBot.blocks(AreaBot.ROLE_WALL).contains(class_7923.field_41175.method_10221(shown.get(0)).toString()));
    }

    @Test
    void replaceFlowWithoutAPlanStaysAndSaysSo() {
        class_437 back = new AreaBotScreen();
        // With no plan loaded, replaceFlow returns the screen it was given and reports through a
        // "Block ersetzen" toast.
        assertSame(back, BlockPickScreen.replaceFlow(back));
        assertEquals("Block ersetzen", TestGame.toastTitles().getLast());
    }

    // ---- waypoint list: buttons at y 57 (NEU 96, HIER SETZEN 172, EINFÜGEN 274), rows from y 81,
    //      row buttons at x 313 + 22 k

    @Test
    void waypointListSetsHereTogglesRecoloursSharesAndDeletes() throws Exception {
        Waypoints.LIST.clear();
        mc.method_1507(new WaypointScreen(null));
        mc.standinFrame(0f);
        // "HIER SETZEN" at (182, 66) adds one waypoint, which must be saved to
        // config/waypoints.json under its name.
        TestGame.click(mc, 172 + 10, 57 + 9);
        assertEquals(1, Waypoints.LIST.size());
        Waypoints.Wp w = Waypoints.LIST.get(0);
        assertTrue(Files.readString(game.resolve("config/waypoints.json")).contains(w.name));

        // The row buttons sit at 313 + 22k: k = 1 (335) hides the waypoint, k = 2 (357) opens
        // sharing and k = 3 (379) deletes it, while x 99 changes its colour.
        TestGame.click(mc, 335 + 9, 81 + 10);
        assertFalse(w.visible);
        int color = w.color;
        TestGame.click(mc, 99 + 7, 81 + 10);
        assertTrue(color != w.color);
        TestGame.click(mc, 357 + 9, 81 + 10);
        mc.standinFrame(0f);
        // After a frame lays out the share options, "KOPIEREN" at y 135 must put the waypoint's
        // share text on the clipboard.
        TestGame.click(mc, 240, 103 + 3 + 20 + 9);
        assertEquals(Waypoints.shareText(w), mc.field_1774.method_1460(), "KOPIEREN");
        TestGame.click(mc, 379 + 9, 81 + 10);
        assertTrue(Waypoints.LIST.isEmpty());
    }

    @Test
    void waypointListPastesASharedLineAndRefusesOtherText() {
        Waypoints.LIST.clear();
        mc.method_1507(new WaypointScreen(null));
        // Plain text must add nothing; the chat line that follows must give name "Basis", z -20
        // and dimension minecraft:the_nether from "(Nether)".
        mc.field_1774.method_1455("Hallo zusammen");
        TestGame.click(mc, 274 + 10, 57 + 9);
        assertTrue(Waypoints.LIST.isEmpty());
        mc.field_1774.method_1455("<Max> [Wegpunkt] Basis: X 10 Y 64 Z -20 (Nether)");
        TestGame.click(mc, 274 + 10, 57 + 9);
        Waypoints.Wp w = Waypoints.LIST.get(0);
        assertEquals("Basis", w.name);
        assertEquals("minecraft:the_nether", w.dim);
        assertEquals(-20, w.z);
    }

    // ---- waypoint editor: name field at y 81, X/Y/Z at x 100/210/320 y 115, convert at (265, 139)

    @Test
    void newWaypointIsNamedConvertedToTheNetherAndSavedWithEnter() {
        Waypoints.LIST.clear();
        WaypointScreen list = new WaypointScreen(null);
        mc.method_1507(list);
        TestGame.click(mc, 96 + 10, 57 + 9);
        assertInstanceOf(WaypointEditScreen.class, mc.field_1755);
        TestGame.type(mc, "Portal");
        // The X field at x 100, y 115 is focused, and END plus nine backspaces clear its prefilled
        // value before -81 is typed.
        TestGame.click(mc, 104, 119);
        mc.standinKey(GLFW.GLFW_KEY_END, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 9; i++) TestGame.key(mc, GLFW.GLFW_KEY_BACKSPACE);
        TestGame.type(mc, "-81");
        // The convert button at (265, 139) divides by 8 and rounds down: -81 / 8 = -10.125 becomes
        // -11, as the assert expects.
        TestGame.click(mc, 300, 143);
        // Enter saves the waypoint, returns to the list instance and raises a "Wegpunkt gesetzt"
        // toast.
        TestGame.key(mc, GLFW.GLFW_KEY_ENTER);

        assertSame(list, mc.field_1755);
        Waypoints.Wp w = Waypoints.LIST.get(0);
        assertEquals("Portal", w.name);
        assertEquals(-11, w.x, "floor(-81 / 8)");
        assertEquals("minecraft:the_nether", w.dim);
        assertEquals("Wegpunkt gesetzt", TestGame.toastTitles().getLast());
    }

    @Test
    void waypointEditorRefusesMissingOrOutOfWorldCoordinates() {
        Waypoints.LIST.clear();
        // An emptied X must give the whole-number error; typing 40000000 then gives the
        // out-of-world error, and neither attempt adds a waypoint.
        mc.method_1507(WaypointEditScreen.here(null));
        TestGame.click(mc, 104, 119);
        for (int i = 0; i < 9; i++) TestGame.key(mc, GLFW.GLFW_KEY_BACKSPACE);
        TestGame.key(mc, GLFW.GLFW_KEY_ENTER);
        assertEquals("Bitte X, Y und Z als ganze Zahlen eintragen.", TestGame.get(mc.field_1755, "error"));
        TestGame.type(mc, "40000000");
        TestGame.key(mc, GLFW.GLFW_KEY_ENTER);
        assertEquals("Die Koordinaten liegen außerhalb der Welt.", TestGame.get(mc.field_1755, "error"));
        assertTrue(Waypoints.LIST.isEmpty());
    }

    // ---- screenshot gallery (home tile 6): tiles from (96, 75), the full view's buttons at y 179

    @Test
    void galleryShowsScreenshotsPagesWithTheWheelAndDeletesAfterASecondClick() throws Exception {
        // Two 8x8 pictures, bild1 with the later modification time, so the newest-first order puts
        // bild1 at index 0 and bild0 at index 1.
        Path dir = Files.createDirectories(game.resolve("screenshots"));
        for (int i = 0; i < 2; i++) {
            Path p = dir.resolve("bild" + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", p.toFile());
            Files.setLastModifiedTime(p, java.nio.file.attribute.FileTime.fromMillis(1_000_000L * (i + 1)));
        }
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_6);
        GalleryScreen gallery = assertInstanceOf(GalleryScreen.class, mc.field_1755);
        // The first tile opens the full view at index 0; one wheel step down (-1) moves it to
        // index 1, which is bild0.
        TestGame.click(mc, 140, 100);
        assertEquals(0, TestGame.get(gallery, "open"), "newest first");
        mc.standinScroll(0, -1);
        assertEquals(1, TestGame.get(gallery, "open"));

        // The full view's buttons run from x 96, each as wide as its label plus 16 with 6 px gaps;
        // the third one, delete, is hit 5 px in.
        int delete = 96 + VexoUI.tw(mc.field_1772, "\u2039 Zur\u00fcck") + 16 + 6
                + VexoUI.tw(mc.field_1772, "\u00dcbersicht") + 16 + 6 + 5;
        TestGame.click(mc, delete, 179 + 8);
        assertTrue(Files.exists(dir.resolve("bild0.png")), "the first click only asks");
        TestGame.click(mc, delete, 179 + 8);
        assertFalse(Files.exists(dir.resolve("bild0.png")));
        // Once bild0 is gone, the view falls back to index 0, the one picture left.
        assertEquals(0, TestGame.get(gallery, "open"));
    }
}
