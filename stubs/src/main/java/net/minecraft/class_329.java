package net.minecraft;

public class class_329 {
    public void method_31977(class_332 p0, class_2960 p1, float p2) { }
}
