/*
 * The two plain sound events are built without being registered, unlike Minecraft, which puts
 * every sound event in the sound registry.
 */
package net.minecraft;

/** SoundEvents: the game's sound events. */
public final class class_3417 {
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880.class_6883<class_3414> field_14622 = reference("block.note_block.pling");
    /** BLOCK_NOTE_BLOCK_BELL */
    public static final class_6880.class_6883<class_3414> field_14793 = reference("block.note_block.bell");
    /** BLOCK_NOTE_BLOCK_CHIME */
    public static final class_6880.class_6883<class_3414> field_14725 = reference("block.note_block.chime");
    /** BLOCK_NOTE_BLOCK_XYLOPHONE */
    public static final class_6880.class_6883<class_3414> field_14776 = reference("block.note_block.xylophone");
    /** BLOCK_NOTE_BLOCK_BIT */
    public static final class_6880.class_6883<class_3414> field_18311 = reference("block.note_block.bit");
    /** ENTITY_EXPERIENCE_ORB_PICKUP */
    public static final class_3414 field_14627 = of("entity.experience_orb.pickup");
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = of("entity.player.levelup");

    private class_3417() {
    }

    private static class_3414 of(String path) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }

    private static class_6880.class_6883<class_3414> reference(String path) {
        class_3414 event = of(path);
        return class_2378.method_47985(class_7923.field_41172, event.comp_3319(), event);
    }
}
