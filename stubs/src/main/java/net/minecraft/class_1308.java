package net.minecraft;

public class class_1308 extends class_1309 {
    public void method_5971() { }
    public void method_5977(boolean p0) { }
}
