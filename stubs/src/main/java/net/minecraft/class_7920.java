package net.minecraft;

/** PlayerSkinType: the arm model of a skin. */
public enum class_7920 {
    /** SLIM */
    field_41122,
    /** WIDE */
    field_41123
}
