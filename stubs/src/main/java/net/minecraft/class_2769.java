package net.minecraft;

public class class_2769<T extends Comparable<T>> {
    public java.lang.String method_11899() { return null; }
    public java.lang.String method_11901(java.lang.Comparable p0) { return null; }
}
