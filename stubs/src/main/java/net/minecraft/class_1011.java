package net.minecraft;

public class class_1011 {
    public int method_4307() { return 0; }
    public static class_1011 method_4309(java.io.InputStream p0) { return null; }
    public void method_4314(java.nio.file.Path p0) { }
    public int method_4323() { return 0; }
    public int method_61940(int p0, int p1) { return 0; }
    public void method_61941(int p0, int p1, int p2) { }
}
