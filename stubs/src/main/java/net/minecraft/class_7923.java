package net.minecraft;

public class class_7923 {
    public static class_2378 field_41172;
    public static class_7922 field_41175;
    public static class_7922 field_41177;
    public static class_7922 field_41178;
}
