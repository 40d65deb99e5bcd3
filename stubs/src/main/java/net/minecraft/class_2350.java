package net.minecraft;

public enum class_2350 {
    ;
    public static class_2350 method_10142(double p0, double p1, double p2) { return null; }
    public int method_10148() { return 0; }
    public class_2350 method_10153() { return null; }
    public int method_10164() { return 0; }
    public int method_10165() { return 0; }
    public class_2350.class_2351 method_10166() { return null; }
    public enum class_2351 {
        ;
        public boolean method_10179() { return false; }
    }
    public enum class_2353 {
        ;
    }
}
