package net.minecraft;

public class class_2663 {
    public class_1297 method_11469(class_1937 p0) { return null; }
    public byte method_11470() { return 0; }
}
