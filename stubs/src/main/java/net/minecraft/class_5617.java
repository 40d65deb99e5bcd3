package net.minecraft;

public interface class_5617 {
    public static class class_5618 {
    }
}
