/*
 * Stacks here never merge with nearby stacks, unlike the game's item entities.
 */
package net.minecraft;

/** ItemEntity: a stack lying in the world; it falls to the ground and a player close by picks it up. */
public class class_1542 extends class_1297 {
    private class_1799 stack;
    private int pickupDelay = 10;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        standinSize(0.25F, 0.25F);
        this.stack = stack;
        method_5814(x, y, z);
    }

    /** getStack */
    public class_1799 method_6983() { return stack; }
    /** setPickupDelay */
    public void method_6982(int ticks) { pickupDelay = ticks; }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 v = method_18798();
        standinMove(new class_243(v.field_1352, v.field_1351 - 0.04, v.field_1350));
        v = method_18798();
        double f = method_24828() ? 0.54 : 0.98;
        method_18800(v.field_1352 * f, v.field_1351 * 0.98, v.field_1350 * f);
        if (pickupDelay > 0) pickupDelay--;
        if (pickupDelay == 0 && !stack.method_7960()) {
            for (class_1657 p : world.method_18456()) {
                if (!p.method_5805() || p.method_7325() || !p.method_5829().method_1014(1.0).method_994(method_5829())) continue;
                p.method_31548().method_7394(stack);
                if (stack.method_7960()) break;
            }
        }
        if (stack.method_7960() || field_6012 >= 6000) method_31472();
    }
}
