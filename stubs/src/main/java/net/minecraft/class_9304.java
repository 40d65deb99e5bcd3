package net.minecraft;

public class class_9304 {
    public java.util.Set method_57534() { return null; }
    public int method_57536(class_6880 p0) { return 0; }
    public boolean method_57543() { return false; }
}
