package net.minecraft;

public class class_3283 {
    public void method_14445() { }
    public boolean method_49427(java.lang.String p0) { return false; }
    public boolean method_49428(java.lang.String p0) { return false; }
}
