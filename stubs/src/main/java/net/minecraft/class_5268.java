package net.minecraft;

public class class_5268 {
    public java.lang.String method_150() { return null; }
}
