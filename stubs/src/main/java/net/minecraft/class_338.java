package net.minecraft;

public class class_338 {
    public java.util.List field_2061;
    public java.util.List field_2064;
    public void method_1808(boolean p0) { }
    public void method_1812(class_2561 p0) { }
    public void method_1815(class_303 p0) { }
    public void method_44811(class_2561 p0, class_7469 p1, class_7591 p2) { }
    public void method_58744(class_303 p0) { }
}
