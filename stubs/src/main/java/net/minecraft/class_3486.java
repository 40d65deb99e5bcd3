/*
 * Members are fixed here; in the game they come from loaded tag data.
 */
package net.minecraft;

/** FluidTags: the fluid tags 002 reads. */
public final class class_3486 {
    private class_3486() {}

    /** WATER */
    public static final class_6862<class_3611> field_15517 = class_6862.standinOf("fluid", "water", "water", "flowing_water");
}
