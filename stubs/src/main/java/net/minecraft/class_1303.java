package net.minecraft;

/** ExperienceOrbEntity: a lump of experience points. */
public class class_1303 extends class_1297 {
    private final int amount;

    public class_1303(class_1937 world, double x, double y, double z, int amount) {
        super(class_1299.field_6044, world);
        standinSize(0.5F, 0.5F);
        this.amount = amount;
        // No random yaw or velocity, unlike the game.
        method_5814(x, y, z);
    }

    /** getExperienceAmount */
    public int method_5919() { return amount; }
}
