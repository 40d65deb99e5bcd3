package net.minecraft;

public class class_1735 {
    public class_1263 field_7871;
    public int field_7872;
    public int field_7873;
    public int field_7874;
    public int method_34266() { return 0; }
    public boolean method_7674(class_1657 p0) { return false; }
    public class_1799 method_7677() { return null; }
    public boolean method_7680(class_1799 p0) { return false; }
    public boolean method_7681() { return false; }
}
