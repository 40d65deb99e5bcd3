package net.minecraft;

public class class_1102 implements class_1113 {
    public boolean field_18936;
    public double field_5439;
    public class_1113.class_1114 field_5440;
    public float field_5441;
    public float field_5442;
    public boolean field_5446;
    public double field_5449;
    public double field_5450;
    public int field_5451;
}
