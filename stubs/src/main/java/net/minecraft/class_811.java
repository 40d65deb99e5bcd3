package net.minecraft;

/** ItemDisplayContext: where an item is shown (hand, head, ground, ...). */
public enum class_811 {
    /** FIRST_PERSON_LEFT_HAND */
    field_4321,
    /** FIRST_PERSON_RIGHT_HAND */
    field_4322
}
