package net.minecraft;

public record class_1887() {
    public int method_58446() { return 0; }
    public static boolean method_60033(class_6880 p0, class_6880 p1) { return false; }
    public boolean method_60046(class_1799 p0) { return false; }
    public static class_2561 method_8179(class_6880 p0, int p1) { return null; }
    public int method_8183() { return 0; }
}
