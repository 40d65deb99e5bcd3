package net.minecraft;

/**
 * OverlayTexture: the hurt/white flash overlay of entities, a 16x16 image: the upper half the red hurt tint, the
 * lower half white fading out to the right.
 */
public class class_4608 {
    /** DEFAULT_UV: packed overlay coordinates for "no overlay" */
    public static final int field_21444 = 10 << 16;

    /** the image's ARGB colours, row by row */
    private final int[] pixels = new int[16 * 16];

    /**
     * The colours only stay in this array, where the game uploads them as a texture.
     */
    public class_4608() {
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                pixels[y * 16 + x] = y < 8 ? -1308622848 : (int) ((1.0F - x / 15.0F * 0.75F) * 255.0F) << 24 | 0xFFFFFF;
            }
        }
    }
}
