package net.minecraft;

public class class_7919 {
    public static class_7919 method_47407(class_2561 p0) { return null; }
}
