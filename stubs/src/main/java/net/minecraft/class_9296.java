package net.minecraft;

import java.util.UUID;

/** ProfileComponent: the player a head shows, here known by UUID (resolved later in the game). */
public final class class_9296 {
    private final UUID id;

    private class_9296(UUID id) { this.id = id; }

    /** ofDynamic(UUID) */
    public static class_9296 method_73312(UUID id) { return new class_9296(id); }

    @Override
    public boolean equals(Object o) { return o instanceof class_9296 p && p.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }
}
