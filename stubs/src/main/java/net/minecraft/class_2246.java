package net.minecraft;

public class class_2246 {
    public static class_2248 field_46286;
    public static class_2248 field_46287;
}
