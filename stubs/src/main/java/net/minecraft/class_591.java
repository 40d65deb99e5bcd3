package net.minecraft;

public class class_591 extends class_572<class_10055> {
    public class_630 field_3479;
    public boolean field_3480;
    public class_630 field_3482;
    public class_630 field_3483;
    public class_630 field_3484;
    public class_630 field_3486;
}
