/*
 * Starts the game through TestGame.start and follows one run from start to stop. It checks that
 * the mod's key is registered, that the first tick swaps in its menu, and that after a world join
 * a setting changed in JSON takes effect on the next tick. Stopping must write the config file
 * into the temp directory.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.Keys;
import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.gui.VexoMainMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as the host does it without a window: the loader finds the entrypoint and the game's ticks reach the mod. */
class StartTest {

    @Test
    void loaderCallsTheEntrypointAndTicksReachTheModules(@TempDir Path game) {
        class_310 client = TestGame.start(game);

        assertTrue(Arrays.asList(client.field_1690.field_1839).contains(Keys.MENU), "the mod's key binding is in the options");
        client.standinTick();
        assertInstanceOf(VexoMainMenu.class, client.field_1755, "the mod's menu replaced the title screen");

        client.standinJoinWorld(null);
        ModuleManager.ARMOR.enabled = true;
        // The size is set through its JSON form, the same path loading the config takes; the next
        // tick must carry 1.5 to every armor piece's scale.
        ModuleManager.ARMOR.setting("size").fromJson(new JsonPrimitive(1.5f));
        client.standinTick();
        ModuleManager.ARMOR.pieces().forEach(p -> assertEquals(1.5f, p.scale));

        client.standinStop();
        assertTrue(Files.exists(game.resolve("config/vexoclient.json")), "stopping saves the config");
    }
}
