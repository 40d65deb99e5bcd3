package net.minecraft;

public class class_10055 extends class_10034 {
    public class_8685 field_53520;
    public class_2561 field_53525;
    public int field_53528;
    public boolean field_53532;
    public boolean field_53542;
}
