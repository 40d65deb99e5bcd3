package net.minecraft;

/** BlockItem: an item that places a block (a torch item also its wall variant). */
public class class_1747 extends class_1792 {
    private final class_2248 block, wallBlock;

    class_1747(class_2248 block) { this(block, null); }

    class_1747(class_2248 block, class_2248 wallBlock) {
        this.block = block;
        this.wallBlock = wallBlock;
        BLOCK_ITEMS.put(block, this);
        if (wallBlock != null) BLOCK_ITEMS.put(wallBlock, this);
    }

    /** getBlock */
    public class_2248 method_7711() { return block; }

    /** getTranslationKey: the block's, unless the item has an id of its own (redstone, seeds) */
    @Override
    public String method_7876() {
        return class_7923.field_41178.method_10221(this).equals(class_7923.field_41175.method_10221(block))
                ? block.method_9539() : super.method_7876();
    }

    /** getPlacementContext */
    public class_1750 method_16356(class_1750 context) { return context; }

    /**
     * getPlacementState: the default state turned as the game's blocks turn it: to the side clicked, away from the
     * player, or along the clicked axis; waterlogged in water.
     */
    protected class_2680 method_7707(class_1750 context) {
        // Minecraft asks each block for its own placement state, while this stub derives it only
        // from the clicked side, the player's yaw and look, and the fluid at the spot.
        class_2350 side = context.method_8038(), player = context.method_8042();
        boolean vertical = side == class_2350.field_11036 || side == class_2350.field_11033;
        class_2248 b = wallBlock != null && !vertical ? wallBlock : block;
        class_2680 state = b.method_9564();
        if (b == wallBlock) return state.method_11657(class_2741.field_12481, side);
        if (state.method_28498(class_2741.field_12555)) {
            class_2350 toward = side.method_10153();
            state = state.method_11657(class_2741.field_12555, toward == class_2350.field_11036 ? class_2738.field_12473
                    : toward == class_2350.field_11033 ? class_2738.field_12475 : class_2738.field_12471);
            state = state.method_11657(class_2741.field_12481, vertical ? player : side);
        } else if (state.method_28498(class_2741.field_12481)) {
            state = state.method_11657(class_2741.field_12481, b == class_2246.field_17350 || b == class_2246.field_23860 ? player
                    : b == class_2246.field_10302 ? (vertical ? player : side.method_10153()) : player.method_10153());
        }
        if (state.method_28498(class_2741.field_12525)) {
            class_2350 look = context.method_7715();
            state = state.method_11657(class_2741.field_12525, b instanceof class_2480 ? side
                    : b == class_2246.field_10282 ? look : look.method_10153());
        }
        if (state.method_28498(class_2741.field_12545)) {
            state = state.method_11657(class_2741.field_12545, vertical ? class_2350.field_11033 : side.method_10153());
        }
        if (state.method_28498(class_2741.field_12496)) {
            state = state.method_11657(class_2741.field_12496, side == class_2350.field_11034 || side == class_2350.field_11039
                    ? class_2350.class_2351.field_11048 : vertical ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051);
        }
        if (state.method_28498(class_2741.field_12532)) {
            state = state.method_11657(class_2741.field_12532, (int) Math.floor((180 + context.method_8044()) * 16 / 360 + 0.5) & 15);
        }
        if (state.method_28498(class_2741.field_28062)) {
            state = state.method_11657(class_2741.field_28062, side == class_2350.field_11033 ? class_2350.field_11033 : class_2350.field_11036);
        }
        if (state.method_28498(class_2741.field_16561)) state = state.method_11657(class_2741.field_16561, side == class_2350.field_11033);
        if (state.method_28498(class_2741.field_12508)) {
            class_3610 fluid = context.method_8045().method_8316(context.method_8037());
            state = state.method_11657(class_2741.field_12508, fluid != null && fluid.method_15771() && fluid.method_15767(class_3486.field_15517));
        }
        // Minecraft returns null when the state cannot stand at the spot or would collide with an
        // entity, while this stub always returns a state.
        return state;
    }
}
