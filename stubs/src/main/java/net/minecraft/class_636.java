package net.minecraft;

public class class_636 {
    public class_1269 method_2896(class_746 p0, class_1268 p1, class_3965 p2) { return null; }
    public void method_2897(class_1657 p0) { }
    public boolean method_2902(class_2338 p0, class_2350 p1) { return false; }
    public void method_2906(int p0, int p1, int p2, class_1713 p3, class_1657 p4) { }
    public boolean method_2908() { return false; }
    public void method_2909(class_1799 p0, int p1) { }
    public boolean method_2910(class_2338 p0, class_2350 p1) { return false; }
    public void method_2918(class_1657 p0, class_1297 p1) { }
    public class_1269 method_2919(class_1657 p0, class_1268 p1) { return null; }
    public class_1934 method_2920() { return null; }
    public void method_2925() { }
}
