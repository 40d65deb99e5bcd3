package net.minecraft;

public class class_1293 {
    public boolean method_48559() { return false; }
    public int method_5578() { return 0; }
    public class_6880 method_5579() { return null; }
    public int method_5584() { return 0; }
    public boolean method_5591() { return false; }
}
