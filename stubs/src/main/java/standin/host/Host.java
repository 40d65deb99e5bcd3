// Stand-in for the game's main: starts the client through the loader stand-in and runs the game
// loop in a GLFW window — 20 ticks a second, a frame as often as the screen refreshes — showing
// each frame (painted by the Java2D draw context) as one OpenGL texture, and handing keyboard and
// mouse input and dropped files to the client. Closing the window stops the client. As the game's
// log configuration does, what the game logs (slf4j-simple writes to System.err) and prints also goes
// to logs/latest.log in the game directory.
package standin.host;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_BGRA;
import static org.lwjgl.opengl.GL12.GL_UNSIGNED_INT_8_8_8_8_REV;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws IOException {
        logToFile();
        int width = Integer.getInteger("standin.width", 854), height = Integer.getInteger("standin.height", 480);
        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start (is there a display? see README)");
        glfwDefaultWindowHints();
        long window = glfwCreateWindow(width, height, "Minecraft* 1.21.11", 0, 0);
        if (window == 0) throw new IllegalStateException("GLFW could not open a window");
        glfwMakeContextCurrent(window);
        // Vsync is always on here, whereas Minecraft sets the swap interval from its VSync option.
        glfwSwapInterval(1);
        GL.createCapabilities();

        class_310 client = Loader.startWithWindow(window, width, height);
        glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> client.standinKey(key, scancode, action, mods));
        glfwSetCharModsCallback(window, (w, cp, mods) -> client.standinChar(cp, mods));
        glfwSetMouseButtonCallback(window, (w, button, action, mods) -> client.standinMouseButton(button, action, mods));
        glfwSetCursorPosCallback(window, (w, x, y) -> client.standinCursor(x, y));
        glfwSetScrollCallback(window, (w, h, v) -> client.standinScroll(h, v));
        glfwSetFramebufferSizeCallback(window, (w, fw, fh) -> client.standinResize(fw, fh));
        glfwSetWindowFocusCallback(window, (w, focused) -> client.standinFocus(focused));
        glfwSetDropCallback(window, (w, count, names) -> {
            List<Path> paths = new ArrayList<>();
            for (int i = 0; i < count; i++) paths.add(Path.of(GLFWDropCallback.getName(names, i)));
            if (client.field_1755 != null) client.field_1755.method_29638(paths);
        });

        int texture = glGenTextures();
        long lastTick = System.nanoTime();
        while (!glfwWindowShouldClose(window) && client.standinRunning()) {
            glfwPollEvents();
            long now = System.nanoTime();
            int ticks = 0;
            while (now - lastTick >= 50_000_000L && ticks++ < 10) {
                client.standinTick();
                lastTick += 50_000_000L;
            }
            // Ten catch-up ticks leave ticks at 11, since the failed test still counts. The
            // backlog is then dropped: a 600 ms stall gives 12 due ticks, ten run and the rest are
            // lost. Minecraft also drops ticks past ten a frame, but here the partial tick is lost
            // too.
            if (ticks > 10) lastTick = now;
            float delta = (now - lastTick) / 50_000_000f;
            show(client.standinFrame(delta), texture);
            glfwSwapBuffers(window);
        }
        client.standinStop();
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    /** The console's output goes on to the console and into a new logs/latest.log. */
    private static void logToFile() throws IOException {
        Path logs = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("logs"));
        // newOutputStream truncates the file, so each start overwrites latest.log, whereas
        // Minecraft keeps the previous log as a compressed archive.
        OutputStream file = Files.newOutputStream(logs.resolve("latest.log"));
        System.setOut(tee(System.out, file));
        System.setErr(tee(System.err, file));
    }

    private static PrintStream tee(PrintStream console, OutputStream file) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                console.write(b, off, len);
                synchronized (file) {
                    file.write(b, off, len);
                }
            }

            @Override
            public void flush() throws IOException {
                console.flush();
                file.flush();
            }
        }, true, StandardCharsets.UTF_8);
    }

    private static void show(BufferedImage frame, int texture) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
        glViewport(0, 0, w, h);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
        glEnable(GL_TEXTURE_2D);
        glBindTexture(GL_TEXTURE_2D, texture);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, w, h, 0, GL_BGRA, GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        glBegin(GL_QUADS);
        glTexCoord2f(0, 0); glVertex2f(-1, 1);
        glTexCoord2f(1, 0); glVertex2f(1, 1);
        glTexCoord2f(1, 1); glVertex2f(1, -1);
        glTexCoord2f(0, 1); glVertex2f(-1, -1);
        glEnd();
    }
}
