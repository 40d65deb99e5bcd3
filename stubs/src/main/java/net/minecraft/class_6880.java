package net.minecraft;

public interface class_6880<T> {
    default java.util.Optional method_40230() { return null; }
    default java.lang.String method_55840() { return null; }
}
