package net.minecraft;

/** FluidBlock: water or lava in the world; its level property is 0 for a source. */
public class class_2404 extends class_2248 {
    final class_3611 fluid;

    /**
     * Built from the fluid alone, with hardness 100 and a level property, where Minecraft's
     * constructor also takes block settings.
     */
    class_2404(class_3611 fluid) {
        super(100, class_2741.LEVEL_15);
        this.fluid = fluid;
    }
}
