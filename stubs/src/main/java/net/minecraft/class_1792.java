package net.minecraft;

public class class_1792 {
    public class_2561 method_63680() { return null; }
    public int method_7882() { return 0; }
    public interface class_9635 {
        default class_7225.class_7874 method_59527() { return null; }
    }
}
