package net.minecraft;

public class class_2338 {
    public static class_2338 field_10980;
    public class_2338 method_10062() { return null; }
    public long method_10063() { return 0; }
    public static int method_10071(long p0) { return 0; }
    public class_2338 method_10084() { return null; }
    public class_2338 method_10086(int p0) { return null; }
    public static class_2338 method_10092(long p0) { return null; }
    public static java.lang.Iterable method_10097(class_2338 p0, class_2338 p1) { return null; }
    public static class_2338 method_49637(double p0, double p1, double p2) { return null; }
    public static class_2338 method_49638(class_2374 p0) { return null; }
    public int method_10260() { return 0; }
    public double method_10262(class_2338 p0) { return 0d; }
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
    public java.lang.String method_23854() { return null; }
    public double method_40081(double p0, double p1, double p2) { return 0d; }
    public static class class_2339 extends class_2338 {
        public class_2338.class_2339 method_10100(int p0, int p1, int p2) { return null; }
        public class_2338.class_2339 method_10103(int p0, int p1, int p2) { return null; }
    }
}
