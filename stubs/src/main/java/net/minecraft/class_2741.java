package net.minecraft;

public class class_2741 {
    public static class_2754 field_12481;
    public static class_2754 field_12483;
    public static class_2746 field_12484;
    public static class_2754 field_12485;
    public static class_2754 field_12496;
    public static class_2746 field_12508;
    public static class_2758 field_12509;
    public static class_2758 field_12511;
    public static class_2754 field_12518;
    public static class_2754 field_12520;
    public static class_2746 field_12522;
    public static class_2754 field_12525;
    public static class_2754 field_12529;
    public static class_2758 field_12532;
    public static class_2754 field_12533;
    public static class_2758 field_12536;
    public static class_2758 field_12543;
    public static class_2754 field_12545;
    public static class_2746 field_12548;
    public static class_2746 field_12552;
    public static class_2754 field_12555;
    public static class_2746 field_16561;
    public static class_2754 field_17104;
    public static class_2754 field_23333;
    public static class_2758 field_27220;
    public static class_2754 field_28062;
    public static class_2758 field_42835;
}
