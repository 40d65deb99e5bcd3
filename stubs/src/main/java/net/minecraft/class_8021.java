package net.minecraft;

public interface class_8021 {
    default int method_25364() { return 0; }
    default int method_25368() { return 0; }
    default void method_46419(int p0) { }
    default void method_46421(int p0) { }
    default int method_46426() { return 0; }
    default int method_46427() { return 0; }
}
