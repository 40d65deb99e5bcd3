package net.minecraft;

public class class_410 extends class_437 {
    public class_410() { super(class_2561.method_43473()); }
}
