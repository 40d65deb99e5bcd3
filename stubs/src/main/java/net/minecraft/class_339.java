package net.minecraft;

public class class_339 implements class_4068, class_364, class_8021 {
    public boolean field_22763;
    public boolean field_22764;
    public void method_25355(class_2561 p0) { }
    public void method_25358(int p0) { }
    public class_2561 method_25369() { return null; }
    public void method_47400(class_7919 p0) { }
}
