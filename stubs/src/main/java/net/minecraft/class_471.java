package net.minecraft;

/** AnvilScreen: the anvil's screen (the stand-in never opens one). */
public class class_471 extends class_465<class_1703> {
    public class_471(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
