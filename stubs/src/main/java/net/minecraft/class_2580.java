package net.minecraft;

public class class_2580 extends class_2586 {
    public void method_16896(class_1937 p0, class_2338 p1, class_2680 p2, class_2580 p3) { }
}
