package net.minecraft;

/** CraftingTableBlock (also fletching and smithing tables) */
public class class_2304 extends class_2248 {
    /**
     * No crafting screen opens from this block here.
     */
    class_2304(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
