/*
 * Checks the custom textures module in two ordered steps on one game started from a written
 * config. Step one checks that its folder is created only when the folder switch in the mod menu
 * is clicked. Step two checks that PNG files in that folder become a resource pack that is
 * switched on and maps each picture to an item model chosen by the item's custom name. Step one
 * deletes the example picture the new folder gets, so the pack in step two holds only its own
 * pictures.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.gui.VexoHomeScreen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomTexturesTest {
    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeAll
    static void start() throws IOException {
        // As the last start saved it: the folder action is a toggle that always reads, and so saves, false.
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/vexoclient.json"),
                "{\"modules\":{\"eigenetexturen\":{\"enabled\":true,\"settings\":{\"folder\":false}}}}");
        mc = TestGame.start(game);
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    /** The mod menu at 427x240 as ModMenuTest uses it: profiles at (237, 24), slot "PvP" with Laden/Speichern. */
    @Test
    @Order(1)
    void onlyAClickOnTheFolderActionOpensTheFolderNotLoadingSettingsOrAProfile() throws IOException {
        // Neither the start with the module enabled nor, below, saving and loading the PvP profile
        // may create the folder.
        Path folder = CustomTextures.folder();
        assertFalse(Files.exists(folder), "loading the config at the start opens nothing");
        // menuView 2 and the M key bring up the menu layout that the click coordinates below
        // assume.
        GlobalConfig.menuView = 2;
        mc.method_1507(new VexoHomeScreen());
        TestGame.key(mc, GLFW.GLFW_KEY_M);
        mc.standinFrame(0f);
        TestGame.click(mc, 237 + 11, 24 + 11);
        TestGame.click(mc, 302 + 10, 79 + 10); // Speichern
        TestGame.click(mc, 248 + 10, 79 + 10); // Laden
        assertFalse(Files.exists(folder), "nor does loading a profile");

        TestGame.click(mc, 200, 220); // closes the profiles
        // Typing into the field at (340, 35) narrows the list, so the module's settings are at
        // (130, 103).
        TestGame.click(mc, 340, 35);
        TestGame.type(mc, "eigene texturen");
        TestGame.click(mc, 130, 85 + 18, 1); // its settings
        TestGame.clickText(mc, "Aus"); // the switch of "Ordner „eigene-texturen“ öffnen"
        // The click creates the folder with LIESMICH.txt and an example picture, which the next
        // line removes.
        assertTrue(Files.isRegularFile(folder.resolve("LIESMICH.txt")), "the click opens it, made first with its readme");
        // The example picture the new folder got stays out of the pack below.
        Files.delete(folder.resolve("stick=Zauberstab.png"));
        mc.method_1507(null);
    }

    @Test
    @Order(2)
    void pictureInTheFolderBecomesAnItemModelByAnvilNameInASwitchedOnPack() throws Exception {
        mc.standinJoinWorld(null);
        Path folder = CustomTextures.folder();
        Files.createDirectories(folder);
        // The part before = names the item and the part after it is the custom name to match.
        Path sword = png(folder.resolve("diamond_sword=Lichtschwert.png"), 16);
        png(folder.resolve("stick=Zu groß.png"), 48); // not a power of two: skipped
        png(folder.resolve("ohne-gleich.png"), 16); // no item in the name: ignored

        // Waits up to 300 ticks with 10 ms pauses, about 3 s, for file/ plus the pack name to
        // appear in the enabled list.
        for (int i = 0; i < 300 && !mc.field_1690.field_1887.contains("file/" + CustomTextures.PACK); i++) {
            mc.standinTick();
            Thread.sleep(10);
        }
        assertTrue(mc.field_1690.field_1887.contains("file/" + CustomTextures.PACK), "pack switched on");

        Path pack = mc.method_1479().resolve(CustomTextures.PACK);
        assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));
        JsonObject select = JsonParser.parseString(Files.readString(pack.resolve("assets/minecraft/items/diamond_sword.json")))
                .getAsJsonObject().getAsJsonObject("model");
        assertEquals("minecraft:custom_name", select.get("component").getAsString());
        JsonObject match = select.getAsJsonArray("cases").get(0).getAsJsonObject();
        // The name is matched in three spellings: as written, in lower case and in upper case.
        assertEquals(List.of("Lichtschwert", "lichtschwert", "LICHTSCHWERT"),
                match.getAsJsonArray("when").asList().stream().map(e -> e.getAsString()).toList());
        String model = match.getAsJsonObject("model").get("model").getAsString();
        assertTrue(model.startsWith("vexotex:item/u_diamond_sword_"), model);
        // Items without a matching name fall back to the game's own model.
        assertEquals("minecraft:item/diamond_sword", select.getAsJsonObject("fallback").get("model").getAsString());

        String key = model.substring("vexotex:item/".length());
        // The picture is copied byte for byte under the key taken from the model id.
        assertArrayEquals(Files.readAllBytes(sword), Files.readAllBytes(pack.resolve("assets/vexotex/textures/item/" + key + ".png")));
        JsonObject itemModel = JsonParser.parseString(Files.readString(pack.resolve("assets/vexotex/models/item/" + key + ".json")))
                .getAsJsonObject();
        assertEquals("minecraft:item/handheld", itemModel.get("parent").getAsString(), "a sword is held like a tool");
        try (var textures = Files.list(pack.resolve("assets/vexotex/textures/item"))) {
            assertEquals(1, textures.count(), "the 48 px picture is skipped");
        }
        assertFalse(Files.exists(pack.resolve("assets/minecraft/items/stick.json")), "and its item gets no definition either");
    }

    /**
     * Writes a square ARGB PNG with one pixel set at (1, 1), so side must be at least 2.
     */
    private static Path png(Path file, int side) throws IOException {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xFF3366CC);
        ImageIO.write(img, "png", file.toFile());
        return file;
    }
}
