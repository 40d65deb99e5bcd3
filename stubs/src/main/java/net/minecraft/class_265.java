package net.minecraft;

public class class_265 {
    public java.util.List method_1090() { return null; }
    public double method_1105(class_2350.class_2351 p0) { return 0d; }
    public boolean method_1110() { return false; }
}
