/*
 * Saves a 2x1x2 stone plan as a Sponge schematic, loads it, and ticks the client until the manager
 * holds a placement. It then reports a west-facing camera and enters the placement mode by
 * clicking labels on the schematic screen. The arrow keys must move the origin relative to the
 * view, and "Fertig" must return to the same schematic screen instance. After "Position sperren"
 * the same key leaves the origin unchanged and the screen draws "gesperrt".
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.printer.SchematicCam;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PlaceModeScreenTest {

    @Test
    void arrowKeysMoveThePlanAlongTheViewUnlessItIsLockedAndFertigGoesBack(@TempDir Path game) throws Exception {
        class_310 mc = TestGame.join(game);
        // The array holds width * height * length = 2 * 1 * 2 = 4 states, matching the sizes
        // passed to saveSponge.
        class_2680[] stone = new class_2680[2 * 1 * 2];
        Arrays.fill(stone, class_2246.field_10340.method_9564());
        Path file = game.resolve("klein.schem");
        SchematicIO.saveSponge(file, "Klein", "Test", 2, 1, 2, stone);
        SchematicManager.load(file);
        // The placement appears only across client ticks, so the loop ticks up to 2000 times with
        // a 1 ms sleep and stops as soon as one exists; assertNotNull below fails if it never
        // does.
        for (int i = 0; i < 2000 && SchematicManager.placement() == null; i++) {
            Thread.sleep(1);
            mc.standinTick();
        }
        Placement p = SchematicManager.placement();
        assertNotNull(p);
        // The camera looks west (yaw 90). The mod's camera mixin reports this each frame; the host
        // applies no mixins, so the test reports it.
        SchematicCam.frame(0.5, -60, 0.5, 90f, 0f);

        SchematicScreen schematics = new SchematicScreen(null);
        mc.method_1507(schematics);
        TestGame.clickText(mc, "PLATZIERUNG");
        TestGame.clickText(mc, "In der Welt");
        assertInstanceOf(PlaceModeScreen.class, mc.field_1755);
        class_2338 start = p.origin();
        mc.standinKey(GLFW.GLFW_KEY_UP, 0, GLFW.GLFW_PRESS, 0);
        // Facing west, forward is negative x, so UP subtracts one from x and leaves y and z alone.
        assertEquals(start.method_10069(-1, 0, 0), p.origin());
        mc.standinKey(GLFW.GLFW_KEY_RIGHT, 0, GLFW.GLFW_PRESS, 0); // right of west = north
        // Moves add up on the same Placement: after UP then RIGHT the origin is start plus (-1, 0,
        // -1).
        assertEquals(start.method_10069(-1, 0, -1), p.origin());
        TestGame.clickText(mc, "Fertig");
        assertSame(schematics, mc.field_1755);

        TestGame.clickText(mc, "Position sperren");
        assertTrue(p.locked());
        TestGame.clickText(mc, "In der Welt");
        // The origin is read again after re-entering, so the comparison tests only the locked key
        // press and not the earlier moves.
        class_2338 held = p.origin();
        mc.standinKey(GLFW.GLFW_KEY_UP, 0, GLFW.GLFW_PRESS, 0);
        assertEquals(held, p.origin());
        assertTrue(TestGame.drawn(mc, mc.field_1755).has("gesperrt"));
    }
}
