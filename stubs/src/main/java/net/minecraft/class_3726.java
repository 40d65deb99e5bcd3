package net.minecraft;

public interface class_3726 {
    static class_3726 method_16195(class_1297 p0) { return null; }
}
