// Stand-in for Minecraft's blaze3d RenderSystem: only the shared sampler cache (there is no GPU device here).
package com.mojang.blaze3d.systems;

import net.minecraft.class_12136;

public final class RenderSystem {
    private static final class_12136 SAMPLER_CACHE = new class_12136();

    private RenderSystem() {
    }

    public static class_12136 getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
