package net.minecraft;

/** BeaconBlockEntity: a beacon's block entity (the stand-in world makes none). */
public class class_2580 extends class_2586 {
    public class_2580(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
