package net.minecraft;

public class class_759 {
    public void method_3228(class_742 p0, float p1, float p2, class_1268 p3, float p4, class_1799 p5, float p6, class_4587 p7, class_4597 p8, int p9) { }
    public void method_3233(class_1309 p0, class_1799 p1, class_811 p2, boolean p3, class_4587 p4, class_4597 p5, int p6) { }
}
