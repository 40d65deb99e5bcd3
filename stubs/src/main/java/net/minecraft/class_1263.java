package net.minecraft;

public class class_1263 {
    public int method_18861(class_1792 p0) { return 0; }
    public class_1799 method_5438(int p0) { return null; }
    public int method_5439() { return 0; }
    public int method_5444() { return 0; }
    public void method_5447(int p0, class_1799 p1) { }
}
