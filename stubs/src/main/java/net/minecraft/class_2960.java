package net.minecraft;

import java.util.Objects;

/** Identifier: a namespace and a path, "minecraft:stone". */
public final class class_2960 {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path) */
    public static class_2960 method_60655(String namespace, String path) {
        // There is no check here; the game's of throws on characters it does not allow.
        return new class_2960(namespace, path);
    }

    /** tryParse("ns:path"), "minecraft" when no namespace is given; null for characters Minecraft doesn't allow */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int i = id.indexOf(':');
        // ":path" gives null here, while the game reads it as minecraft:path.
        class_2960 r = i < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, i), id.substring(i + 1));
        return r.namespace.matches("[a-z0-9_.-]+") && r.path.matches("[a-z0-9_./-]+") ? r : null;
    }

    /** getPath */
    public String method_12832() { return path; }

    /** getNamespace */
    public String method_12836() { return namespace; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
