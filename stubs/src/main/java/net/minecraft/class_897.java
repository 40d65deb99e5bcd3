package net.minecraft;

public class class_897<T extends class_1297, S extends class_10017> {
}
