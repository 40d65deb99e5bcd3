package net.minecraft;

public class class_2259 {
    public static java.lang.String method_9685(class_2680 p0) { return null; }
}
