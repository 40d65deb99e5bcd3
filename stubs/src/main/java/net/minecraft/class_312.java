package net.minecraft;

public class class_312 {
    public void method_1598(long p0, double p1, double p2) { }
}
