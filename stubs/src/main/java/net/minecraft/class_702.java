package net.minecraft;

public class class_702 {
    public class_703 method_3056(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6) { return null; }
}
