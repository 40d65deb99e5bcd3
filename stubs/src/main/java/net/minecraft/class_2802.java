package net.minecraft;

public class class_2802 {
    public boolean method_12123(int p0, int p1) { return false; }
}
