package net.minecraft;

public class class_3908 {
    public class_2561 method_5476() { return null; }
}
