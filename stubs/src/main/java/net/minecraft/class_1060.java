package net.minecraft;

public class class_1060 {
    public void method_4615(class_2960 p0) { }
    public void method_4616(class_2960 p0, class_1044 p1) { }
    public class_1044 method_4619(class_2960 p0) { return null; }
}
