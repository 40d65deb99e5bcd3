package net.minecraft;

public class class_1796 {
    public boolean method_7904(class_1799 p0) { return false; }
}
