/*
 * Drives the plan library on one joined client that all tests share. A litematic file is written,
 * and the library is reached from the home screen with key 8. A missing path typed into the field
 * must set a "Datei nicht gefunden" status. The real path in quotes must be copied into the
 * manager's own folder and listed once background work ends, and two clicks on the first row load
 * it. await bridges each asynchronous step by ticking and rendering the client between checks.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The plan library (home tile 8) at 427x240 GUI pixels: the list from (96, 77) is 141 px wide with
 * 24 px rows; the path field sits at (96, 181) and "Importieren" at (147, 181).
 */
class SchematicLibraryTest {

    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    /** Runs the client's ticks until the background work is done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about four seconds, each running one tick and one frame;
        // the final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            mc.standinTick();
            mc.standinFrame(0f);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void planImportedByPathIsListedAndLoadedBySecondClick() throws Exception {
        Path plan = game.resolve("haus.litematic");
        class_2680 stone = class_2246.field_10340.method_9564();
        SchematicIO.saveLitematic(plan, "Haus", "Spieler", 1, 2, 1, new class_2680[]{stone, stone});
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_8);
        assertInstanceOf(SchematicScreen.class, mc.field_1755);

        // (100, 185) lies in the path field and (200, 185) on "Importieren", both placed at y 181
        // per the class comment.
        TestGame.click(mc, 100, 185);
        TestGame.type(mc, game.resolve("fehlt.litematic").toString());
        mc.standinFrame(0f);
        TestGame.click(mc, 200, 185);
        assertTrue(SchematicManager.status().startsWith("Datei nicht gefunden"));

        // The mistyped path stays in the field; it is replaced by one in quotes, as a file
        // manager copies it.
        TestGame.click(mc, 100, 185);
        mc.standinKey(GLFW.GLFW_KEY_HOME, 0, GLFW.GLFW_PRESS, 0);
        // HOME then 200 DELETE presses clear the field from its start, far more presses than the
        // earlier temp path has characters.
        for (int i = 0; i < 200; i++) mc.standinKey(GLFW.GLFW_KEY_DELETE, 0, GLFW.GLFW_PRESS, 0);
        TestGame.type(mc, "\"" + plan + "\"");
        TestGame.click(mc, 200, 185);
        assertTrue(Files.exists(SchematicManager.ownFolder().resolve("haus.litematic")), "copied into the own folder");
        // The listed entry must report 2 blocks, matching the 1x2x1 plan saved above.
        await(() -> SchematicManager.files().size() == 1 && SchematicManager.files().get(0).blocks == 2);

        // y 87 lies in the first 24 px row that starts at y 77; the first click selects the entry
        // and the second loads it.
        TestGame.click(mc, 120, 77 + 10);
        TestGame.click(mc, 120, 77 + 10);
        await(() -> SchematicManager.schematic() != null);
        assertEquals("Haus", SchematicManager.schematic().name);
    }
}
