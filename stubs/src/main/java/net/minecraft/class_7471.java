package net.minecraft;

/** SignedMessage: a player's chat message with its signature; no message here is signed. */
public class class_7471 {
}
