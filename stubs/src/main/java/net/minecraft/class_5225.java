package net.minecraft;

public class class_5225 {
    public float method_27488(class_2561 p0) { return 0f; }
    public float method_30875(class_5481 p0) { return 0f; }
}
