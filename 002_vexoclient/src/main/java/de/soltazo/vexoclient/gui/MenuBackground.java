package de.soltazo.vexoclient.gui;

import java.util.Random;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** The menu backdrop, chosen by GlobalConfig.menuBg:
 * 1 live: the live-wallpaper PNG from LiveBackground, Ken-Burns panning
 * 2 daytime: the classic scene tinted by your real time of day, stars at night
 * 3 custom: the user's own picture, panned like the live wallpaper
 * anything else (or a missing picture): classic sky, fireflies and three parallax hill layers
 * Every mode wears the same muted shade so the cards stay readable. */
public final class MenuBackground {

    private static final class_2960 SKY =
            class_2960.method_60655("vexoclient", "textures/gui/menubg/sky.png");
    private static final class_2960[] LAYERS = {
            class_2960.method_60655("vexoclient", "textures/gui/menubg/far.png"),
            class_2960.method_60655("vexoclient", "textures/gui/menubg/mid.png"),
            class_2960.method_60655("vexoclient", "textures/gui/menubg/near.png"),
    };
    /** The painted textures are 2400x1000; the blits use the full bitmap. */
    private static final int TW = 2400, TH = 1000;
    private static final float[] SPEED = {3f, 7f, 13f}, MOUSE = {4f, 9f, 16f};
    /**
     * Captured when the class loads, so time() counts seconds from the first use of
     * MenuBackground.
     */
    private static final long START = System.nanoTime();
    /** Fireflies: nx, ny, phase, speed. Fixed seed: same swarm every launch. */
    private static final float[][] FLIES = new float[28][4];
    /**
     * Smoothed pointer position as a 0..1 fraction of the window, starting at the center; it is
     * shared by every screen that draws this background.
     */
    private static float mx = 0.5f, my = 0.5f;

    static {
        Random r = new Random(42);
        for (float[] f : FLIES) {
            f[0] = r.nextFloat();
            // Positions fall in 0.55..0.95 of the height, keeping fireflies in the lower part.
            // Phases span 0..about 2π, and speeds span 0.6..1.6.
            f[1] = 0.55f + r.nextFloat() * 0.4f;
            f[2] = r.nextFloat() * 6.28f;
            f[3] = 0.6f + r.nextFloat();
        }
    }

    private MenuBackground() {}

    public static float time() {
        return (System.nanoTime() - START) / 1_000_000_000f;
    }

