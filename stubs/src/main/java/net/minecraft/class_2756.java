/*
 * An enum without class_3542 falls back to its lowercased name, which the game's EnumProperty does
 * not allow.
 */
package net.minecraft;

/** DoubleBlockHalf: the upper or lower half of a two-block-high block. */
public enum class_2756 implements class_3542 {
    /** UPPER */
    field_12609("upper"),
    /** LOWER */
    field_12607("lower");

    private final String name;

    class_2756(String name) { this.name = name; }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
