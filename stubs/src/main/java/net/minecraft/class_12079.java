package net.minecraft;

/** AssetInfo: a client asset named by an id. */
public interface class_12079 {
    /** id */
    class_2960 comp_3626();

    /** AssetInfo.TextureAsset: an asset that is a texture. */
    interface class_12081 extends class_12079 {
        /** texturePath */
        class_2960 comp_3627();
    }

    /** AssetInfo.TextureAssetInfo: a texture asset with its id and texture path. */
    record class_10726(class_2960 comp_3626, class_2960 comp_3627) implements class_12081 {
    }
}