    /** Draws the background for the current mode; every mode gets the same muted shade on top
     * so the cards and text stay readable. All coordinates in GUI pixels. */
    public static void draw(class_332 ctx, int width, int height, int mouseX, int mouseY, boolean readable) {
        float t = time();
        // Eases the stored pointer 6% of the way toward the new position each frame. Math.max(1,
        // ...) keeps a zero-sized window from dividing by zero.
        mx += ((float) mouseX / Math.max(1, width) - mx) * 0.06f;
        my += ((float) mouseY / Math.max(1, height) - my) * 0.06f;
        int mode = de.soltazo.vexoclient.config.GlobalConfig.menuBg;
        // If the live picture cannot be drawn, this falls through to the classic scene rather than
        // leaving the screen blank.
        if (mode == 1 && de.soltazo.vexoclient.module.LiveBackground.active()
                && drawLive(ctx, width, height, t, de.soltazo.vexoclient.module.LiveBackground.file())) {
            shade(ctx, width, height, readable);
            return;
        }
        // Checking for the file first avoids asking the decoder for a picture that was never set.
        if (mode == 3 && java.nio.file.Files.isRegularFile(customFile())
                && drawLive(ctx, width, height, t, customFile())) {
            shade(ctx, width, height, readable);
            return;
        }
        // Cover scale against 2200x920 instead of the full 2400x1000, so the texture always
        // overhangs the window and leaves room to pan. For example, 1100x460 gives s = 0.5 and a
        // 1200x500 sky.
        float s = Math.max(width / 2200f, height / 920f);
        int dw = Math.round(TW * s), dh = Math.round(TH * s);
        // Sky, gently panning against the mouse
        int sx = Math.round(-(dw - width) / 2f - (mx - 0.5f) * 10f);
        int sy = Math.round(-(dh - height) / 2f - (my - 0.5f) * 6f);
        ctx.method_25302(class_10799.field_56883, SKY, sx, sy, 0, 0, dw, dh, TW, TH, TW, TH);
        // Fireflies: drifting, pulsing warm lights in the lower part of the screen
        for (float[] f : FLIES) {
            float x = (f[0] + t * 0.004f * f[3]) % 1f;
            float y = f[1] + (float) Math.sin(t * 0.7f * f[3] + f[2]) * 0.02f;
            // Alpha pulses between 60 and 200; the glow uses a quarter of that, 15 to 50.
            int a = Math.round(60 + 140 * (0.5f + 0.5f * (float) Math.sin(t * 1.6f * f[3] + f[2])));
            int px = Math.round(x * width), py = Math.round(y * height);
            ctx.method_25294(px - 1, py - 1, px + 2, py + 2, (a / 4) << 24 | 0xFFE7A0); // glow
            ctx.method_25294(px, py, px + 1, py + 1, (a << 24) | 0xFFF2C8);              // core
        }
        // Hills: width loops, back layers drift slower, the mouse adds parallax
        for (int i = 0; i < LAYERS.length; i++) {
            int lw = Math.round(TW * s);
            // Back layers have smaller SPEED and MOUSE values, so they move less. lw equals dw, so
            // the loop below tiles whole copies.
            float off = (t * SPEED[i] + (mx - 0.5f) * MOUSE[i] * 2f) % lw;
            int x0 = -Math.round(off);
            // Bottom-aligns each layer with the window, nudged by at most a quarter of its MOUSE
            // value.
            int y0 = height - dh + Math.round((my - 0.5f) * MOUSE[i] * 0.5f);
            for (int x = x0; x < width; x += lw) {
                ctx.method_25302(class_10799.field_56883, LAYERS[i], x, y0, 0, 0, lw, dh, TW, TH, TW, TH);
            }
        }
        if (mode == 2) {
            daytime(ctx, width, height, t);
        }
        shade(ctx, width, height, readable);
    }

    /** The user's own picture; GalleryScreen's shared decoder turns the file into a texture. */
    public static java.nio.file.Path customFile() {
        return de.soltazo.vexoclient.config.VexoPaths.file("menu-custom.png");
    }

