package net.minecraft;

public class class_429 extends class_437 {
    public class_429() { super(class_2561.method_43473()); }
}
