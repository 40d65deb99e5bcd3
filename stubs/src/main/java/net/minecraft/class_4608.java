package net.minecraft;

/** OverlayTexture: the hurt/white flash overlay of entities. */
public class class_4608 {
    /** DEFAULT_UV: packed overlay coordinates for "no overlay" */
    public static final int field_21444 = 10 << 16;
}
