package net.minecraft;

public class class_276 {
    public int field_1482;
}
