package net.minecraft;

public class class_8242 {
    public class_8242 method_49857(int p0, class_2561 p1) { return null; }
    public class_2561 method_49859(int p0, boolean p1) { return null; }
}
