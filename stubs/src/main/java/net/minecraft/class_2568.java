package net.minecraft;

public interface class_2568 {
    public static class class_10613 {
    }
}
