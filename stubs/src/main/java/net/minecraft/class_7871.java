package net.minecraft;

public class class_7871 {
    public java.util.Optional method_46746(class_5321 p0) { return null; }
}
