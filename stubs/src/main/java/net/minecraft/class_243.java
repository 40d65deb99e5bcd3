package net.minecraft;

public class class_243 {
    public double field_1350;
    public double field_1351;
    public double field_1352;
    public static class_243 field_1353;
    public class_243 method_1019(class_243 p0) { return null; }
    public class_243 method_1020(class_243 p0) { return null; }
    public class_243 method_1021(double p0) { return null; }
    public double method_1022(class_243 p0) { return 0d; }
    public double method_1025(class_243 p0) { return 0d; }
    public double method_1028(double p0, double p1, double p2) { return 0d; }
    public class_243 method_1029() { return null; }
    public class_243 method_1031(double p0, double p1, double p2) { return null; }
    public double method_1033() { return 0d; }
    public static class_243 method_24953(class_2338 p0) { return null; }
    public static class_243 method_24955(class_2338 p0) { return null; }
    public double method_37267() { return 0d; }
}
