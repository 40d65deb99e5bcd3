package net.minecraft;

public class class_3542 {
    public java.lang.String method_15434() { return null; }
}
