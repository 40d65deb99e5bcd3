package net.minecraft;

public class class_10039 extends class_10017 {
    public float field_53435;
}
