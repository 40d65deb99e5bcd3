package net.minecraft;

public class class_7225 {
    public java.util.stream.Stream method_42017() { return null; }
    public static class class_7226 {
    }
    public interface class_7874 {
        default class_7225.class_7226 method_46762(class_5321 p0) { return null; }
    }
}
