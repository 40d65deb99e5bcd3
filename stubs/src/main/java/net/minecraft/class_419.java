package net.minecraft;

public class class_419 extends class_437 {
    public class_419() { super(class_2561.method_43473()); }
}
