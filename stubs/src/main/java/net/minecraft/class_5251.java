package net.minecraft;

public class class_5251 {
    public int method_27716() { return 0; }
    public static class_5251 method_27717(int p0) { return null; }
}
