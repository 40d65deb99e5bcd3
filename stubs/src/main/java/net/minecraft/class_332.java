/*
 * Paints the GUI with Java2D into a CPU image instead of through Minecraft's GPU render pipelines,
 * so the notes below mark only what this painter leaves out or replaces.
 */
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * DrawContext: paints the GUI of one frame into a Java2D image, in GUI coordinates (the window's
 * pixels divided by the GUI scale), through the matrix stack and the scissor rectangles.
 * Textures are drawn from the PNG on the classpath or the registered image where there is one.
 */
public class class_332 {
    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale, scaledWidth, scaledHeight;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(32);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.scaledWidth = image.getWidth() / scale;
        this.scaledHeight = image.getHeight() / scale;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.SrcOver);
    }

    public BufferedImage standinImage() { return image; }

    /** getMatrices */
    public Matrix3x2fStack method_51448() { return matrices; }

    /** getScaledWindowWidth */
    public int method_51421() { return scaledWidth; }

    /** getScaledWindowHeight */
    public int method_51443() { return scaledHeight; }

    /** createNewRootLayer: later drawing goes on top; painting in order already does that */
    public void method_71048() { }

    private Graphics2D prepare() {
        g.setTransform(new AffineTransform());
        Rectangle clip = scissors.peek();
        g.setClip(clip);
        Matrix3x2f m = matrices;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
        return g;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        prepare().setColor(color(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** fillGradient: top colour to bottom colour */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        prepare().setPaint(new GradientPaint(0, y1, color(top), 0, y2, color(bottom)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** enableScissor: later drawing stays inside this rectangle (and any outer one) */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Matrix3x2f m = matrices;
        float ax = (m.m00 * x1 + m.m10 * y1 + m.m20) * scale, ay = (m.m01 * x1 + m.m11 * y1 + m.m21) * scale;
        float bx = (m.m00 * x2 + m.m10 * y2 + m.m20) * scale, by = (m.m01 * x2 + m.m11 * y2 + m.m21) * scale;
        Rectangle r = new Rectangle(Math.round(Math.min(ax, bx)), Math.round(Math.min(ay, by)),
                Math.round(Math.abs(bx - ax)), Math.round(Math.abs(by - ay)));
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? r : r.intersection(outer));
    }

    /** disableScissor */
    public void method_44380() {
        scissors.poll();
    }

    /** drawText(String); returns nothing in this game version */
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) method_51430(font, class_2561.method_43470(text).method_30937(), x, y, color, shadow);
    }

    /** drawText(Text) */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text != null) method_51430(font, text.method_30937(), x, y, color, shadow);
    }

    /** drawText(OrderedText): a text colour without alpha draws nothing */
    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        if (shadow) paintText(font, text, x + 1, y + 1, color, true);
        paintText(font, text, x, y, color, false);
    }

    private void paintText(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        Graphics2D g2 = prepare();
        int[] pen = {x};
        text.accept((i, style, cp) -> {
            int c = color;
            if (style.method_10973() != null) c = (color & 0xFF000000) | style.method_10973().method_27716();
            if (shadow) c = (c & 0xFF000000) | ((c >> 2) & 0x3F3F3F);
            g2.setColor(color(c));
            g2.setFont(font.awtFont(style));
            String s = new String(Character.toChars(cp));
            g2.drawString(s, pen[0], y + 8);
            int w = font.width(cp, style);
            // Only underline is drawn as a line; struck-through text gets no line here, though
            // Minecraft draws one.
            if (style.method_10965()) g2.fillRect(pen[0], y + 9, w, 1);
            pen[0] += w;
            return true;
        });
    }

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    /** drawTooltip */
    public void method_64038(class_327 font, List<class_2561> lines, Optional<?> data, int x, int y) {
        // The Optional tooltip data is ignored, so extra content such as a bundle's items is not
        // shown as it is in Minecraft.
        if (lines.isEmpty()) return;
        int w = 0;
        for (class_2561 l : lines) w = Math.max(w, font.method_27525(l));
        int h = lines.size() * 10 - 2;
        int tx = x + 12, ty = y - 12;
        if (tx + w + 4 > scaledWidth) tx = Math.max(4, x - 16 - w);
        ty = Math.max(4, Math.min(ty, scaledHeight - h - 4));
        method_25294(tx - 3, ty - 3, tx + w + 3, ty + h + 3, 0xF0100010);
        method_25294(tx - 3, ty - 3, tx + w + 3, ty - 2, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) method_51439(font, lines.get(i), tx, ty + i * 10, 0xFFFFFFFF, true);
    }

    /** drawItem: the item's icon; item art is not shipped, so a square in a colour of its id with its initial */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        int rgb = 0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x404040;
        method_25294(x + 1, y + 1, x + 15, y + 15, rgb);
        method_25294(x + 1, y + 14, x + 15, y + 15, 0x60000000);
        method_51433(class_310.method_1551().field_1772, id.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF, true);
    }

    /** drawStackOverlay: the count and the damage bar */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        if (stack.method_7947() != 1) {
            String n = String.valueOf(stack.method_7947());
            method_51433(font, n, x + 17 - font.method_1727(n), y + 9, 0xFFFFFFFF, true);
        }
        if (stack.method_7963() && stack.method_7919() > 0) {
            int max = stack.method_7936();
            int bar = Math.round(13f * (max - stack.method_7919()) / max);
            method_25294(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            // The bar is always green here, where Minecraft shades it from green toward red as the
            // damage grows.
            method_25294(x + 2, y + 13, x + 2 + bar, y + 14, 0xFF00FF00);
        }
    }

    /** drawTexture(pipeline, id, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        method_25302(pipeline, id, x, y, u, v, w, h, w, h, texW, texH);
    }

    /** drawTexture(..., regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25302(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int texW, int texH) {
        method_25293(pipeline, id, x, y, u, v, w, h, regionW, regionH, texW, texH, -1);
    }

    /** drawTexture(..., color): tinted by an ARGB colour */
    public void method_25293(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int texW, int texH, int color) {
        BufferedImage tex = class_1060.standinImage(id);
        if (tex == null) {
            // A texture that cannot be found gives a faint grey box, where Minecraft draws its
            // magenta and black missing-texture pattern.
            method_25294(x, y, x + w, y + h, 0x40808080);
            return;
        }
        int sx = Math.round(u * tex.getWidth() / texW), sy = Math.round(v * tex.getHeight() / texH);
        int sw = Math.max(1, Math.round((float) regionW * tex.getWidth() / texW));
        int sh = Math.max(1, Math.round((float) regionH * tex.getHeight() / texH));
        sw = Math.min(sw, tex.getWidth() - sx);
        sh = Math.min(sh, tex.getHeight() - sy);
        if (sw <= 0 || sh <= 0) return;
        BufferedImage region = tex.getSubimage(sx, sy, sw, sh);
        if (color != -1) region = tinted(region, color);
        prepare().drawImage(region, x, y, w, h, null);
    }

    /** The picture with each pixel's colour and alpha multiplied by an ARGB colour. */
    private static BufferedImage tinted(BufferedImage src, int color) {
        int ta = color >>> 24, tr = (color >> 16) & 0xFF, tg = (color >> 8) & 0xFF, tb = color & 0xFF;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                int a = (p >>> 24) * ta / 255, r = ((p >> 16) & 0xFF) * tr / 255, g = ((p >> 8) & 0xFF) * tg / 255, b = (p & 0xFF) * tb / 255;
                out.setRGB(x, y, a << 24 | r << 16 | g << 8 | b);
            }
        }
        return out;
    }

    /** drawGuiTexture: a sprite of the GUI atlas; not shipped, drawn as a faint square */
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int w, int h) {
        method_25294(x, y, x + w, y + h, 0x40FFFFFF);
    }
}
