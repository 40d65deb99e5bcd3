package net.minecraft;

/** ChunkManager: which chunks of a world are loaded. */
public class class_2802 {
    private final class_1937 world;

    class_2802(class_1937 world) {
        this.world = world;
    }

    /** isChunkLoaded */
    public boolean method_12123(int chunkX, int chunkZ) { return world.method_8393(chunkX, chunkZ); }
}
