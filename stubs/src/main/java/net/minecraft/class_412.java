package net.minecraft;

public class class_412 extends class_437 {
    public class_412() { super(class_2561.method_43473()); }
    public static void method_36877(class_437 p0, class_310 p1, class_639 p2, class_642 p3, boolean p4, class_9112 p5) { }
}
