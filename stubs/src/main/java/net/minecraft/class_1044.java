package net.minecraft;

/** AbstractTexture: a texture the texture manager holds. */
public abstract class class_1044 implements AutoCloseable {
    /** sampler: how the texture is filtered when drawn */
    protected com.mojang.blaze3d.textures.GpuSampler field_63613;

    /**
     * Frees nothing here; the game's releases its GPU texture.
     */
    @Override
    public void close() {
    }
}
