package net.minecraft;

public class class_355 {
    public class_2561 method_1918(class_640 p0) { return null; }
}
