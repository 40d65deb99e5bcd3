package net.minecraft;

public class class_332 {
    public void method_25290(java.util.function.Function p0, class_2960 p1, int p2, int p3, float p4, float p5, int p6, int p7, int p8, int p9) { }
    public void method_25293(java.util.function.Function p0, class_2960 p1, int p2, int p3, float p4, float p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12) { }
    public void method_25294(int p0, int p1, int p2, int p3, int p4) { }
    public void method_25296(int p0, int p1, int p2, int p3, int p4, int p5) { }
    public void method_25302(java.util.function.Function p0, class_2960 p1, int p2, int p3, float p4, float p5, int p6, int p7, int p8, int p9, int p10, int p11) { }
    public void method_27534(class_327 p0, class_2561 p1, int p2, int p3, int p4) { }
    public void method_44379(int p0, int p1, int p2, int p3) { }
    public void method_44380() { }
    public int method_51421() { return 0; }
    public void method_51427(class_1799 p0, int p1, int p2) { }
    public int method_51430(class_327 p0, class_5481 p1, int p2, int p3, int p4, boolean p5) { return 0; }
    public void method_51431(class_327 p0, class_1799 p1, int p2, int p3) { }
    public int method_51433(class_327 p0, java.lang.String p1, int p2, int p3, int p4, boolean p5) { return 0; }
    public int method_51439(class_327 p0, class_2561 p1, int p2, int p3, int p4, boolean p5) { return 0; }
    public int method_51443() { return 0; }
    public class_4587 method_51448() { return null; }
    public void method_52706(java.util.function.Function p0, class_2960 p1, int p2, int p3, int p4, int p5) { }
    public void method_64038(class_327 p0, java.util.List p1, java.util.Optional p2, int p3, int p4) { }
}
