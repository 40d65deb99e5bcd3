package net.minecraft;

public class class_5219 {
    public java.lang.String method_150() { return null; }
    public boolean method_152() { return false; }
}
