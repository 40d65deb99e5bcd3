package net.minecraft;

public class class_2599 extends class_2586 {
    public int method_11071() { return 0; }
}
