package net.minecraft;

/** EntityRenderState: what an entity renderer draws from, filled from the entity each frame. */
public class class_10017 {
    /** x */
    public double field_53325;
    /** y */
    public double field_53326;
    /** z */
    public double field_53327;
    /** age (ticks, with the frame's fraction) */
    public float field_53328;
    /** squaredDistanceToCamera */
    public double field_53332;
    /** invisible */
    public boolean field_53333;
    /** sneaking */
    public boolean field_53334;
    /** displayName: the name label, or null for none */
    public class_2561 field_53337;
    /** nameLabelPos: where the label sits, relative to the entity */
    public class_243 field_53338;
    /** light (packed block and sky light) */
    public int field_61820 = 0xF000F0;
}
