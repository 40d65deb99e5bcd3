package net.minecraft;

/** EquippableComponent: the equipment slot an item is worn in. */
public record class_10192(class_1304 comp_3174) {
}
