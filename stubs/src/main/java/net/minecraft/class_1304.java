package net.minecraft;

/** EquipmentSlot: where a living entity holds or wears a stack. */
public enum class_1304 {
    /** MAINHAND */
    field_6173,
    /** OFFHAND */
    field_6171,
    /** FEET */
    field_6166,
    /** LEGS */
    field_6172,
    /** CHEST */
    field_6174,
    /** HEAD */
    field_6169
}
