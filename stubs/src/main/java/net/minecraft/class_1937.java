package net.minecraft;

public class class_1937 {
    public int method_8314(class_1944 p0, class_2338 p1) { return 0; }
    public class_3965 method_17742(class_3959 p0) { return null; }
    public class_3610 method_8316(class_2338 p0) { return null; }
    public class_2680 method_8320(class_2338 p0) { return null; }
    public class_2586 method_8321(class_2338 p0) { return null; }
    public java.util.List method_18456() { return null; }
    public class_1657 method_18470(java.util.UUID p0) { return null; }
    public void method_8406(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6) { }
    public boolean method_24794(class_2338 p0) { return false; }
    public class_5321 method_27983() { return null; }
    public class_8921 method_54719() { return null; }
    public float method_8430(float p0) { return 0f; }
    public void method_8466(class_2394 p0, boolean p1, double p2, double p3, double p4, double p5, double p6, double p7) { }
    public class_1297 method_8469(int p0) { return null; }
    public boolean method_8477(class_2338 p0) { return false; }
    public void method_8486(double p0, double p1, double p2, class_3414 p3, class_3419 p4, float p5, float p6, boolean p7) { }
    public void method_8496(float p0) { }
    public void method_8519(float p0) { }
    public long method_8532() { return 0; }
    public boolean method_8628(class_2680 p0, class_2338 p1, class_3726 p2) { return false; }
    public boolean method_8652(class_2338 p0, class_2680 p1, int p2) { return false; }
    public int method_22339(class_2338 p0) { return 0; }
    public class_6880 method_23753(class_2338 p0) { return null; }
    public class_5455 method_30349() { return null; }
    public boolean method_8393(int p0, int p1) { return false; }
    public int method_8594() { return 0; }
    public class_2874 method_8597() { return null; }
    public boolean method_8608() { return false; }
    public int method_8624(class_2902.class_2903 p0, int p1, int p2) { return 0; }
    public int method_31600() { return 0; }
    public boolean method_31606(class_2338 p0) { return false; }
    public int method_31607() { return 0; }
    public int method_49804(class_2338 p0) { return 0; }
    public int method_49808(class_2338 p0, class_2350 p1) { return 0; }
    public int method_49809(class_2338 p0) { return 0; }
}
