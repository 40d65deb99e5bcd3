package net.minecraft;

public class class_342 extends class_339 {
    public void method_1852(java.lang.String p0) { }
    public void method_1858(boolean p0) { }
    public void method_1863(java.util.function.Consumer p0) { }
    public void method_1880(int p0) { }
    public java.lang.String method_1882() { return null; }
    public void method_1890(java.util.function.Predicate p0) { }
    public void method_47404(class_2561 p0) { }
}
