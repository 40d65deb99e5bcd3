package net.minecraft;

public class class_525 extends class_437 {
    public class_525() { super(class_2561.method_43473()); }
}
