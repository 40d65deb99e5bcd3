package net.minecraft;

/** EntityAttributeModifier: an id and the amount it adds to an attribute. */
public record class_1322(class_2960 comp_2447, double comp_2449) {
}
