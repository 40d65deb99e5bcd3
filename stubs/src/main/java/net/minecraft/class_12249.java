package net.minecraft;

/** RenderLayers: the game's render layers. */
public final class class_12249 {
    private static final class_1921 LINES = new class_1921("lines");

    private class_12249() {
    }

    /** lines */
    public static class_1921 method_76015() { return LINES; }

    /** entityCutoutNoCull(texture) */
    public static class_1921 method_75994(class_2960 texture) { return new class_1921("entity_cutout_no_cull " + texture); }

    /** entityTranslucent(texture) */
    public static class_1921 method_76000(class_2960 texture) { return new class_1921("entity_translucent " + texture); }
}
