package net.minecraft;

/** SlabType: a slab in the top or bottom half, or both. */
public enum class_2771 implements class_3542 {
    /** TOP */
    field_12681("top"),
    /** BOTTOM */
    field_12679("bottom"),
    /** DOUBLE */
    field_12682("double");

    private final String name;

    class_2771(String name) { this.name = name; }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
