package net.minecraft;

public class class_634 {
    public class_640 method_2871(java.util.UUID p0) { return null; }
    public java.util.Collection method_2880() { return null; }
    public com.mojang.brigadier.CommandDispatcher method_2886() { return null; }
    public void method_45729(java.lang.String p0) { }
    public void method_45730(java.lang.String p0) { }
}
