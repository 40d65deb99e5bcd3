package net.minecraft;

public class class_5838 {
    public static int field_28866;
}
