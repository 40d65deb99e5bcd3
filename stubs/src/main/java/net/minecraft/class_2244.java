package net.minecraft;

public class class_2244 extends class_2248 {
    public static class_2754 field_9967;
}
