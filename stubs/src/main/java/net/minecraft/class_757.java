package net.minecraft;

public class class_757 {
    public class_4184 method_19418() { return null; }
    public void method_3172(class_4184 p0, float p1, org.joml.Matrix4f p2) { }
    public void method_3186(class_4587 p0, float p1) { }
    public float method_3196(class_4184 p0, float p1, boolean p2) { return 0f; }
    public void method_3198(class_4587 p0, float p1) { }
}
