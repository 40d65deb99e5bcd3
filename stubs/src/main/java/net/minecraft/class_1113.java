package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() { return null; }
    default class_3419 method_4774() { return null; }
    default class_2960 method_4775() { return null; }
    default double method_4778() { return 0d; }
    default double method_4779() { return 0d; }
    default float method_4781() { return 0f; }
    default double method_4784() { return 0d; }
    public enum class_1114 {
        ;
    }
}
