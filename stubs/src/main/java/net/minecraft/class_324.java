package net.minecraft;

/** BlockColors: tint colours of blocks (grass, leaves, water); the stand-in has no tinted blocks. */
public class class_324 {
    /** getColor: the colour for a tint index, -1 when the block has no colour provider */
    public int method_1697(class_2680 state, class_1937 world, class_2338 pos, int tintIndex) {
        // Always -1 in this stub. Minecraft's BlockColors gives grass, foliage and water their
        // biome tint.
        return -1;
    }
}
