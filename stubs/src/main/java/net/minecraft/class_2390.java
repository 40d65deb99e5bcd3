package net.minecraft;

/** DustParticleEffect: a coloured dust particle (RGB colour, size). */
public class class_2390 implements class_2394 {
    private final int color;
    private final float scale;

    public class_2390(int color, float scale) {
        this.color = color;
        // Stored as given; the game clamps scale to 0.01–4.
        this.scale = scale;
    }

    @Override
    public String toString() { return String.format("minecraft:dust #%06X %.2f", color & 0xFFFFFF, scale); }
}
