package net.minecraft;

public class class_2586 {
    public static class class_9473 {
        public java.lang.Object method_58694(class_9331 p0) { return null; }
        public java.lang.Object method_58695(class_9331 p0, java.lang.Object p1) { return null; }
    }
}
