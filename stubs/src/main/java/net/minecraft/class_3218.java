package net.minecraft;

/** ServerWorld: the integrated server's world; in the stand-in a view of the client world's own blocks and entities. */
public class class_3218 extends class_1937 {
    public class_3218(class_638 shared) {
        super(shared, false);
    }

    /** the server's world of a dimension (the same storage the client's world of it shows) */
    class_3218(class_1937 sameServer, String dimension) {
        super(sameServer, dimension, false);
    }
}
