package net.minecraft;

public class class_4069 {
    public void method_25395(class_364 p0) { }
}
