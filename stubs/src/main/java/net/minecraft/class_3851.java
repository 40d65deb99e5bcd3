package net.minecraft;

/** VillagerDataContainer: something that has villager data. */
public interface class_3851 {
    /** getVillagerData */
    class_3850 method_7231();
}
