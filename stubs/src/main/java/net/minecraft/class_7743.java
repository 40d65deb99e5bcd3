package net.minecraft;

public class class_7743 extends class_437 {
    public class_7743() { super(class_2561.method_43473()); }
    public java.lang.String[] field_40425;
}
