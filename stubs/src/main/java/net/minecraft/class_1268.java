package net.minecraft;

/** Hand: the main hand or the offhand. */
public enum class_1268 {
    /** MAIN_HAND */
    field_5808,
    /** OFF_HAND */
    field_5810
}
