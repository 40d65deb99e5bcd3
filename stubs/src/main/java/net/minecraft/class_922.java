package net.minecraft;

public class class_922<T extends class_1309, S extends class_10034, M extends class_572<S>> extends class_897<T, S> {
}
