// Stand-in for Minecraft's blaze3d GpuSampler: how a texture is filtered; nothing is sampled here.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
