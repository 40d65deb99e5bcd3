package net.minecraft;

public class class_238 {
    public double field_1320;
    public double field_1321;
    public double field_1322;
    public double field_1323;
    public double field_1324;
    public double field_1325;
    public class_243 method_1005() { return null; }
    public class_238 method_1014(double p0) { return null; }
    public double method_49271(class_243 p0) { return 0d; }
    public class_238 method_989(double p0, double p1, double p2) { return null; }
    public java.util.Optional method_992(class_243 p0, class_243 p1) { return null; }
    public boolean method_994(class_238 p0) { return false; }
}
