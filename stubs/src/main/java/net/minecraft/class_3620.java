package net.minecraft;

public class class_3620 {
    public static class_3620 field_16008;
    public int field_16011;
    public static class_3620 field_16019;
}
