package net.minecraft;

public class class_3887<S, M> {
    public class_583 method_17165() { return null; }
    public void method_4199(class_4587 p0, class_4597 p1, int p2, class_10017 p3, float p4, float p5) { }
}
