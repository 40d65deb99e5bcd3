package net.minecraft;

public interface class_4588 {
    default class_4588 method_22913(float p0, float p1) { return null; }
    default class_4588 method_22922(int p0) { return null; }
    default class_4588 method_39415(int p0) { return null; }
    default class_4588 method_56824(class_4587.class_4665 p0, float p1, float p2, float p3) { return null; }
    default class_4588 method_60803(int p0) { return null; }
    default class_4588 method_60831(class_4587.class_4665 p0, float p1, float p2, float p3) { return null; }
}
