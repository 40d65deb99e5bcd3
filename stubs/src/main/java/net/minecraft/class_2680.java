package net.minecraft;

public class class_2680 {
    public java.lang.Comparable method_11654(class_2769 p0) { return null; }
    public java.util.Map method_11656() { return null; }
    public java.lang.Object method_11657(class_2769 p0, java.lang.Comparable p1) { return null; }
    public boolean method_28498(class_2769 p0) { return false; }
    public java.util.Collection method_28501() { return null; }
    public boolean method_26164(class_6862 p0) { return false; }
    public boolean method_26170(class_1937 p0, class_2338 p1, class_1299 p2) { return false; }
    public class_2680 method_26185(class_2415 p0) { return null; }
    public class_2680 method_26186(class_2470 p0) { return null; }
    public class_3908 method_26196(class_1937 p0, class_2338 p1) { return null; }
    public class_2248 method_26204() { return null; }
    public class_3620 method_26205(class_1937 p0, class_2338 p1) { return null; }
    public boolean method_26206(class_1937 p0, class_2338 p1, class_2350 p2) { return false; }
    public boolean method_26212(class_1937 p0, class_2338 p1) { return false; }
    public int method_26213() { return 0; }
    public float method_26214(class_1937 p0, class_2338 p1) { return 0f; }
    public boolean method_26215() { return false; }
    public boolean method_26216() { return false; }
    public class_265 method_26218(class_1937 p0, class_2338 p1) { return null; }
    public boolean method_26219() { return false; }
    public class_265 method_26220(class_1937 p0, class_2338 p1) { return null; }
    public class_3610 method_26227() { return null; }
    public boolean method_26234(class_1937 p0, class_2338 p1) { return false; }
    public boolean method_27852(class_2248 p0) { return false; }
    public boolean method_29291() { return false; }
    public boolean method_31709() { return false; }
    public boolean method_45474() { return false; }
}
