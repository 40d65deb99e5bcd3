package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    public class_465() { super(class_2561.method_43473()); }
    public int field_25267;
    public int field_25268;
    public int field_25269;
    public int field_25270;
    public int field_2776;
    public int field_2779;
    public class_1735 field_2787;
    public int field_2792;
    public int field_2800;
    public class_2561 field_29347;
    public class_1703 method_17577() { return null; }
}
