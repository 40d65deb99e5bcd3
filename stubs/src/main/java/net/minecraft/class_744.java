package net.minecraft;

public class class_744 {
    public class_10185 field_54155;
    public void method_3129(boolean p0, float p1) { }
}
