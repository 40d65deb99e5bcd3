package net.minecraft;

/** Position: a point with double coordinates. */
public interface class_2374 {
    /** getX */
    double method_10216();
    /** getY */
    double method_10214();
    /** getZ */
    double method_10215();
}
