package net.minecraft;

/** Arm: the left or right arm (main hand side). */
public enum class_1306 {
    /** LEFT */
    field_6182,
    /** RIGHT */
    field_6183
}
