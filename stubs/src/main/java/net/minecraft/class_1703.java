package net.minecraft;

public class class_1703 {
    public class_2371 field_7761;
    public int field_7763;
    public class_1799 method_34255() { return null; }
    public class_1735 method_7611(int p0) { return null; }
}
