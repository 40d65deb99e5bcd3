package net.minecraft;

/** ParentElement: an element with child elements, one of them focused. */
public interface class_4069 extends class_364 {
    /** setFocused */
    void method_25395(class_364 focused);
}
