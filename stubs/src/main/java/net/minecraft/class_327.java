package net.minecraft;

public class class_327 {
    public class_2561 method_1714(class_2561 p0, int p1) { return null; }
    public int method_1727(java.lang.String p0) { return 0; }
    public java.lang.String method_27523(java.lang.String p0, int p1) { return null; }
    public int method_27525(class_2561 p0) { return 0; }
    public class_5225 method_27527() { return null; }
    public int method_30880(class_5481 p0) { return 0; }
    public enum class_6415 {
        ;
    }
}
