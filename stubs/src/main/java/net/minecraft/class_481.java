package net.minecraft;

public class class_481 extends class_465<class_1703> {
}
