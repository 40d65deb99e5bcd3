package net.minecraft;

public interface class_5481 {
    static class_5481 method_30741(int p0, class_2583 p1) { return null; }
}
