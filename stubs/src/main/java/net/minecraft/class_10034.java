package net.minecraft;

public class class_10034 extends class_10017 {
    public boolean field_53411;
    public boolean field_53412;
    public class_1799 field_53418;
    public class_1799 field_53419;
    public class_1799 field_53420;
    public float field_53446;
}