    /** Stores a user-picked image as the background. Big photos are scaled down
     * to GPU-friendly size; returns false if the file is not readable. */
    public static boolean setCustom(java.nio.file.Path src) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(src.toFile());
            // ImageIO.read returns null when no reader recognizes the format.
            if (img == null) return false;
            // Only pictures wider than 2560 px are shrunk, keeping their aspect ratio: 5120x2880
            // becomes 2560x1440. Narrower ones are written unchanged. The scaled copy is RGB, so
            // any transparency is dropped.
            if (img.getWidth() > 2560) {
                int h = img.getHeight() * 2560 / img.getWidth();
                java.awt.image.BufferedImage s = new java.awt.image.BufferedImage(2560, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = s.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(img, 0, 0, 2560, h, null);
                g.dispose();
                img = s;
            }
            javax.imageio.ImageIO.write(img, "png", customFile().toFile());
            GalleryScreen.forget(customFile()); // re-decode the fresh picture
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Tint that follows the real clock: a warm glow around dawn and dusk, a dark
     * overlay with twinkling stars at night. Drawn before the shade so the
     * cards stay readable. */
    private static void daytime(class_332 ctx, int width, int height, float t) {
        java.time.LocalTime now = java.time.LocalTime.now();
        float h = now.getHour() + now.getMinute() / 60f; // 0..24
        // Night is 1 before 5:00 and after 22:00. It ramps 1→0 over 5–7 and 0→1 over 20–22. For
        // example, 6:00 gives 0.5.
        float night = (h < 5 || h > 22) ? 1f : (h < 7 ? (7 - h) / 2f : (h > 20 ? (h - 20) / 2f : 0f));
        // Dusk peaks at 1 at 7:00 and 19:00 and falls linearly to 0 two hours either side. For
        // example, 6:00 gives 0.5.
        float dusk = (h >= 5 && h < 9) ? 1f - Math.abs(h - 7f) / 2f
                : (h > 17 && h <= 21) ? 1f - Math.abs(h - 19f) / 2f : 0f;
        if (dusk > 0) {
            int a = Math.round(90 * Math.max(0, dusk));
            ctx.method_25296(0, 0, width, height, (a / 3) << 24 | 0x5A2A7A, a << 24 | 0xFF7A2A);
        }
        if (night > 0) {
            int a = Math.round(150 * Math.min(1f, night));
            ctx.method_25296(0, 0, width, height, a << 24 | 0x020414, (a * 2 / 3) << 24 | 0x060A26);
            // Reseeding on every call puts each star in the same place every frame; only the
            // twinkle changes. The draws below must keep their order, or the stars move.
            Random r = new Random(7); // same stars every launch
            for (int i = 0; i < 90; i++) {
                // Stars stay in the top half. Math.max(1, ...) is needed because nextInt rejects a
                // bound of 0.
                int sx = r.nextInt(Math.max(1, width)), sy = r.nextInt(Math.max(1, height / 2));
                float tw = 0.5f + 0.5f * (float) Math.sin(t * (1f + r.nextFloat() * 2f) + i);
                // At full night the alpha runs 90..240, so the 255 clamp only guards larger
                // inputs.
                int sa = Math.round(night * (90 + 150 * tw));
                ctx.method_25294(sx, sy, sx + 1, sy + 1, (Math.min(255, sa) << 24) | 0xFFFFFF);
            }
        }
    }

    /** Fit the picture to the window like CSS cover. */
    private static boolean drawLive(class_332 ctx, int width, int height, float t, java.nio.file.Path file) {
        GalleryScreen.Tex tx = GalleryScreen.tex(file, true);
        if (tx == null) return false;
        // 8% extra scale guarantees horizontal slack to pan. For example, a 1920x1080 picture in
        // 1280x720 gives s = 0.72, a 1382x778 draw and 102 px of travel.
        float s = Math.max((float) width / tx.w(), (float) height / tx.h()) * 1.08f;
        int dw = Math.round(tx.w() * s), dh = Math.round(tx.h() * s);
        // Slow Ken-Burns drift from side to side
        float pan = (float) Math.sin(t * 0.05f) * 0.5f + 0.5f;
        int x = Math.round(-(dw - width) * pan);
        int y = -(dh - height) / 2;
        ctx.method_25302(class_10799.field_56883, tx.id(), x, y, 0, 0, dw, dh, tx.w(), tx.h(), tx.w(), tx.h());
        ctx.method_25296(0, 0, width, height, 0x5017122B, 0xA007060D);
        return true;
    }

    /** One muted grading for every mode: dark readable edge behind the cards,
     * gentle bottom vignette, glass lift at the top. */
    private static void shade(class_332 ctx, int width, int height, boolean readable) {
        if (readable) {
            int w = Math.min(width, 420);
            // Draws 2-px strips whose alpha falls off quadratically from 170 at the left edge over
            // at most 420 px. At x = 210 of 420, k = 0.5, giving an alpha of about 43.
            for (int x = 0; x < w; x += 2) {
                float k = 1f - (float) x / w;
                int a = Math.round(170f * k * k);
                ctx.method_25294(x, 0, x + 2, height, (a << 24) | 0x0A0716);
            }
        }
        // Darkens the bottom 60 px, ending at 0x90 black, and lifts the top 40 px from 0x50.
        ctx.method_25296(0, height - 60, width, height, 0, 0x90000000);
        ctx.method_25296(0, 0, width, 40, 0x50000000, 0);
    }
}
