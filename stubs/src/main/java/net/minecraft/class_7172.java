package net.minecraft;

public class class_7172<T> {
    public java.lang.Object field_37868;
    public void method_41748(java.lang.Object p0) { }
    public java.lang.Object method_41753() { return null; }
}
