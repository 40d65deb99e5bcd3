package net.minecraft;

public class class_2828 {
    public static class class_2831 extends class_2828 {
    }
}
