package net.minecraft;

public interface class_2558 {
    public static class class_10606 {
    }
    public static class class_10608 {
    }
    public static class class_10609 {
    }
    public static class class_10610 {
    }
}
