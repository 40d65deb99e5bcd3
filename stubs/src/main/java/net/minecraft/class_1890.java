package net.minecraft;

public class class_1890 {
    public static boolean method_60142(class_1799 p0, class_9331 p1) { return false; }
}
