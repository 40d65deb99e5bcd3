/*
 * Loads a two-block plan the way the file list does, and checks that the schematic module switches
 * on and shows a toast. It then checks that BuildVerifier classes each plan cell against the world
 * after a few ticks. One client is joined for the whole class and stopped at the end.
 */
package de.soltazo.vexoclient.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Path;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The schematic module's main job: load a plan, stand it in front of the player and check the build against it. */
class SchematicModuleJobTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    /** Writes a two-block plan (stone, dirt), loads it like the file list does and waits for it. */
    static Placement loadTwoBlocks(class_310 mc, Path dir) throws Exception {
        Path file = dir.resolve("turm.schem");
        SchematicIO.saveSponge(file, "Turm", "Test", 2, 1, 1,
                new class_2680[] {class_2246.field_10340.method_9564(), class_2246.field_10566.method_9564()});
        SchematicManager.load(file);
        // Polls up to 100 times, 20 ms apart, ticking the client; after that the result may still
        // be null, which the caller's assertNotNull catches.
        for (int i = 0; i < 100 && SchematicManager.placement() == null; i++) {
            Thread.sleep(20);
            mc.standinTick();
        }
        return SchematicManager.placement();
    }

    @Test
    void loadedPlanStandsBeforeThePlayerAndIsCheckedAgainstTheWorld() throws Exception {
        Placement p = loadTwoBlocks(mc, game);
        assertNotNull(p);
        assertTrue(TestGame.toast("Bauplan geladen: Turm – steht vor dir."));
        assertTrue(ModuleManager.SCHEMATICS.enabled, "loading switches the module on");
        assertEquals(2, p.sizeX());

        // Gives the verifier a few ticks. With nothing built yet, both cells are missing.
        for (int i = 0; i < 5; i++) mc.standinTick();
        BuildVerifier v = SchematicManager.verifier();
        assertEquals(2, v.count(BuildVerifier.MISSING));

        class_2338.class_2339 pos = new class_2338.class_2339();
        // Index 0 gets its own target. Index 1, which the plan wants as the second block, gets
        // stone instead, making it a wrong block.
        mc.field_1687.method_8652(p.world(0, pos).method_10062(), p.target(0), 3);
        mc.field_1687.method_8652(p.world(1, pos).method_10062(), class_2246.field_10340.method_9564(), 3);
        // Clears the earlier results so the next ticks check both cells again.
        v.reset();
        for (int i = 0; i < 5; i++) mc.standinTick();
        assertEquals(1, v.count(BuildVerifier.CORRECT));
        assertEquals(1, v.count(BuildVerifier.WRONG_BLOCK));
    }
}
