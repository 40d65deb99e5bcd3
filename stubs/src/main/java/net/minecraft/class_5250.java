package net.minecraft;

public class class_5250 implements class_2561 {
    public class_5250 method_10852(class_2561 p0) { return null; }
    public class_5250 method_10862(class_2583 p0) { return null; }
    public class_5250 method_27692(class_124 p0) { return null; }
    public class_5250 method_27693(java.lang.String p0) { return null; }
    public class_5250 method_27694(java.util.function.UnaryOperator p0) { return null; }
    public class_5250 method_27696(class_2583 p0) { return null; }
    public class_5250 method_54663(int p0) { return null; }
}
