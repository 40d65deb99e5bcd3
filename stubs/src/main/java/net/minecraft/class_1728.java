package net.minecraft;

public class class_1728 extends class_1703 {
    public class_1916 method_17438() { return null; }
    public void method_20215(int p0) { }
    public void method_7650(int p0) { }
}
