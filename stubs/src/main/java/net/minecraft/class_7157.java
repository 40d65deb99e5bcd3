package net.minecraft;

/** CommandRegistryAccess: lets command arguments look up registries; the client commands here need none. */
public class class_7157 {
}
