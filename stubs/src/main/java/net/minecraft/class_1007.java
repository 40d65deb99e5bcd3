package net.minecraft;

public class class_1007<T> {
    public void method_4220(class_4587 p0, class_4597 p1, int p2, class_2960 p3, boolean p4) { }
    public void method_4221(class_4587 p0, class_4597 p1, int p2, class_2960 p3, boolean p4) { }
}
