package net.minecraft;

public class class_437 implements class_4068, class_364 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public void method_25393() { }
    public void method_25419() { }
    public void method_25420(class_332 p0, int p1, int p2, float p3) { }
    public boolean method_25421() { return false; }
    public boolean method_25422() { return false; }
    public void method_25426() { }
    public void method_25432() { }
    public class_2561 method_25440() { return null; }
    public void method_29638(java.util.List p0) { }
    public <T extends class_364> T method_37063(T p0) { return p0; }
    public java.util.List<class_364> method_25396() { return null; }
    public void method_37066(class_364 p0) { }
    public void method_41843() { }
    public void method_48265(class_364 p0) { }
}
