package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.printer.SchematicCam;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_11909;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PlaceModeScreenTest {

    @Test
    void arrowKeysMoveThePlanAlongTheViewUnlessItIsLockedAndFertigGoesBack(@TempDir Path game) throws Exception {
        System.setProperty("standin.gameDir", game.toString());
        class_310 mc = standin.host.Loader.start();
        mc.standinJoinWorld(null);
        class_2680[] stone = new class_2680[2 * 1 * 2];
        Arrays.fill(stone, class_2246.field_10340.method_9564());
        Path file = game.resolve("klein.schem");
        SchematicIO.saveSponge(file, "Klein", "Test", 2, 1, 2, stone);
        SchematicManager.load(file);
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
        click(mc, "PLATZIERUNG");
        click(mc, "In der Welt");
        assertInstanceOf(PlaceModeScreen.class, mc.field_1755);
        class_2338 start = p.origin();
        mc.standinKey(GLFW.GLFW_KEY_UP, 0, GLFW.GLFW_PRESS, 0);
        assertEquals(start.method_10069(-1, 0, 0), p.origin());
        mc.standinKey(GLFW.GLFW_KEY_RIGHT, 0, GLFW.GLFW_PRESS, 0); // right of west = north
        assertEquals(start.method_10069(-1, 0, -1), p.origin());
        click(mc, "Fertig");
        assertSame(schematics, mc.field_1755);

        click(mc, "Position sperren");
        assertTrue(p.locked());
        click(mc, "In der Welt");
        class_2338 held = p.origin();
        mc.standinKey(GLFW.GLFW_KEY_UP, 0, GLFW.GLFW_PRESS, 0);
        assertEquals(held, p.origin());
        assertTrue(DrawnText.of(mc, mc.field_1755).has("gesperrt"));
    }

    /** Draws the open screen and clicks the text of that wording. */
    private static void click(class_310 mc, String text) {
        class_437 screen = mc.field_1755;
        DrawnText.Text t = DrawnText.of(mc, screen).find(text);
        screen.method_25402(new class_11909(t.x() + 2, t.y() + 3, 0), false);
        screen.method_25406(new class_11909(t.x() + 2, t.y() + 3, 0));
    }
}
