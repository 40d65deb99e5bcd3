package net.minecraft;

public class class_7924 {
    public static class_5321 field_41223;
}
