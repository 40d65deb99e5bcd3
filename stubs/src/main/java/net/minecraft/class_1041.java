package net.minecraft;

/** Window: the game window's GLFW handle, its size in pixels and the GUI scale. */
public final class class_1041 {
    private final long handle;
    private int width, height, scale;

    public class_1041(long handle, int width, int height) {
        this.handle = handle;
        standinResize(width, height);
    }

    /** Resizes; the GUI scale is the largest that leaves at least 320x240 GUI pixels, as the game's "auto" scale. */
    public void standinResize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        int s = 1;
        while (this.width / (s + 1) >= 320 && this.height / (s + 1) >= 240) s++;
        // Scaled sizes round down, so 1366x768 gives scale 3 and width 455, where the game rounds
        // up to 456.
        scale = s;
    }

    /** getHandle: 0 without a window */
    public long method_4490() { return handle; }
    /** getScaledWidth */
    public int method_4486() { return width / scale; }
    /** getScaledHeight */
    public int method_4502() { return height / scale; }
    /** getScaleFactor */
    public int method_4495() { return scale; }
    /** getFramebufferWidth */
    public int method_4489() { return width; }
    /** getFramebufferHeight */
    public int method_4506() { return height; }
}
