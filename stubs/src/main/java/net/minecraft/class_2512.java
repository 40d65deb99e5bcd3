package net.minecraft;

public class class_2512 {
    public static class_2680 method_10681(class_7871 p0, class_2487 p1) { return null; }
    public static class_2487 method_10686(class_2680 p0) { return null; }
}
