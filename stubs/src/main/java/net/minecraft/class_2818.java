package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** WorldChunk: a 16x16 column of a world; here a view that lists the column's block entities. */
public class class_2818 {
    private final class_1937 world;
    private final int chunkX, chunkZ;

    class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** getBlockEntities */
    public Map<class_2338, class_2586> method_12214() {
        // This builds a fresh copy on each call; the game returns the chunk's own map.
        Map<class_2338, class_2586> map = new LinkedHashMap<>();
        for (class_2586 be : world.storage.blockEntities.values()) {
            class_2338 p = be.method_11016();
            if (p.method_10263() >> 4 == chunkX && p.method_10260() >> 4 == chunkZ) map.put(p, be);
        }
        return map;
    }
}
