package net.minecraft;

/** BedPart: the head or foot half of a bed. */
public enum class_2742 implements class_3542 {
    /** HEAD */
    field_12560("head"),
    /** FOOT */
    field_12557("foot");

    private final String name;

    class_2742(String name) { this.name = name; }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
