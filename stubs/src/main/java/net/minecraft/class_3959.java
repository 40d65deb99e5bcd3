package net.minecraft;

public class class_3959 {
    public enum class_242 {
        ;
    }
    public enum class_3960 {
        ;
    }
}
