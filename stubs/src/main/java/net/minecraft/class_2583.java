package net.minecraft;

public class class_2583 {
    public static class_2583 field_24360;
    public class_2583 method_10949(class_2568 p0) { return null; }
    public class_2583 method_10958(class_2558 p0) { return null; }
    public class_5251 method_10973() { return null; }
    public class_2583 method_10977(class_124 p0) { return null; }
    public class_2583 method_10982(java.lang.Boolean p0) { return null; }
    public class_2583 method_27703(class_5251 p0) { return null; }
    public class_2583 method_27704(class_2960 p0) { return null; }
    public class_2583 method_30938(java.lang.Boolean p0) { return null; }
    public class_2583 method_36139(int p0) { return null; }
}
