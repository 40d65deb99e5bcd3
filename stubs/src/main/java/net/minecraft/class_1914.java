package net.minecraft;

public class class_1914 {
    public int method_8249() { return 0; }
    public boolean method_8255() { return false; }
}
