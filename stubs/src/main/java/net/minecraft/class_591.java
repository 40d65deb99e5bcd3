package net.minecraft;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PlayerEntityModel: the biped model with the skin's outer layer (sleeves, pants, jacket); classic or slim arms. */
public class class_591 extends class_572<class_10055> {
    /** leftSleeve */
    public final class_630 field_3484;
    /** rightSleeve */
    public final class_630 field_3486;
    /** leftPants */
    public final class_630 field_3482;
    /** rightPants */
    public final class_630 field_3479;
    /** jacket */
    public final class_630 field_3483;
    /** thinArms */
    private final boolean field_3480;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        field_3480 = thinArms;
        field_3484 = field_27433.method_32086("left_sleeve");
        field_3486 = field_3401.method_32086("right_sleeve");
        field_3482 = field_3397.method_32086("left_pants");
        field_3479 = field_3392.method_32086("right_pants");
        field_3483 = field_3391.method_32086("jacket");
    }

    /** setAngles: poses the model for the state through the player pose */
    @Override
    public void method_2819(class_10055 state) {
        method_62110(state);
    }

    /** setAngles of the player: the biped pose (the outer layer keeps showing) */
    public void method_62110(class_10055 state) {
        method_17087(state);
    }

    /** the player model with the game's part layout and boxes on a 64x64 skin */
    public class_591(boolean thinArms) {
        // The game has no constructor that takes only the arm flag; it builds this model from the
        // root of a loaded model layer.
        this(root(thinArms), thinArms);
    }

    private static class_630 root(boolean thin) {
        float arm = thin ? 3f : 4f;
        Map<String, class_630> parts = new HashMap<>();
        parts.put("head", part(0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0, 0, "hat", part(32, 0, -4, -8, -4, 8, 8, 8, 0.5f, 0, 0, 0, null, null)));
        parts.put("body", part(16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0, 0, "jacket", part(16, 32, -4, 0, -2, 8, 12, 4, 0.25f, 0, 0, 0, null, null)));
        parts.put("right_arm", part(40, 16, thin ? -2 : -3, -2, -2, arm, 12, 4, 0, -5, 2, 0, "right_sleeve",
                part(40, 32, thin ? -2 : -3, -2, -2, arm, 12, 4, 0.25f, 0, 0, 0, null, null)));
        parts.put("left_arm", part(32, 48, -1, -2, -2, arm, 12, 4, 0, 5, 2, 0, "left_sleeve",
                part(48, 48, -1, -2, -2, arm, 12, 4, 0.25f, 0, 0, 0, null, null)));
        parts.put("right_leg", part(0, 16, -2, 0, -2, 4, 12, 4, 0, -1.9f, 12, 0, "right_pants",
                part(0, 32, -2, 0, -2, 4, 12, 4, 0.25f, 0, 0, 0, null, null)));
        parts.put("left_leg", part(16, 48, -2, 0, -2, 4, 12, 4, 0, 1.9f, 12, 0, "left_pants",
                part(0, 48, -2, 0, -2, 4, 12, 4, 0.25f, 0, 0, 0, null, null)));
        return new class_630(List.of(), parts);
    }

    private static class_630 part(int u, int v, float x, float y, float z, float sx, float sy, float sz, float grow,
            float px, float py, float pz, String childName, class_630 child) {
        class_630.class_628 box = new class_630.class_628(u, v, x, y, z, sx, sy, sz, grow, grow, grow, false, 64, 64,
                EnumSet.allOf(class_2350.class));
        class_630 part = new class_630(List.of(box), childName == null ? Map.of() : Map.of(childName, child));
        part.pivot(px, py, pz);
        return part;
    }
}
