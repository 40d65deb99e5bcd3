/*
 * Checks that the automatic printer pauses when another player is close, and that a resume by the
 * user holds even though that player stays near. The job builds the two-stone wall from
 * MaterialChestsTest, and pmove is off, so the player never walks away from Alex.
 */
package de.soltazo.vexoclient.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_745;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The automatic printer pausing for another player nearby, and going on when the user resumes. */
class PrinterPauseTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    @Test
    void aResumedJobGoesOnWhileThePlayerThatPausedItStaysNear() throws Exception {
        mc = TestGame.joinWithoutKeys(game);
        MaterialChestsTest.loadWall(mc, game);
        TestGame.command(mc, "give @s stone 10");
        class_745 alex = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Alex"));
        // Alex stands 3 blocks off on both x and z, about 4.2 blocks away, and is still there
        // after the resume.
        alex.method_5808(mc.field_1724.method_23317() - 3, mc.field_1724.method_23318(), mc.field_1724.method_23321() - 3, 0, 0);
        mc.field_1687.method_8649(alex);

        TestGame.set(ModuleManager.SCHEMATICS, "pmode", 1);
        TestGame.set(ModuleManager.SCHEMATICS, "pmove", false); // it builds from where it stands
        Printer.start(mc);
        TestGame.ticks(mc, 5);
        assertEquals(PrinterLogic.State.PAUSED, Printer.state(), Printer.detail());
        Printer.resume(mc);
        TestGame.ticks(mc, 20);
        // Twenty more ticks with Alex in range still show RUNNING, so the printer did not pause a
        // second time for the same player.
        assertEquals(PrinterLogic.State.RUNNING, Printer.state(), "Alex, still near, paused it once");
    }
}
