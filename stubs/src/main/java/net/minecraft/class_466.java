package net.minecraft;

/** BeaconScreen: the beacon's screen (the stand-in never opens one). */
public class class_466 extends class_465<class_1703> {
    /**
     * No beacon buttons or effects here.
     */
    public class_466(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
