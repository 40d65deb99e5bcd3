package net.minecraft;

public class class_1297 {
    public double field_5969;
    public double field_5971;
    public boolean field_5976;
    public float field_5982;
    public double field_5989;
    public float field_6004;
    public int field_6012;
    public double field_6014;
    public double field_6036;
    public double field_6038;
    public class_2561 method_5476() { return null; }
    public class_2561 method_5477() { return null; }
    public float method_17682() { return 0f; }
    public class_4050 method_18376() { return null; }
    public void method_18380(class_4050 p0) { }
    public class_243 method_18798() { return null; }
    public void method_18799(class_243 p0) { }
    public void method_18800(double p0, double p1, double p2) { }
    public double method_23317() { return 0d; }
    public double method_23318() { return 0d; }
    public double method_23320() { return 0d; }
    public double method_23321() { return 0d; }
    public boolean method_24828() { return false; }
    public void method_24830(boolean p0) { }
    public class_243 method_30950(float p0) { return null; }
    public int method_31477() { return 0; }
    public int method_31478() { return 0; }
    public int method_31479() { return 0; }
    public boolean method_31481() { return false; }
    public class_243 method_33571() { return null; }
    public float method_36454() { return 0f; }
    public float method_36455() { return 0f; }
    public void method_36456(float p0) { }
    public void method_36457(float p0) { }
    public boolean method_5624() { return false; }
    public void method_5636(float p0) { }
    public void method_5648(boolean p0) { }
    public double method_5649(double p0, double p1, double p2) { return 0d; }
    public void method_5660(boolean p0) { }
    public void method_5665(class_2561 p0) { }
    public boolean method_5681() { return false; }
    public void method_5711(byte p0) { }
    public boolean method_5715() { return false; }
    public boolean method_5721() { return false; }
    public void method_5728(boolean p0) { }
    public class_2350 method_5735() { return null; }
    public float method_5739(class_1297 p0) { return 0f; }
    public class_239 method_5745(double p0, float p1, boolean p2) { return null; }
    public float method_5751() { return 0f; }
    public boolean method_5765() { return false; }
    public boolean method_5767() { return false; }
    public boolean method_5771() { return false; }
    public void method_5783(class_3414 p0, float p1, float p2) { }
    public boolean method_5799() { return false; }
    public void method_5803(boolean p0) { }
    public boolean method_5805() { return false; }
    public boolean method_5809() { return false; }
    public void method_5814(double p0, double p1, double p2) { }
    public class_243 method_5828(float p0) { return null; }
    public class_243 method_5836(float p0) { return null; }
    public void method_5838(int p0) { }
    public class_2945 method_5841() { return null; }
    public void method_5847(float p0) { }
    public double method_5858(class_1297 p0) { return 0d; }
    public class_1299 method_5864() { return null; }
    public void method_5872(double p0, double p1) { }
    public void method_5880(boolean p0) { }
    public boolean method_7325() { return false; }
    public class_2338 method_24515() { return null; }
    public int method_5628() { return 0; }
    public java.util.UUID method_5667() { return null; }
    public class_238 method_5829() { return null; }
    public enum class_5529 {
        field_26999;
    }
}
