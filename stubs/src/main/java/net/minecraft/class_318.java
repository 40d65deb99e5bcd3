package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

/** ScreenshotRecorder: saves the frame as PNG under screenshots/ in the game directory. */
public class class_318 {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    /** saveScreenshot: the message (saved as ... / couldn't save) goes to the callback */
    public static void method_1659(File gameDirectory, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        try {
            class_1011 image = frame(framebuffer);
            File dir = new File(gameDirectory, "screenshots");
            dir.mkdirs();
            File file = unusedFile(dir);
            image.method_4314(file.toPath());
            // Both messages are fixed German text with the bare file name. Minecraft's
            // ScreenshotRecorder sends translatable messages, with the file name underlined and
            // clickable to open the file.
            messageReceiver.accept(class_2561.method_43470("Screenshot gespeichert als " + file.getName()));
        } catch (IOException | RuntimeException e) {
            messageReceiver.accept(class_2561.method_43470("Screenshot konnte nicht gespeichert werden: " + e.getMessage()));
        }
    }

    /** takeScreenshot(framebuffer, downscaleFactor, callback): the frame shrunk by the factor, handed over at once */
    public static void takeScreenshot(class_276 framebuffer, int downscaleFactor, Consumer<class_1011> callback) {
        int f = Math.max(1, downscaleFactor);
        class_1011 full = frame(framebuffer);
        class_1011 small = new class_1011(Math.max(1, full.method_4307() / f), Math.max(1, full.method_4323() / f), false);
        small.standinImage().getGraphics().drawImage(full.standinImage(), 0, 0, small.method_4307(), small.method_4323(), null);
        callback.accept(small);
    }

    private static class_1011 frame(class_276 framebuffer) {
        if (framebuffer == null || framebuffer.standinImage() == null) throw new IllegalStateException("No frame drawn yet");
        java.awt.image.BufferedImage frame = framebuffer.standinImage();
        class_1011 image = new class_1011(frame.getWidth(), frame.getHeight(), false);
        image.standinImage().getGraphics().drawImage(frame, 0, 0, null);
        return image;
    }

    private static File unusedFile(File dir) {
        String name = LocalDateTime.now().format(DATE);
        for (int i = 1; ; i++) {
            File f = new File(dir, name + (i == 1 ? "" : "_" + i) + ".png");
            if (!f.exists()) return f;
        }
    }
}
