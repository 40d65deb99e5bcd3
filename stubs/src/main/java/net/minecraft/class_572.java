package net.minecraft;

public class class_572<T extends class_10034> {
    public class_630 field_27433;
    public class_630 field_3391;
    public class_630 field_3392;
    public class_630 field_3394;
    public class_630 field_3397;
    public class_630 field_3398;
    public class_630 field_3401;
    public class_630 method_63512() { return null; }
}
