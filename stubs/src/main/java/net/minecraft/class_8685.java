package net.minecraft;

/** SkinTextures: a player's skin, cape and elytra textures, arm model and whether they are verified. */
public record class_8685(class_12079.class_12081 comp_1626, class_12079.class_12081 comp_1627,
        class_12079.class_12081 comp_1628, class_7920 comp_1629, boolean comp_1630) {
}
