package net.minecraft;

public interface class_1145 {
    default void method_4884(class_1113 p0, class_1146 p1, float p2) { }
}
