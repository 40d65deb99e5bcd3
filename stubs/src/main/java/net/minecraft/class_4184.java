package net.minecraft;

public class class_4184 {
    public void method_19321(class_1937 p0, class_1297 p1, boolean p2, boolean p3, float p4) { }
    public void method_19325(float p0, float p1) { }
    public void method_19327(double p0, double p1, double p2) { }
    public float method_19329() { return 0f; }
    public float method_19330() { return 0f; }
    public boolean method_19333() { return false; }
    public class_5636 method_19334() { return null; }
}
