package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1750 method_16356(class_1750 p0) { return null; }
    public class_2680 method_7707(class_1750 p0) { return null; }
    public class_2248 method_7711() { return null; }
}
