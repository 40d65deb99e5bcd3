package net.minecraft;

public class class_2302 extends class_2248 {
    public boolean method_9825(class_2680 p0) { return false; }
}
