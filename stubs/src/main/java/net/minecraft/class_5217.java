package net.minecraft;

public class class_5217 {
    public boolean method_152() { return false; }
    public boolean method_156() { return false; }
    public boolean method_203() { return false; }
}
