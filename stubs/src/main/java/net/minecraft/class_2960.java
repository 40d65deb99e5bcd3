package net.minecraft;

public class class_2960 {
    public static class_2960 method_12829(java.lang.String p0) { return null; }
    public java.lang.String method_12832() { return null; }
    public java.lang.String method_12836() { return null; }
    public static class_2960 method_60655(java.lang.String p0, java.lang.String p1) { return null; }
}
