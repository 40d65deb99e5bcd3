package net.minecraft;

public class class_4603 {
    public void method_23067(class_310 p0, class_4587 p1) { }
    public void method_23070(class_310 p0, class_4587 p1) { }
}
