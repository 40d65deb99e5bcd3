package net.minecraft;

public class class_1041 {
    public int method_4486() { return 0; }
    public long method_4490() { return 0; }
    public int method_4502() { return 0; }
}
