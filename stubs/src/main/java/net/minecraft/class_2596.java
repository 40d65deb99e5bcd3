package net.minecraft;

/**
 * Packet: a message between client and server. There is no server here: a packet the client
 * sends carries out, in standinApply, what the server would do with it in the stand-in world.
 */
public interface class_2596 {
    /** What the server does on receiving it; nothing unless the packet says otherwise. */
    default void standinApply(class_310 client) {
    }
}
