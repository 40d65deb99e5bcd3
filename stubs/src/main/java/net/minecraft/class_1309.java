package net.minecraft;

public class class_1309 extends class_1297 {
    public class_8080 field_42108;
    public int field_6213;
    public float field_6220;
    public float field_6229;
    public int field_6235;
    public float field_6241;
    public float field_6251;
    public boolean field_6252;
    public int field_6254;
    public float field_6259;
    public class_1268 field_6266;
    public int field_6279;
    public float field_6283;
    public void method_26082(class_1293 p0, class_1297 p1) { }
    public boolean method_29504() { return false; }
    public static void method_5673(class_1304 p0, class_1799 p1) { }
    public class_1799 method_5998(class_1268 p0) { return null; }
    public void method_6007() { }
    public boolean method_6016(class_6880 p0) { return false; }
    public java.util.Collection method_6026() { return null; }
    public class_1799 method_6030() { return null; }
    public float method_6032() { return 0f; }
    public class_1799 method_6047() { return null; }
    public int method_6048() { return 0; }
    public boolean method_6057(class_1297 p0) { return false; }
    public boolean method_6059(class_6880 p0) { return false; }
    public float method_6063() { return 0f; }
    public float method_6067() { return 0f; }
    public class_1306 method_6068() { return null; }
    public class_1799 method_6079() { return null; }
    public boolean method_6092(class_1293 p0) { return false; }
    public int method_6096() { return 0; }
    public void method_6104(class_1268 p0) { }
    public class_1293 method_6111(class_6880 p0) { return null; }
    public class_1293 method_6112(class_6880 p0) { return null; }
    public boolean method_6113() { return false; }
    public boolean method_6115() { return false; }
    public class_1799 method_6118(class_1304 p0) { return null; }
    public boolean method_6128() { return false; }
}
