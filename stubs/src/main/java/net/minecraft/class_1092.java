package net.minecraft;

/** BakedModelManager: the loaded models. */
public class class_1092 {
    private final class_773 blockModels = new class_773();

    /** getBlockModels */
    public class_773 method_4743() { return blockModels; }
}
