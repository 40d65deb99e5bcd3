package net.minecraft;

public class class_639 {
    public static class_639 method_2950(java.lang.String p0) { return null; }
    public static boolean method_36224(java.lang.String p0) { return false; }
}
