package net.minecraft;

public class class_2945 {
    public java.lang.Object method_12789(class_2940 p0) { return null; }
}
