package net.minecraft;

public class class_1144 {
    public void method_4870(class_1113 p0) { }
    public void method_4873(class_1113 p0) { }
    public void method_4878(class_1145 p0) { }
}
