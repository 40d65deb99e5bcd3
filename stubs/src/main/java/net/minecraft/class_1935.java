package net.minecraft;

/** ItemConvertible: something that has an item form (items and blocks). */
public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
