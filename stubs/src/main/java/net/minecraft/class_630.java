package net.minecraft;

public class class_630 {
    public float field_3654;
    public float field_3656;
    public java.util.List field_3663;
    public float field_3674;
    public float field_3675;
    public float field_37938;
    public float field_37939;
    public float field_37940;
    public void method_22703(class_4587 p0) { }
    public static class class_593 {
        public class_630.class_618[] comp_3184() { return null; }
    }
    public static class class_618 {
        public float comp_3187() { return 0f; }
        public float comp_3188() { return 0f; }
    }
    public static class class_628 {
    }
}
