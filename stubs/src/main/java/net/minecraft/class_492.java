package net.minecraft;

public class class_492 extends class_465<class_1728> {
    public int field_19161;
}
