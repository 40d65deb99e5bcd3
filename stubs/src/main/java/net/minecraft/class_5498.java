package net.minecraft;

public enum class_5498 {
    ;
    public boolean method_31034() { return false; }
}
