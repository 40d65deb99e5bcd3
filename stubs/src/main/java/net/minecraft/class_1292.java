package net.minecraft;

public class class_1292 {
    public static class_2561 method_5577(class_1293 p0, float p1, float p2) { return null; }
}
