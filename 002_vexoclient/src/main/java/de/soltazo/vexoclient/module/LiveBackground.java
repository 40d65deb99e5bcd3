package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.settings.Setting;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Keeps the main menu background current: while you play, it replaces the menu background
 * picture at a fixed interval with a fresh screenshot of the current world.
 *
 * <p>The new picture is written to a temporary file first and then moved over the real one, so the
 * previous picture stays valid the whole time. No capture happens while a screen is open or the
 * HUD is hidden.
 */
public final class LiveBackground extends FeatureModule {

    private static LiveBackground instance;

    private float minutes = 3;
    private boolean onlyDay = false;

    private long nextAt;
    /**
     * Set just before invoke and cleared in the callback's finally, or right away if invoke
     * throws. While it is set, render returns early, so only one capture runs at a time.
     */
    private volatile boolean capturing;

    LiveBackground() {
        super("livebg", "Live-Hintergrund");
        instance = this;
        enabled = true;
        addSetting(Setting.slider("minutes", "Neues Bild alle", 1, 15, 1, " Min.",
                () -> minutes, v -> minutes = v));
        addSetting(Setting.toggle("day", "Nur bei Tag aufnehmen", () -> onlyDay, v -> onlyDay = v));
    }

    /** Where the live menu background is stored. */
    public static Path file() {
        return VexoPaths.file("menu-background.png");
    }

    /** True when enabled and a captured picture exists. */
    public static boolean active() {
        return instance != null && instance.enabled
                && Files.isRegularFile(file());
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        if (!enabled || capturing) return;
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) return;
        // no capture while the HUD is hidden
        if (mc.field_1690.field_1842) return;
        long now = System.currentTimeMillis();
        // nextAt is never reset to 0, so the 20 s delay applies only once per instance.
        if (nextAt == 0L) {
            // first capture 20 s after joining
            nextAt = now + 20_000L;
        }
        if (now < nextAt) return;
        // The next slot is booked before the day check and the method lookup, so a skipped or
        // failed attempt waits a full interval. Example: 3 min gives 180000 ms.
        nextAt = now + Math.round(minutes * 60_000f);
        // floorMod keeps the value in 0..23999, even for negative input.
        long t = Math.floorMod(mc.field_1687.method_8532(), 24000L);
        // Times 12801 to 23199 are skipped when onlyDay is on.
        if (onlyDay && (t > 12800 && t < 23200)) return;
        Method m = Clips.findShot();
        if (m == null) return;
        class_276 rt = mc.method_1522();
        // Integer division with a minimum of 1. Example: 2560 px gives 2, and 1000 px gives 1.
        int scale = Math.max(1, rt.field_1482 / 1280); // target width ~1280 px
        Consumer<class_1011> got = img -> {
            try {
                BufferedImage bi = Clips.toImage(img, 1280);
                // write to a temporary file, then move it over the real one
                Path f = file();
                Files.createDirectories(f.getParent());
                // The temp file sits in the same directory, so the move replaces the picture
                // within one directory.
                Path tmp = f.resolveSibling("menu-background.tmp.png");
                ImageIO.write(bi, "png", tmp.toFile());
                Files.move(tmp, f,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {
                // next cycle tries again
            } finally {
                // The image is closed on every path, and capturing is released so the next cycle
                // can run.
                img.close();
                capturing = false;
            }
        };
        try {
            capturing = true;
            // Clips.withScale chooses between the two call shapes; the scale is passed only when
            // it is set.
            if (Clips.withScale) m.invoke(null, rt, scale, got);
            else m.invoke(null, rt, got);
        } catch (Exception e) {
            // next cycle tries again
            capturing = false;
        }
    }
}
