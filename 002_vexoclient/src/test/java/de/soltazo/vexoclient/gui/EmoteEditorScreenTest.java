/*
 * Drives EmoteEditorScreen through TestGame's click and drag helpers, then reads the one file that
 * appears in CustomEmotes.dir() after saving. Every pointer position is measured from x, the
 * panel's left edge. The saved JSON's "keys" array is checked per part and per entry, which shows
 * that a drag changes one axis of one part in the selected key and nothing else.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.CustomEmotes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmoteEditorScreenTest {

    @Test
    void dragOnAnAxisOfThePickedPartChangesThePoseThatIsSaved(@TempDir Path game) throws Exception {
        class_310 mc = TestGame.join(game);
        EmoteEditorScreen editor = new EmoteEditorScreen(null);
        mc.method_1507(editor);
        // Left edge of the panel: 176 px wide, 8 px in from the right of the screen width.
        int x = editor.field_22789 - 176 - 8;

        TestGame.click(mc, x + 8 + 10, 8 + 62 + 5); // "L. Arm" (second row, first button)
        // "Vor / zurück" track: 160 px from x + 8, at y 104; 3/4 of -180..180 is 90.
        TestGame.drag(mc, x + 8 + 20, 104, x + 8 + 120, 104);
        // Third button of a row with a 51 px pitch from x + 14, placed below six 22 px rows that
        // start at y 92.
        TestGame.click(mc, x + 14 + 2 * 51 + 10, 92 + 6 * 22 + 2 + 18 + 5); // "Speichern"

        List<Path> saved;
        try (Stream<Path> files = Files.list(CustomEmotes.dir())) {
            saved = files.toList();
        }
        // Exactly one file must exist, so the temp game dir has to start with no emotes in it.
        assertEquals(1, saved.size());
        JsonArray keys = JsonParser.parseString(Files.readString(saved.get(0))).getAsJsonObject().getAsJsonArray("keys");
        JsonObject first = keys.get(0).getAsJsonObject();
        assertEquals(List.of(90f, 0f, 0f), floats(first.getAsJsonArray("larm")), "the dragged pose");
        assertEquals(List.of(0f, 0f, 150f), floats(first.getAsJsonArray("rarm")), "the rest as it was");
        assertEquals(List.of(0f, 0f, 0f), floats(keys.get(1).getAsJsonObject().getAsJsonArray("larm")), "only the selected pose");
    }

    /**
     * Boxes each element with getAsFloat so the list equals List.of with float literals; the
     * comparison is exact, so the track must yield 90 with no rounding error.
     */
    private static List<Float> floats(JsonArray a) {
        return a.asList().stream().map(e -> e.getAsFloat()).toList();
    }
}
