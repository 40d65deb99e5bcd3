package net.minecraft;

/** TrackedData: the key of one value in an entity's data tracker. */
public class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    /** id */
    public int method_12713() { return id; }
}
