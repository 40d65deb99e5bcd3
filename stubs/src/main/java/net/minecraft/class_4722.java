package net.minecraft;

/** TexturedRenderLayers: render layers over the block and item atlases. */
public final class class_4722 {
    /**
     * Only a named layer, with no atlas or shader behind it.
     */
    private static final class_1921 ITEM_ENTITY_TRANSLUCENT_CULL = new class_1921("item_entity_translucent_cull");

    private class_4722() {
    }

    /** getItemEntityTranslucentCull */
    public static class_1921 method_29382() { return ITEM_ENTITY_TRANSLUCENT_CULL; }
}
