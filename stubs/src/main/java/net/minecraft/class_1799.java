package net.minecraft;

public class class_1799 {
    public static class_1799 field_8037;
    public boolean method_31573(class_6862 p0) { return false; }
    public boolean method_31574(class_1792 p0) { return false; }
    public static boolean method_31577(class_1799 p0, class_1799 p1) { return false; }
    public class_1799 method_46651(int p0) { return null; }
    public java.lang.Object method_57379(class_9331 p0, java.lang.Object p1) { return null; }
    public java.lang.Object method_57381(class_9331 p0) { return null; }
    public class_1792 method_7909() { return null; }
    public int method_7914() { return 0; }
    public int method_7919() { return 0; }
    public float method_7924(class_2680 p0) { return 0f; }
    public int method_7936() { return 0; }
    public boolean method_7946() { return false; }
    public int method_7947() { return 0; }
    public boolean method_7951(class_2680 p0) { return false; }
    public boolean method_7960() { return false; }
    public boolean method_7963() { return false; }
    public class_2561 method_7964() { return null; }
    public class_1799 method_7972() { return null; }
    public static boolean method_7973(class_1799 p0, class_1799 p1) { return false; }
    public boolean method_57826(class_9331 p0) { return false; }
}
