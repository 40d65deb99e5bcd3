package net.minecraft;

public class class_309 {
    public void method_1455(java.lang.String p0) { }
    public java.lang.String method_1460() { return null; }
}
