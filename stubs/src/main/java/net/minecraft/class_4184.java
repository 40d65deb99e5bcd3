/*
 * In third person the camera steps back a fixed 4 blocks, whereas the game also scales that
 * distance by the entity's size.
 */
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Camera: where the world is seen from; follows the focused entity each frame. */
public class class_4184 {
    private class_1937 area;
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private boolean thirdPerson;

    /**
     * update: moves the camera to the entity's eyes with its rotation; in third person it turns round for the
     * front view and steps 4 blocks back (the stand-in does not clip against blocks).
     */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
            float tickProgress) {
        this.area = area;
        this.thirdPerson = thirdPerson;
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        class_243 eyes = focusedEntity.method_5836(tickProgress);
        method_19327(eyes.field_1352, eyes.field_1351, eyes.field_1350);
        if (thirdPerson) {
            if (inverseView) method_19325(yaw + 180f, -pitch);
            Vector3f back = new Vector3f(0f, 0f, 4f).rotate(rotation);
            method_19327(pos.field_1352 + back.x, pos.field_1351 + back.y, pos.field_1350 + back.z);
        }
    }

    /** setRotation */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180.0), -pitch * (float) (Math.PI / 180.0), 0f);
    }

    /** setPos */
    protected void method_19327(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    /** getCameraPos */
    public class_243 method_71156() { return pos; }
    /** getYaw */
    public float method_19330() { return yaw; }
    /** getPitch */
    public float method_19329() { return pitch; }
    /** getRotation */
    public Quaternionf method_23767() { return rotation; }
    /** isThirdPerson */
    public boolean method_19333() { return thirdPerson; }

    /** getSubmersionType: what the camera's block holds: water, lava, powder snow or none (none before an update) */
    public class_5636 method_19334() {
        if (area == null) return class_5636.field_27888;
        class_2338 at = class_2338.method_49638(pos);
        // Any water in the block counts, unlike the game, which also checks that the camera is
        // below the fluid's surface.
        if (area.method_8316(at).method_15767(class_3486.field_15517)) return class_5636.field_27886;
        class_2680 state = area.method_8320(at);
        if (state.method_27852(class_2246.field_10164)) return class_5636.field_27885;
        return state.method_27852(class_2246.field_27879) ? class_5636.field_27887 : class_5636.field_27888;
    }
}
