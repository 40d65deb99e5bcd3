package net.minecraft;

import java.awt.image.BufferedImage;

/** Framebuffer: the last frame the host drew, as an image the size of the window. */
public class class_276 {
    /** textureWidth */
    public int field_1482;
    /** textureHeight */
    public int field_1481;
    private BufferedImage image;

    /** The host hands over each finished frame. */
    public void standinSetImage(BufferedImage frame) {
        image = frame;
        // These are zero until the first frame, unlike the game's framebuffer, which is sized when
        // it is made.
        field_1482 = frame.getWidth();
        field_1481 = frame.getHeight();
    }

    /** The last frame, or null before the first. */
    public BufferedImage standinImage() { return image; }
}
