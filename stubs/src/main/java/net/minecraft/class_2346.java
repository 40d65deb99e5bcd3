package net.minecraft;

/** FallingBlock: sand, gravel and other blocks that fall */
public class class_2346 extends class_2248 {
    /**
     * Nothing falls here; the game's gravity ticks are absent.
     */
    class_2346(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
