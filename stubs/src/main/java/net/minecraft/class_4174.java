package net.minecraft;

/** FoodComponent: hunger points, saturation and whether it can be eaten when full. */
public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
}
