/*
 * Checks that with the ConfirmLeave module on, the first click on the pause screen's leave button
 * keeps the world and relabels the button, and a click on the new label leaves, after which
 * mc.field_1687 is null.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.ConfirmLeave;

import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Confirm leaving: with the switch on, the pause menu's leave button needs a second click. */
class LeaveGuardTest {

    @Test
    void leavingTheWorldFromThePauseMenuTakesTwoClicks(@TempDir Path game) {
        class_310 mc = TestGame.start(game);
        TestGame.module(ConfirmLeave.class).enabled = true;
        mc.standinJoinWorld(null);
        // A raw Escape press through standinKey brings up the class_433 screen asserted next.
        mc.standinKey(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        class_437 pause = assertInstanceOf(class_433.class, mc.field_1755);

        TestGame.click(pause, "Save and Quit to Title");
        assertNotNull(mc.field_1687, "the first click only arms the button");
        TestGame.click(pause, "§cNochmal klicken = verlassen");
        assertNull(mc.field_1687);
        TestGame.stop(mc);
    }
}
