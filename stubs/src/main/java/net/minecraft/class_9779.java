package net.minecraft;

public class class_9779 {
    public float method_60637(boolean p0) { return 0f; }
}
