package net.minecraft;

/** VillagerData: a villager's profession and level. */
public record class_3850(class_6880<?> comp_3521, int comp_3522) {
}
