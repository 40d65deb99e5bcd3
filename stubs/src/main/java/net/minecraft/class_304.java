package net.minecraft;

public class class_304 {
    public boolean method_1434() { return false; }
    public boolean method_1436() { return false; }
    public class_2561 method_16007() { return null; }
    public void method_23481(boolean p0) { }
    public static class class_11900 {
    }
}
