package net.minecraft;

public interface class_1117 extends class_1113 {
    default void method_16896() { }
    default boolean method_4793() { return false; }
}
