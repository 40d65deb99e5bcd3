package net.minecraft;

import com.mojang.authlib.GameProfile;

/** OtherClientPlayerEntity: another player in the client's world. */
public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}
