package net.minecraft;

import org.joml.Quaternionf;

/** RotationAxis: builds the rotation about one axis. */
@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_X */
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    /** POSITIVE_Y */
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    /** POSITIVE_Z */
    class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    /** the rotation by an angle in radians */
    Quaternionf rotation(float rad);

    /** the rotation by an angle in degrees */
    default Quaternionf rotationDegrees(float deg) {
        return rotation(deg * (float) (Math.PI / 180.0));
    }
}
