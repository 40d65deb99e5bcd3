package net.minecraft;

public class class_898 {
    public boolean method_3950(class_1297 p0, class_4604 p1, double p2, double p3, double p4) { return false; }
}
