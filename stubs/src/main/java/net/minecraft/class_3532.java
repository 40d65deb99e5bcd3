package net.minecraft;

public class class_3532 {
    public static double method_15349(double p0, double p1) { return 0d; }
    public static double method_15350(double p0, double p1, double p2) { return 0d; }
    public static float method_15363(float p0, float p1, float p2) { return 0f; }
    public static float method_15393(float p0) { return 0f; }
}
