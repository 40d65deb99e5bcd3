package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** NativeImage: an ARGB picture in memory, read from and written to PNG. */
public class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    /**
     * The zero flag is ignored because a new BufferedImage always starts fully transparent,
     * whereas in the game's false leaves memory uncleared.
     */
    public class_1011(int width, int height, boolean zero) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    /** read(InputStream) */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Bad PNG");
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(read, 0, 0, null);
        return new class_1011(argb);
    }

    public BufferedImage standinImage() { return image; }

    /** getWidth */
    public int method_4307() { return image.getWidth(); }
    /** getHeight */
    public int method_4323() { return image.getHeight(); }
    /** getColorArgb */
    public int method_61940(int x, int y) { return image.getRGB(x, y); }
    /** setColorArgb */
    public void method_61941(int x, int y, int argb) { image.setRGB(x, y, argb); }

    /** writeTo(Path) as PNG */
    public void method_4314(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    /**
     * Frees nothing here; the game's frees the pixel memory.
     */
    @Override
    public void close() {
    }
}
