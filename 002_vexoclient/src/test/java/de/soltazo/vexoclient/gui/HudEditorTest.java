/*
 * Drives HudEditorScreen with clicks, drags, keys and the wheel on the CPS and Keystrokes modules,
 * and checks their static position, scale, colour and switch after each step. It also checks the
 * undo deque and which actions merge into a single Ctrl+Z step. HudProfiles saving, loading,
 * export, import, deletion and rescaling to a wider window are exercised through the side panel.
 * All tests share one client and one game dir, so module state is reset before each test and
 * profiles made along the way are deleted again.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.HudProfiles;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The HUD editor at 427x240 GUI pixels: the side panel covers x 247..423 from y 36, with the
 * profile name field at (255, 158), "Sichern" at (371, 158), "Import" at (373, 140) and the
 * profile rows from y 178 (icons at x 357 + 15 k).
 */
class HudEditorTest {

    /**
     * Shared by every test in the class, so a profile saved in one test is still there in the
     * next; the first profile test expects a list holding only its own name.
     */
    @TempDir
    static Path game;
    static class_310 mc;
    HudEditorScreen editor;
    final Module cps = ModuleManager.CPS;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    /**
     * CPS is a static module that every test edits, so its switch, position and scale are put back
     * each time; the editor is reached through home key 5 and one frame is drawn before any input.
     */
    @BeforeEach
    void openFromHome() {
        cps.enabled = true;
        cps.x = 60;
        cps.y = 100;
        cps.scale = 1f;
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_5);
        editor = assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        mc.standinFrame(0f);
    }

    /**
     * Reads the editor's private undo deque by reflection; its size is the number of steps Ctrl+Z
     * can take back.
     */
    private int undoSteps() {
        return ((ArrayDeque<?>) TestGame.get(editor, "undo")).size();
    }

    @Test
    void dragMovesArrowsNudgeWheelResizesAndCtrlZUndoes() {
        // The drag delta of (80, 60) moves CPS from (60, 100) to (140, 160); the start point lies
        // inside the element at its reset position.
        TestGame.drag(mc, 70, 105, 150, 165);
        assertEquals(140, cps.x);
        assertEquals(160, cps.y);
        TestGame.key(mc, GLFW.GLFW_KEY_RIGHT);
        assertEquals(141, cps.x);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_UP);
        assertEquals(150, cps.y, "Shift nudges by 10");
        TestGame.move(mc, 145, 155);
        // One wheel notch up over the element adds 0.1 to its scale: 1.0 becomes 1.1.
        mc.standinScroll(0, 1);
        assertEquals(1.1f, cps.scale, 1e-6);

        // Undo order: first the scale step, then both nudges at once, then the whole drag, each
        // taken back by a single Ctrl+Z.
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertEquals(1f, cps.scale, 1e-6);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertEquals(140, cps.x, "the nudges were one step");
        assertEquals(160, cps.y);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertEquals(60, cps.x, "the drag was one step");
    }

    @Test
    void deleteHidesTheSelectedElementAndUndoBringsItBack() {
        TestGame.click(mc, 70, 105);
        TestGame.key(mc, GLFW.GLFW_KEY_DELETE);
        assertFalse(cps.enabled);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertTrue(cps.enabled);
    }

    @Test
    void aPlainClickLeavesNoUndoStepAndRightClickOpensTheSettings() {
        int before = undoSteps();
        TestGame.click(mc, 70, 105);
        assertEquals(before, undoSteps());
        // Button 1 is the right mouse button; the menu that opens has CPS as its selection.
        TestGame.click(mc, 70, 105, 1);
        MenuScreen menu = assertInstanceOf(MenuScreen.class, mc.field_1755);
        assertEquals(cps, TestGame.get(menu, "selected"));
    }

    @Test
    void panelDetailsOfTheSelectedElementResizeAndRecolour() {
        // With an element selected its details start at y 90: size stepper at y 104 (- at 331,
        // + at 401), colour swatches at y 153 from x 255, 20 px apart (their lower part lies under
        // the profile name field at this window height).
        TestGame.click(mc, 70, 105);
        TestGame.click(mc, 401 + 5, 104 + 5);
        assertEquals(1.1f, cps.scale, 1e-6);
        // Third swatch (index 2, 20 px apart from x 255); alpha is forced to 0xFF on both sides so
        // only the RGB bits are compared.
        TestGame.click(mc, 255 + 2 * 20 + 5, 153 + 2);
        assertEquals(0xFF4FC3F7, cps.color | 0xFF000000);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertEquals(0xFFFFFFFF, cps.color | 0xFF000000);
    }

    @Test
    void presetArrangesAndSwitchesOnItsElementsAsOneUndoStep() {
        Module keys = ModuleManager.KEYSTROKES;
        keys.enabled = false;
        // A preset button in the top bar switches Keystrokes on and places it at x 6, with its
        // bottom edge held at the 240 px screen height.
        TestGame.click(mc, 61 + 20, 8 + 9);
        assertTrue(keys.enabled);
        assertEquals(6, keys.x);
        assertEquals(240 - keys.height(mc), keys.y, "kept on screen");
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_Z);
        assertFalse(keys.enabled);
    }

    @Test
    void profileSavedUnderATypedNameLoadsBackExportsAndImports() throws Exception {
        // Focuses the name field, types the name, then "Sichern" saves it under that name.
        TestGame.click(mc, 260, 162);
        TestGame.type(mc, "Turnier");
        TestGame.click(mc, 380, 162);
        assertEquals(List.of("Turnier"), HudProfiles.names());
        assertTrue(Files.readString(game.resolve("config/hud-profiles.json")).contains("Turnier"));

        TestGame.drag(mc, 70, 105, 150, 165);
        // At this window height the selected element's details cover the profile part of the
        // panel, so a click on the free HUD area deselects first.
        TestGame.click(mc, 150, 60);
        // Row 0 of the profile list (rows from y 178, 14 px apart); loading it puts CPS back at
        // the saved (60, 100).
        TestGame.click(mc, 260, 182);
        assertEquals(60, cps.x, "a click on the row loads it");
        assertEquals(100, cps.y);

        // Icons are 15 px apart from x 357: x 375 is icon 1, which puts a "VEXOHUD1:" code into
        // mc.field_1774 (read back with method_1460); x 390 is icon 2, which writes a per-profile
        // file.
        TestGame.click(mc, 375, 182);
        String code = mc.field_1774.method_1460();
        assertTrue(code.startsWith("VEXOHUD1:"));
        TestGame.click(mc, 390, 182);
        assertTrue(Files.exists(game.resolve("config/hud-profile/Turnier.json")));
        // "Import" reads that code back; because the name is taken, the new profile is called
        // "Turnier 2".
        TestGame.click(mc, 380, 145);
        assertEquals(List.of("Turnier", "Turnier 2"), HudProfiles.names());

        // Text without the code prefix is placed where the import reads from, and importing it
        // must add nothing.
        mc.field_1774.method_1455("irgendwas");
        TestGame.click(mc, 380, 145);
        assertEquals(2, HudProfiles.names().size(), "no profile from foreign text");

        // x 405 is icon 3 in row 1 (y 196 = 182 + 14), the "Turnier 2" row; the first click only
        // arms the bin.
        TestGame.click(mc, 405, 196);
        assertEquals(2, HudProfiles.names().size(), "the bin wants a second click");
        TestGame.click(mc, 405, 196);
        assertEquals(List.of("Turnier"), HudProfiles.names());
    }

    @Test
    void aNamePastedOverTheTypedOneNamesTheProfile() {
        TestGame.click(mc, 260, 162);
        TestGame.type(mc, "alt");
        // method_1455 places "Finale" where Ctrl+V reads from; Ctrl+A selects the typed "alt" so
        // the paste replaces it instead of appending.
        mc.field_1774.method_1455("Finale");
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_A);
        TestGame.chord(mc, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_V);
        TestGame.click(mc, 380, 162);
        // The name list is the failure message; the finally block deletes the profile so that
        // later tests don't see it.
        try {
            assertTrue(HudProfiles.names().contains("Finale"), HudProfiles.names().toString());
        } finally {
            HudProfiles.delete("Finale");
        }
    }

    @Test
    void profileFromASmallerWindowKeepsRightEdgeDistances() {
        // On a 427 px wide screen, x 360 leaves 67 px to the right edge.
        cps.x = 360;
        HudProfiles.save("Klein", 427, 240);
        mc.standinResize(1100, 480);
        try {
            // At 1100x480 the GUI is 550 px wide, so the panel starts at 550 - 176 - 4 = 370; the
            // click goes 4 px into the row holding "Klein".
            TestGame.click(mc, 550 - 176 - 4 + 10, 182 + 14 * HudProfiles.names().indexOf("Klein"));
            // The 67 px distance to the right edge is kept: 550 - 67 = 483.
            assertEquals(550 - (427 - 360), cps.x);
        } finally {
            // Restores the 854x480 window, a 427x240 GUI, which every other coordinate in the
            // class assumes.
            mc.standinResize(854, 480);
            HudProfiles.delete("Klein");
        }
    }
}
