package net.minecraft;

public class class_746 extends class_742 {
    public class_744 field_3913;
    public boolean method_7290(boolean p0) { return false; }
}
