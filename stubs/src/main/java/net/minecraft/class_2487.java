package net.minecraft;

public class class_2487 implements class_2520 {
    public void method_10539(java.lang.String p0, int[] p1) { }
    public java.util.Set method_10541() { return null; }
    public void method_10544(java.lang.String p0, long p1) { }
    public byte[] method_10547(java.lang.String p0) { return null; }
    public class_2499 method_10554(java.lang.String p0, int p1) { return null; }
    public class_2487 method_10562(java.lang.String p0) { return null; }
    public void method_10564(java.lang.String p0, long[] p1) { }
    public long[] method_10565(java.lang.String p0) { return null; }
    public class_2520 method_10566(java.lang.String p0, class_2520 p1) { return null; }
    public void method_10569(java.lang.String p0, int p1) { }
    public void method_10570(java.lang.String p0, byte[] p1) { }
    public void method_10575(java.lang.String p0, short p1) { }
    public void method_10582(java.lang.String p0, java.lang.String p1) { }
}
