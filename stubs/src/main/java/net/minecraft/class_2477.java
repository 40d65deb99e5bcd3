package net.minecraft;

public class class_2477 {
    public static class_2477 method_10517() { return null; }
    public class_5481 method_30934(class_2561 p0) { return null; }
}
