package net.minecraft;

/**
 * SyncedClientOptions: the options a client tells the server: language, view distance and the
 * shown skin parts as bits (cape, jacket, sleeves, trouser legs, hat).
 */
public record class_8791(String language, int viewDistance, int playerModelParts) {
}
