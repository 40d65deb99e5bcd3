package net.minecraft;

/** PlayerEntityRenderState: a player's render state. */
public class class_10055 extends class_10034 {
    /** skinTextures: the default (Steve) skin unless the renderer sets the player's */
    public class_8685 field_53520 = new class_8685(new class_12079.class_10726(
            class_2960.method_60655("minecraft", "entity/player/wide/steve"),
            class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")), null, null, class_7920.field_41123, true);
    /** playerName (shown below the name label with a score, else null) */
    public class_2561 field_53525;
    /** id: the entity id */
    public int field_53528;
    /** capeVisible */
    public boolean field_53532;
    /** spectator */
    public boolean field_53542;
    /** extraEars: the label sits a little higher */
    public boolean field_62758;
}
