package net.minecraft;

public class class_1702 {
    public int method_7586() { return 0; }
    public float method_7589() { return 0f; }
}
