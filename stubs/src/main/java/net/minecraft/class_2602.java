package net.minecraft;

public interface class_2602 {
    default void method_11148(class_2663 p0) { }
    default void method_49034(class_8143 p0) { }
}
