package net.minecraft;

public class class_1291 {
    public int method_5556() { return 0; }
    public class_2561 method_5560() { return null; }
}
