package net.minecraft;

/** EntityDamageS2CPacket: an entity took damage, with the entity that caused it. */
public record class_8143(int comp_1267, int comp_1269) implements class_2596 {
}
