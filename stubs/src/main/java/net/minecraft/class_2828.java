package net.minecraft;

/** PlayerMoveC2SPacket: the player's position and/or look as the client tells the server. */
public abstract class class_2828 implements class_2596 {
    protected final float yaw;
    protected final boolean changeLook;

    protected class_2828(float yaw, boolean changeLook) {
        this.yaw = yaw;
        this.changeLook = changeLook;
    }

    /** the server side's yaw of the player becomes the sent one (the camera stays); placed blocks face by it */
    @Override
    public void standinApply(class_310 client) {
        if (changeLook && client.field_1724 != null) client.field_1724.standinServerLook(yaw);
    }

    /** PlayerMoveC2SPacket.LookAndOnGround */
    public static class class_2831 extends class_2828 {
        public class_2831(float yaw, float pitch, boolean onGround, boolean horizontalCollision) {
            // Pitch, onGround and horizontalCollision are ignored; the game's packet carries them
            // all.
            super(yaw, true);
        }
    }
}
