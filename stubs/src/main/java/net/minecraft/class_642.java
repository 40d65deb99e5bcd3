package net.minecraft;

public class class_642 {
    public java.lang.String field_3761;
    public enum class_8678 {
        ;
    }
}
