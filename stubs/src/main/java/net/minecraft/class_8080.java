package net.minecraft;

/** LimbAnimator: a living entity's walking animation (last speed, speed, position); 002 reads and writes it by reflection. */
public class class_8080 {
    private float lastSpeed;
    private float speed;
    private float pos;
}
