/*
 * Joins a test world, opens the pause screen with Esc, and checks both the look and the behaviour
 * of its return-to-game button. The button is found by its translated label. After a rendered
 * frame, one pixel just inside its left edge must equal the accent colour. A left press and
 * release inside the button must then close the screen.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.soltazo.vexoclient.TestGame;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_433;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PauseStyleTest {

    @Test
    void escapeMenuButtonsAreDrawnInTheModsStyleAndStillWork(@TempDir Path game) throws Exception {
        class_310 mc = TestGame.join(game);
        mc.standinKey(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        class_433 pause = assertInstanceOf(class_433.class, mc.field_1755);

        String back = class_2561.method_43471("menu.returnToGame").getString();
        class_339 button = TestGame.button(pause, back);
        // Without this wait the sampled pixel could still be mid-fade, and the exact colour
        // comparison below would not match.
        Thread.sleep(250); // past the fade-in
        BufferedImage frame = mc.standinFrame(1f);
        // Widget positions are in GUI pixels but the frame is in window pixels, so every point is
        // multiplied by the GUI scale; at scale 2 a button at x 100 is sampled at frame x (100 +
        // 3) * 2 = 206.
        int scale = mc.method_22683().method_4495();
        // The topmost wide button is the primary one: filled with the accent colour instead of the
        // vanilla grey, which PauseStyle fades to almost nothing.
        int px = frame.getRGB((button.method_46426() + 3) * scale, (button.method_46427() + button.method_25364() / 2) * scale);
        assertEquals(PauseMenuBranding.ACCENT, px, Integer.toHexString(px));

        // The cursor goes 20 GUI px right of and 10 px below the button's corner, inside the
        // button, and is scaled the same way as the sample point.
        mc.standinCursor((button.method_46426() + 20) * scale, (button.method_46427() + 10) * scale);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        assertNull(mc.field_1755, "back to the game");
    }
}
