package net.minecraft;

public class class_471 extends class_465<class_1703> {
}
