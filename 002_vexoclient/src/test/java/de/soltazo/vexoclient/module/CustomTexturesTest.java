package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomTexturesTest {

    @Test
    void pictureInTheFolderBecomesAnItemModelByAnvilNameInASwitchedOnPack(@TempDir Path game) throws Exception {
        class_310 mc = TestGame.join(game);
        Path folder = CustomTextures.folder();
        Files.createDirectories(folder);
        Path sword = png(folder.resolve("diamond_sword=Lichtschwert.png"), 16);
        png(folder.resolve("stick=Zu groß.png"), 48); // not a power of two: skipped
        png(folder.resolve("ohne-gleich.png"), 16); // no item in the name: ignored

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
        assertEquals(List.of("Lichtschwert", "lichtschwert", "LICHTSCHWERT"),
                match.getAsJsonArray("when").asList().stream().map(e -> e.getAsString()).toList());
        String model = match.getAsJsonObject("model").get("model").getAsString();
        assertTrue(model.startsWith("vexotex:item/u_diamond_sword_"), model);
        assertEquals("minecraft:item/diamond_sword", select.getAsJsonObject("fallback").get("model").getAsString());

        String key = model.substring("vexotex:item/".length());
        assertArrayEquals(Files.readAllBytes(sword), Files.readAllBytes(pack.resolve("assets/vexotex/textures/item/" + key + ".png")));
        JsonObject itemModel = JsonParser.parseString(Files.readString(pack.resolve("assets/vexotex/models/item/" + key + ".json")))
                .getAsJsonObject();
        assertEquals("minecraft:item/handheld", itemModel.get("parent").getAsString(), "a sword is held like a tool");
        try (var textures = Files.list(pack.resolve("assets/vexotex/textures/item"))) {
            assertEquals(1, textures.count(), "the 48 px picture is skipped");
        }
    }

    private static Path png(Path file, int side) throws IOException {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xFF3366CC);
        ImageIO.write(img, "png", file.toFile());
        return file;
    }
}
