package net.minecraft;

import java.awt.Desktop;
import java.nio.file.Path;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Util: the operating system the game runs on. */
public class class_156 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Util");

    /** getOperatingSystem */
    public static class_156.class_158 method_668() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.WINDOWS;
        if (os.contains("mac")) return class_158.OSX;
        if (os.contains("linux") || os.contains("unix")) return class_158.LINUX;
        return class_158.UNKNOWN;
    }

    /** OperatingSystem: opens files and folders with the system's own program. */
    public enum class_158 {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** open(Path): in the background, through the desktop when there is one; otherwise only logged */
        public void method_60932(Path path) {
            // The game launches the system's own opener command rather than going through
            // java.awt.Desktop.
            Thread t = new Thread(() -> {
                try {
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                        Desktop.getDesktop().open(path.toFile());
                        return;
                    }
                } catch (Exception | LinkageError e) {
                    LOGGER.warn("Couldn't open {}: {}", path, e.toString());
                    return;
                }
                LOGGER.info("No desktop to open {}", path);
            }, "Util-open");
            t.setDaemon(true);
            t.start();
        }
    }
}
