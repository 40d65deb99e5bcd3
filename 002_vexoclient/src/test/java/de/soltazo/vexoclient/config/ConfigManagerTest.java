/*
 * Saves the CPS module's state with ConfigManager, changes it in memory, loads, and checks that
 * the saved values come back. The second test does the same after replacing the menuView number in
 * the saved file with a string. Each test points standin.gameDir at its own temp folder and clears
 * it in finally, so no other test inherits that folder.
 */
package de.soltazo.vexoclient.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {

    @Test
    void saveThenLoadRestoresEnabledFlagAndSetting(@TempDir Path game) {
        System.setProperty("standin.gameDir", game.toString());
        try {
            Module cps = ModuleManager.CPS;
            cps.enabled = true;
            cps.setting("mode").fromJson(new JsonPrimitive(1));
            ConfigManager.save();

            // Every value is changed after saving, so the asserts can only pass if load reads them
            // back from the file.
            cps.enabled = false;
            cps.setting("mode").fromJson(new JsonPrimitive(0));
            ConfigManager.load();
            assertTrue(cps.enabled);
            assertEquals(new JsonPrimitive(1), cps.setting("mode").toJson());
        } finally {
            System.clearProperty("standin.gameDir");
        }
    }

    @Test
    void aHandEditedMenuViewThatIsNoNumberKeepsTheModuleSettings(@TempDir Path game) throws Exception {
        System.setProperty("standin.gameDir", game.toString());
        try {
            Module cps = ModuleManager.CPS;
            cps.setting("mode").fromJson(new JsonPrimitive(1));
            ConfigManager.save();
            // FILE is read by reflection to get the path that save() wrote to.
            Path file = (Path) TestGame.get(null, ConfigManager.class, "FILE");
            // The regex allows any spaces after the colon, so it matches compact and
            // pretty-printed output alike; only the first menuView is replaced.
            Files.writeString(file, Files.readString(file).replaceFirst("\"menuView\": *\\d+", "\"menuView\": \"Liste\""));

            cps.setting("mode").fromJson(new JsonPrimitive(0));
            ConfigManager.load();
            // A bad global value must not stop the module section from loading.
            assertEquals(new JsonPrimitive(1), cps.setting("mode").toJson());
        } finally {
            System.clearProperty("standin.gameDir");
        }
    }
}
