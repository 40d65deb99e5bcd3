package net.minecraft;

public class class_1140 {
    public float method_4853(class_1113 p0) { return 0f; }
}
