package net.minecraft;

/** PlayerAbilities: what the game mode allows the player. */
public class class_1656 {
    /** invulnerable */
    public boolean field_7480;
    /** flying */
    public boolean field_7479;
    /** allowFlying */
    public boolean field_7478;
    /** creativeMode */
    public boolean field_7477;
}
