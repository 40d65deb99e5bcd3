package net.minecraft;

import com.mojang.authlib.GameProfile;

/** AbstractClientPlayerEntity: a player as the client sees it. */
public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}
