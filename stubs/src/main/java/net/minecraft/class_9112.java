package net.minecraft;

/** CookieStorage: cookies a server handed over on a transfer; no server here sets any. */
public class class_9112 {
}
