package de.soltazo.vexoclient.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.Mixed;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.schematic.SchematicIO;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.nio.file.Path;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Material chests and the printer restocking from them, with a chest the player placed and filled. */
class MaterialChestsTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    /** Writes a two-stone wall, loads it like the file list does (in front of the player) and waits for it. */
    static void loadWall(class_310 mc, Path dir) throws Exception {
        Path file = dir.resolve("Mauer.schem");
        SchematicIO.saveSponge(file, "Mauer", "Test", 2, 1, 1,
                new class_2680[] {class_2246.field_10340.method_9564(), class_2246.field_10340.method_9564()});
        SchematicManager.load(file);
        for (int i = 0; i < 100 && SchematicManager.placement() == null; i++) {
            Thread.sleep(20);
            mc.standinTick();
        }
    }

    @Test
    void theMarkedChestIsWhereThePrinterFetchesWhatThePlanStillNeeds() throws Exception {
        mc = TestGame.joinWithoutKeys(game);
        loadWall(mc, game);
        class_1661 inv = mc.field_1724.method_31548();
        class_2338 chest = mc.field_1724.method_24515().method_10069(-6, 0, 3);
        TestGame.place(mc, "chest", chest);
        TestGame.command(mc, "give @s stone 10");
        TestGame.useOn(mc, chest);
        TestGame.shiftClick(mc, class_1802.field_20391); // the stone into the chest

        // The chest's screen as the game shows it with the accessor mixin gets the material buttons.
        Mixed.Container screen = new Mixed.Container((class_1707) mc.field_1724.field_7512, inv);
        mc.method_1507(screen);
        TestGame.click(screen, "+ Materialkiste");
        assertEquals(10, SchematicManager.chests().get(0).count(class_1802.field_20391));
        screen.method_25419();
        mc.field_1724.method_5808(0.5, mc.field_1724.method_23318(), 0.5, 0, 0);

        TestGame.set(ModuleManager.SCHEMATICS, "pmode", 1); // automatic: it walks and restocks itself
        Printer.start(mc);
        for (int i = 0; i < 600 && inv.method_18861(class_1802.field_20391) == 0; i++) mc.standinTick();
        assertEquals(10, inv.method_18861(class_1802.field_20391), Printer.detail());
        assertTrue(((class_1263) mc.field_1687.method_8321(chest)).method_5442(), "taken from the marked chest");
        Printer.cancel();
    }
}
