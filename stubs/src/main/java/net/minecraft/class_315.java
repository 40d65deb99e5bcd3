package net.minecraft;

public class class_315 {
    public class_304 field_1822;
    public class_304 field_1831;
    public class_304 field_1832;
    public boolean field_1842;
    public class_304 field_1849;
    public class_304[] field_1852;
    public class_304 field_1867;
    public class_304 field_1869;
    public class_304 field_1871;
    public class_304 field_1881;
    public class_304 field_1886;
    public java.util.List field_1887;
    public class_304 field_1890;
    public class_304 field_1894;
    public class_304 field_1903;
    public class_304 field_1904;
    public class_304 field_1913;
    public boolean field_1914;
    public void method_1640() { }
    public float method_19343(float p0) { return 0f; }
    public void method_31043(class_5498 p0) { }
    public class_5498 method_31044() { return null; }
    public class_7172 method_41784() { return null; }
    public class_7172 method_41808() { return null; }
    public class_7172 method_42443() { return null; }
    public class_7172 method_42448() { return null; }
    public class_7172 method_42453() { return null; }
    public class_7172 method_42473() { return null; }
    public class_7172 method_42503() { return null; }
    public class_7172 method_42510() { return null; }
    public class_7172 method_48974() { return null; }
    public void method_49598(class_3283 p0) { }
    public class_8791 method_53842() { return null; }
}
