package net.minecraft;

public class class_2248 {
    public static class_2248 method_9503(class_1792 p0) { return null; }
    public class_5250 method_9518() { return null; }
    public class_2680 method_9564() { return null; }
    public class_1792 method_8389() { return null; }
}
