package net.minecraft;

public class class_3675 {
    public enum class_307 {
        ;
    }
}
