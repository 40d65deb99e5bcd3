package net.minecraft;

/** BipedEntityModel: head (with hat), body, two arms and two legs. */
public class class_572<T extends class_10034> extends class_583<T> {
    /** head */
    public final class_630 field_3398;
    /** hat */
    public final class_630 field_3394;
    /** body */
    public final class_630 field_3391;
    /** rightArm */
    public final class_630 field_3401;
    /** leftArm */
    public final class_630 field_27433;
    /** rightLeg */
    public final class_630 field_3392;
    /** leftLeg */
    public final class_630 field_3397;

    public class_572(class_630 root) {
        super(root);
        field_3398 = root.method_32086("head");
        field_3394 = field_3398.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    /** setAngles: poses the model for the state through the biped pose */
    @Override
    public void method_2819(T state) {
        method_17087(state);
    }

    /** setAngles of the biped: the stand-in keeps the built pose (no limb swing) */
    public void method_17087(T state) {
        // The game's biped pose also turns the head to the look angles; this only resets all parts
        // under the root.
        super.method_2819(state);
    }
}
