package net.minecraft;

public class class_3851 {
    public class_3850 method_7231() { return null; }
}
