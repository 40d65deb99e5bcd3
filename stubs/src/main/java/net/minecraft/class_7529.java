package net.minecraft;

public class class_7529 extends class_339 {
    public void method_44400(java.lang.String p0) { }
    public void method_44401(java.util.function.Consumer p0) { }
    public void method_44402(int p0) { }
}
