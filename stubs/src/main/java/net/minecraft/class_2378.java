package net.minecraft;

public interface class_2378<T> {
    default class_2960 method_10221(java.lang.Object p0) { return null; }
    default java.util.Set method_10235() { return null; }
    default boolean method_10250(class_2960 p0) { return false; }
    default java.lang.Object method_63535(class_2960 p0) { return null; }
}
