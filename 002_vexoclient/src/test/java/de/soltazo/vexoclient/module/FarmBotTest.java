/*
 * Checks the farm bot's target list: adding a preset twice keeps one copy of each id in order,
 * removing an id drops it, and the resulting list is written to the JSON file under the test's
 * game directory.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;

import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FarmBotTest {

    @Test
    void targetListKeepsOrderIgnoresDuplicatesAndIsSaved(@TempDir Path game) throws IOException {
        // The property makes the saved file land in the temporary directory; the finally block
        // clears it so later tests don't write there.
        System.setProperty("standin.gameDir", game.toString());
        try {
            FarmBot.clearBlocks();
            FarmBot.addPreset("wood");
            FarmBot.addPreset("wood");
            FarmBot.removeBlock("minecraft:oak_log");

            List<String> ids = FarmBot.blocks();
            // Ten entries after one removal show that the second addPreset added nothing.
            assertEquals(10, ids.size());
            assertEquals("minecraft:spruce_log", ids.get(0));
            assertFalse(ids.contains("minecraft:oak_log"));

            List<String> saved = new ArrayList<>();
            JsonParser.parseString(Files.readString(VexoPaths.file("vexoclient_farmbot.json")))
                    .getAsJsonObject().getAsJsonArray("blocks").forEach(e -> saved.add(e.getAsString()));
            // The file's "blocks" array must match the list entry for entry and in the same order.
            assertEquals(ids, saved);
        } finally {
            System.clearProperty("standin.gameDir");
        }
    }
}
