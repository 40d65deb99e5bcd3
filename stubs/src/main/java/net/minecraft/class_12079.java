package net.minecraft;

public class class_12079 {
    public static class class_10726 {
    }
}
