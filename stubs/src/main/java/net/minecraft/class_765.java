package net.minecraft;

public class class_765 {
    public static int method_62228(int p0, int p1) { return 0; }
}
