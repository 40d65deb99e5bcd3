package net.minecraft;

public class class_1750 {
    public boolean method_7716() { return false; }
    public class_2338 method_8037() { return null; }
}
