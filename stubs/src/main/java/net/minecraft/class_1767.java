package net.minecraft;

/** DyeColor: a dye colour (only red is named by 002). */
public enum class_1767 {
    /** RED */
    field_7964
}
