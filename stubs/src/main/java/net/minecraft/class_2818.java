package net.minecraft;

public class class_2818 {
    public java.util.Map method_12214() { return null; }
}
