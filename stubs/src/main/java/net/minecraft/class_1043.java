package net.minecraft;

public class class_1043 extends class_1044 {
    public void method_4524() { }
    public class_1011 method_4525() { return null; }
}
