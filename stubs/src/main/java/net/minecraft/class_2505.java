package net.minecraft;

public class class_2505 {
    public static class_2505 method_53899(long p0) { return null; }
}
