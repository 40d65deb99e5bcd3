package net.minecraft;

/** CreativeInventoryScreen: the creative inventory (the stand-in never opens one). */
public class class_481 extends class_465<class_1703> {
    /**
     * No tabs or item lists here.
     */
    public class_481(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
