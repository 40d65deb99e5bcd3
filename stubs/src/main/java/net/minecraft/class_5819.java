package net.minecraft;

public interface class_5819 {
    static class_5819 method_43047() { return null; }
    default int method_43048(int p0) { return 0; }
    default boolean method_43056() { return false; }
    default double method_43058() { return 0d; }
}
