package net.minecraft;

public class class_7743 extends class_437 {
    public java.lang.String[] field_40425;
}
