package net.minecraft;

public class class_466 extends class_465<class_1703> {
}
