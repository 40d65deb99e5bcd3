/*
 * Sets the game window title and icon through GLFW from a tick hook. tick only does work on calls
 * 1, 41, 81 and so on: it rewrites the title with the game version and an optional singleplayer or
 * multiplayer suffix. On the first such call it also installs icons scaled from the bundled logo.
 * iconDone is set before setIcon runs and again in the catch, so the icon is attempted once, and
 * any Throwable is swallowed.
 */
package de.soltazo.vexoclient.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.class_155;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryUtil;

/** Branded window: logo as window icon, version and singleplayer/multiplayer in the title. */
public final class WindowBranding {

    /**
     * Set before the first attempt, so a failed or missing icon is not retried.
     */
    private static boolean iconDone;
    /**
     * Pre-incremented, so the very first counted call gives 1 and runs immediately.
     */
    private static int ticks;

    private WindowBranding() {}

    /** GLFW work runs only on every 40th call. */
    public static void tick(class_310 mc) {
        // With no method_22683 result the check stops before ++ticks, so such calls are not
        // counted.
        if (mc.method_22683() == null || ++ticks % 40 != 1) return;
        long h = mc.method_22683().method_4490();
        try {
            // method_1576 non-null gives " · Einzelspieler"; otherwise method_1558 non-null gives
            // " · Mehrspieler"; otherwise there is no suffix.
            String title = "VexoClient \u00b7 Minecraft " + class_155.method_16673().comp_4025()
                    + (mc.method_1576() != null ? " \u00b7 Einzelspieler"
                    : mc.method_1558() != null ? " \u00b7 Mehrspieler" : "");
            GLFW.glfwSetWindowTitle(h, title);
            if (!iconDone) {
                iconDone = true;
                setIcon(h);
            }
        } catch (Throwable ignored) {
            iconDone = true;
        }
    }

    /** Square icons from the logo (scaled to full width, centred vertically), RGBA, in several sizes. */
    private static void setIcon(long handle) throws Exception {
        BufferedImage src;
        try (InputStream in = WindowBranding.class.getResourceAsStream(
                "/assets/vexoclient/textures/gui/logo.png")) {
            // A missing resource leaves the window without an icon, and iconDone is already true.
            if (in == null) return;
            src = ImageIO.read(in);
        }
        int[] sizes = {16, 32, 48, 64, 128};
        try (GLFWImage.Buffer buf = GLFWImage.malloc(sizes.length)) {
            ByteBuffer[] pixels = new ByteBuffer[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                int size = sizes[i];
                BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                // Keeps the aspect ratio at full width: a 200x100 logo at size 32 gets height 16
                // drawn at y 8; a logo taller than wide gets a negative offset and is cropped.
                int width = size, height = Math.round((float) (size * src.getHeight()) / src.getWidth());
                g.drawImage(src, 0, (size - height) / 2, width, height, null);
                g.dispose();
                ByteBuffer bb = MemoryUtil.memAlloc(size * size * 4);
                for (int y = 0; y < size; y++)
                    for (int x = 0; x < size; x++) {
                        // Unpacks the ARGB int into R, G, B, A byte order for GLFW.
                        int p = img.getRGB(x, y);
                        bb.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p)
                                .put((byte) (p >>> 24));
                    }
                // Flip resets the position so GLFW reads from the first pixel.
                bb.flip();
                pixels[i] = bb;
                buf.position(i).width(size).height(size).pixels(bb);
            }
            // Rewinds to the first element so all five images are passed.
            buf.position(0);
            GLFW.glfwSetWindowIcon(handle, buf);
            // The off-heap buffers from memAlloc are freed after glfwSetWindowIcon returns.
            for (ByteBuffer b : pixels) MemoryUtil.memFree(b);
        }
    }
}
