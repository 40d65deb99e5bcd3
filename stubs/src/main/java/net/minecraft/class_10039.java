package net.minecraft;

/** ItemEntityRenderState: a dropped item's render state. */
public class class_10039 extends class_10017 {
    /** uniqueOffset: the item's own bobbing phase */
    public float field_53435;
}
