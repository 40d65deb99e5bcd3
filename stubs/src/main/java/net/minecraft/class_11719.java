package net.minecraft;

public class class_11719 {
    public static class class_11721 {
    }
}
