package net.minecraft;

public interface class_2561 {
    default class_7417 method_10851() { return null; }
    default class_2583 method_10866() { return null; }
    default class_5250 method_27661() { return null; }
    default class_5481 method_30937() { return null; }
    static class_5250 method_43470(java.lang.String p0) { return null; }
    static class_5250 method_43471(java.lang.String p0) { return null; }
    static class_5250 method_43473() { return null; }
    default java.util.Optional method_27658(class_2561.class_5246 p0, class_2583 p1) { return null; }
    public static class class_5246 {
    }
}
