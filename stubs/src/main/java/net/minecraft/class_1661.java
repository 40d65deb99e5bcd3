package net.minecraft;

public class class_1661 {
    public void method_61496(int p0) { }
    public class_1799 method_7391() { return null; }
}
