package net.minecraft;

import org.joml.Quaternionf;

/** CameraRenderState: the camera as the frame's renderers see it. */
public class class_12075 {
    /** orientation */
    public final Quaternionf field_63081 = new Quaternionf();
}
