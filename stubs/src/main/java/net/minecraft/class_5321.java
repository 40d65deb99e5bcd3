package net.minecraft;

public class class_5321<T> {
    public class_2960 method_29177() { return null; }
    public static class_5321 method_29179(class_5321 p0, class_2960 p1) { return null; }
}
