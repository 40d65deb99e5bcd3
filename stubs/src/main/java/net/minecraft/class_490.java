package net.minecraft;

public class class_490 extends class_465<class_1723> {
    public static void method_2486(class_332 p0, int p1, int p2, int p3, int p4, int p5, float p6, float p7, float p8, class_1309 p9) { }
}
