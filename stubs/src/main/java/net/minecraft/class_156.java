package net.minecraft;

public class class_156 {
    public static class_156.class_158 method_668() { return null; }
    public enum class_158 {
        ;
        public void method_60932(java.nio.file.Path p0) { }
    }
}
