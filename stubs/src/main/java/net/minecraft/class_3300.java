package net.minecraft;

public class class_3300 {
    public java.util.Map method_14488(java.lang.String p0, java.util.function.Predicate p1) { return null; }
}
