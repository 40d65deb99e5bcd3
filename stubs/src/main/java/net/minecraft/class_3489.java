package net.minecraft;

/** ItemTags: the item tags 002 reads, with the vanilla members. */
public final class class_3489 {
    private class_3489() {}

    /** ARROWS */
    public static final class_6862<class_1792> field_18317 = class_6862.standinOf("item", "arrows", "arrow", "tipped_arrow",
            "spectral_arrow");
    /** SWORDS */
    public static final class_6862<class_1792> field_42611 = tools("swords", "sword");
    /** AXES */
    public static final class_6862<class_1792> field_42612 = tools("axes", "axe");
    /** HOES */
    public static final class_6862<class_1792> field_42613 = tools("hoes", "hoe");
    /** PICKAXES */
    public static final class_6862<class_1792> field_42614 = tools("pickaxes", "pickaxe");
    /** SHOVELS */
    public static final class_6862<class_1792> field_42615 = tools("shovels", "shovel");
    /** SPEARS */
    public static final class_6862<class_1792> field_63257 = tools("spears", "spear");

    /**
     * The members are built here from seven material prefixes, unlike the game, which reads item
     * tags from tag data that data packs can extend.
     */
    private static class_6862<class_1792> tools(String tag, String kind) {
        String[] materials = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};
        String[] ids = new String[materials.length];
        for (int i = 0; i < ids.length; i++) ids[i] = materials[i] + "_" + kind;
        return class_6862.standinOf("item", tag, ids);
    }
}
