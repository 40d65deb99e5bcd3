package net.minecraft;

public class class_1299<T> {
    public class_1297 method_5883(class_1937 p0, class_3730 p1) { return null; }
    public class_1311 method_5891() { return null; }
}
