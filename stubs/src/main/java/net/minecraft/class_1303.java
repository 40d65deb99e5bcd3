package net.minecraft;

public class class_1303 extends class_1297 {
    public int method_5919() { return 0; }
}
