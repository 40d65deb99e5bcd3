package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.soltazo.vexoclient.module.ConfirmLeave;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.host.Loader;

/** Confirm leaving (job 68): with the switch on, the pause menu's leave button needs a second click. */
class LeaveGuardTest {

    /** Clicks the middle of the shown button with that label, as the mouse does. */
    private static void click(class_437 screen, String label) {
        for (class_339 b : Screens.getButtons(screen)) {
            if (!b.field_22764 || !b.method_25369().getString().equals(label)) continue;
            class_11909 at = new class_11909(b.method_46426() + 5, b.method_46427() + 5, 0);
            screen.method_25402(at, false);
            screen.method_25406(at);
            return;
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    void leavingTheWorldFromThePauseMenuTakesTwoClicks(@TempDir Path game) {
        System.setProperty("standin.gameDir", game.toString());
        class_310 mc = Loader.start();
        ModuleManager.MODULES.stream().filter(m -> m instanceof ConfirmLeave).findFirst().orElseThrow().enabled = true;
        mc.standinJoinWorld(null);
        mc.standinKey(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        class_437 pause = assertInstanceOf(class_433.class, mc.field_1755);

        click(pause, "Save and Quit to Title");
        assertNotNull(mc.field_1687, "the first click only arms the button");
        click(pause, "§cNochmal klicken = verlassen");
        assertNull(mc.field_1687);
        mc.standinStop();
    }
}
