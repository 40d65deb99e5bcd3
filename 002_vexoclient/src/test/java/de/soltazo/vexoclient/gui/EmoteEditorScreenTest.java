package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.module.CustomEmotes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.host.Loader;

class EmoteEditorScreenTest {

    private class_310 mc;

    @Test
    void dragOnAnAxisOfThePickedPartChangesThePoseThatIsSaved(@TempDir Path game) throws Exception {
        System.setProperty("standin.gameDir", game.toString());
        mc = Loader.start();
        mc.standinJoinWorld(null);
        EmoteEditorScreen editor = new EmoteEditorScreen(null);
        mc.method_1507(editor);
        int x = editor.field_22789 - 176 - 8;

        click(x + 8 + 10, 8 + 62 + 5); // "L. Arm" (second row, first button)
        // "Vor / zurück" track: 160 px from x + 8, at y 104; 3/4 of -180..180 is 90.
        move(x + 8 + 20, 104);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        move(x + 8 + 120, 104);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        click(x + 14 + 2 * 51 + 10, 92 + 6 * 22 + 2 + 18 + 5); // "Speichern"

        List<Path> saved;
        try (Stream<Path> files = Files.list(CustomEmotes.dir())) {
            saved = files.toList();
        }
        assertEquals(1, saved.size());
        JsonArray keys = JsonParser.parseString(Files.readString(saved.get(0))).getAsJsonObject().getAsJsonArray("keys");
        JsonObject first = keys.get(0).getAsJsonObject();
        assertEquals(List.of(90f, 0f, 0f), floats(first.getAsJsonArray("larm")), "the dragged pose");
        assertEquals(List.of(0f, 0f, 150f), floats(first.getAsJsonArray("rarm")), "the rest as it was");
        assertEquals(List.of(0f, 0f, 0f), floats(keys.get(1).getAsJsonObject().getAsJsonArray("larm")), "only the selected pose");
    }

    private void move(int guiX, int guiY) {
        int scale = mc.method_22683().method_4495();
        mc.standinCursor(guiX * scale, guiY * scale);
    }

    private void click(int guiX, int guiY) {
        move(guiX, guiY);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    private static List<Float> floats(JsonArray a) {
        return a.asList().stream().map(e -> e.getAsFloat()).toList();
    }
}
