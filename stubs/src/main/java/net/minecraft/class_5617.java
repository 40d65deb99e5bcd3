package net.minecraft;

/** EntityRendererFactory: builds an entity renderer from the shared context. */
public interface class_5617 {
    /** EntityRendererFactory.Context: what renderers are built with (nothing the stand-in needs). */
    class class_5618 {
    }
}
