package net.minecraft;

public class class_2507 {
    public static class_2487 method_10625(java.io.DataInput p0, class_2505 p1) { return null; }
    public static class_2487 method_10629(java.io.InputStream p0, class_2505 p1) { return null; }
    public static void method_30614(class_2487 p0, java.nio.file.Path p1) { }
}
