package net.minecraft;

import com.mojang.authlib.GameProfile;

/** PlayerListEntry: a player of the server's player list, with its profile and latency. */
public class class_640 {
    private final GameProfile profile;
    private int latency;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile method_2966() { return profile; }

    /** getLatency: the ping in milliseconds the server last reported: on a multiplayer server the start option standin.ping, else 0 */
    public int method_2959() { return latency; }

    /** the server's player-list update of this player's latency */
    public void standinSetLatency(int ms) { latency = ms; }
}
