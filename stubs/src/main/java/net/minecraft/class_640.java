package net.minecraft;

import com.mojang.authlib.GameProfile;

/** PlayerListEntry: a player of the server's player list, with its profile and latency. */
public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile method_2966() { return profile; }

    /** getLatency: the ping in milliseconds; the stand-in world is in the same process, so none */
    public int method_2959() { return 0; }
}
