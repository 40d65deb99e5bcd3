package net.minecraft;

/** MessageSignatureData: a chat message's signature; no message here is signed. */
public record class_7469() {
}
