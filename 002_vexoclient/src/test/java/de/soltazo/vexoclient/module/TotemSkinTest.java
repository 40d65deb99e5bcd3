/*
 * Checks that the skin totem module fetches the player's skin, draws a 16-pixel totem from it into
 * a resource pack and switches that pack on. The test paints a known skin, serves it through a
 * JVM-wide https handler and joins a world. It then enables the module and ticks until the pack is
 * in the enabled list. Finally it reads the generated PNG back and samples pixels whose colours
 * trace to the painted regions.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TotemSkinTest {

    @Test
    void skinFromTheSkinServiceBecomesTheTotemFigureInASwitchedOnPack(@TempDir Path game) throws Exception {
        // A 64x64 skin: red face, blue torso front, green right leg front.
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // Regions follow the 64x64 skin layout: face at 8,8 (8x8), torso front at 20,20 (8x12),
        // right leg front at 4,20 (4x12); each gets its own colour so every sampled pixel shows
        // where it came from.
        fill(skin, 8, 8, 8, 8, 0xFFCC2222);
        fill(skin, 20, 20, 8, 12, 0xFF2244CC);
        fill(skin, 4, 20, 4, 12, 0xFF22AA44);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(skin, "png", png);
        List<String> asked = new CopyOnWriteArrayList<>();
        // The skin service answers from here; this JVM has opened no https address before.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // Every request is recorded, including those to other hosts that fail with
                // "offline", so a failed check can print them all.
                asked.add(url.toString());
                return new HttpURLConnection(url) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        if (!url.getHost().equals("crafatar.com")) throw new IOException("offline");
                        return new ByteArrayInputStream(png.toByteArray());
                    }

                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
        class_310 mc = TestGame.join(game);

        ModuleManager.SKIN_TOTEM.setEnabled(mc, true);
        // The loop both ticks and sleeps, up to 300 rounds of 10 ms, because the pack appears only
        // once the fetched skin has been turned into a pack.
        for (int i = 0; i < 300 && !mc.field_1690.field_1887.contains("file/" + TotemSkin.PACK); i++) {
            mc.standinTick();
            Thread.sleep(10);
        }
        assertTrue(mc.field_1690.field_1887.contains("file/" + TotemSkin.PACK), "pack switched on");
        // The requested address ends in the player's UUID with the dashes removed.
        assertTrue(asked.contains("https://crafatar.com/skins/" + mc.field_1724.method_5667().toString().replace("-", "")), asked.toString());

        BufferedImage totem = ImageIO.read(mc.method_1479()
                .resolve(TotemSkin.PACK + "/assets/minecraft/textures/item/totem_of_undying.png").toFile());
        assertEquals(16, totem.getWidth());
        // The face is copied unscaled: these two corners show the head spans x 4 to 11 and y 0 to
        // 7 in the 16-pixel texture.
        assertEquals(0xFFCC2222, totem.getRGB(4, 0), "head, 8x8 from the face");
        assertEquals(0xFFCC2222, totem.getRGB(11, 7));
        assertEquals(0xFF2244CC, totem.getRGB(7, 10), "torso");
        assertEquals(0xFF22AA44, totem.getRGB(6, 14), "right leg");
        assertEquals(0xFF1B1B22, totem.getRGB(3, 0), "dark border next to the figure");
        assertEquals(0, totem.getRGB(0, 0) >>> 24, "transparent away from it");
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) img.setRGB(i, j, argb);
    }
}
