package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** TextureManager: the textures registered at runtime; others are the PNGs under assets/ on the classpath. */
public class class_1060 {
    private static final Map<class_2960, class_1044> REGISTERED = new HashMap<>();
    private static final Map<class_2960, BufferedImage> FILES = new HashMap<>();

    /** registerTexture */
    public void method_4616(class_2960 id, class_1044 texture) {
        synchronized (REGISTERED) {
            REGISTERED.put(id, texture);
        }
    }

    /** getTexture */
    public class_1044 method_4619(class_2960 id) {
        synchronized (REGISTERED) {
            // An unregistered id gives null here; the game's loads and registers it from
            // resources.
            return REGISTERED.get(id);
        }
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        synchronized (REGISTERED) {
            // The removed texture is not closed here, unlike in the game's.
            REGISTERED.remove(id);
        }
    }

    /** The picture the draw context paints for an id, or null when there is none. */
    static BufferedImage standinImage(class_2960 id) {
        synchronized (REGISTERED) {
            if (REGISTERED.get(id) instanceof class_1043 t && t.method_4525() != null) return t.method_4525().standinImage();
        }
        synchronized (FILES) {
            return FILES.computeIfAbsent(id, k -> {
                String path = "assets/" + k.method_12836() + "/" + k.method_12832();
                try (InputStream in = class_1060.class.getClassLoader().getResourceAsStream(path)) {
                    return in == null ? null : ImageIO.read(in);
                } catch (IOException e) {
                    return null;
                }
            });
        }
    }
}
