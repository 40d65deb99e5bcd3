package net.minecraft;

/** PlayerLikeEntity: a living entity shaped like a player (players and mannequins). */
public abstract class class_11890 extends class_1309 {
    protected class_11890(class_1299<? extends class_11890> type, class_1937 world) {
        super(type, world);
    }
}
