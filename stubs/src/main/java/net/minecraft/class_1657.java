package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1723 field_7498;
    public class_1703 field_7512;
    public int field_7520;
    public class_1661 method_31548() { return null; }
    public class_1656 method_31549() { return null; }
    public double method_55754() { return 0d; }
    public float method_7261(float p0) { return 0f; }
    public boolean method_7305(class_2680 p0) { return false; }
    public void method_7331() { }
    public com.mojang.authlib.GameProfile method_7334() { return null; }
    public class_1702 method_7344() { return null; }
    public void method_7346() { }
    public void method_7353(class_2561 p0, boolean p1) { }
    public class_1796 method_7357() { return null; }
}
