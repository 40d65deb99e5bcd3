package net.minecraft;

public class class_3610 {
    public boolean method_15767(class_6862 p0) { return false; }
    public boolean method_15769() { return false; }
    public boolean method_15771() { return false; }
}
