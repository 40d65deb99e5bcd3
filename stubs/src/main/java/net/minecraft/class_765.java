package net.minecraft;

/** LightmapTextureManager: packed light values (block light in bits 4-7, sky light in bits 20-23). */
public class class_765 {
    /** applyEmission: raises block and sky light to at least the emitted level */
    public static int method_62228(int light, int emission) {
        if (emission == 0) return light;
        int sky = Math.max(light >>> 20 & 15, emission);
        int block = Math.max(light >>> 4 & 15, emission);
        return block << 4 | sky << 20;
    }
}
