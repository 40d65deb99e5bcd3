package net.minecraft;

public class class_638 extends class_1937 {
    public java.lang.Iterable method_18112() { return null; }
    public void method_2945(int p0, class_1297.class_5529 p1) { }
    public void method_53875(class_1297 p0) { }
    public static class class_5271 {
        public void method_165(long p0) { }
    }
}
