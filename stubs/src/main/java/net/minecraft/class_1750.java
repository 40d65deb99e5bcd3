package net.minecraft;

/** ItemPlacementContext: where and how a held block item would be placed by a click on a block face. */
public class class_1750 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_3965 hit;
    private final class_2338 placePos;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = player.method_73183();
        this.player = player;
        this.hit = hit;
        class_2338 clicked = hit.method_17777();
        this.placePos = replaceable(world.method_8320(clicked)) ? clicked : clicked.method_10093(hit.method_17780());
    }

    /**
     * Minecraft lets the block at the spot decide given the item being placed, so a slab can be
     * completed or snow layers stacked; here only air and replaceable blocks count.
     */
    private static boolean replaceable(class_2680 st) { return st.method_26215() || st.method_45474(); }

    /** getBlockPos: the clicked block if it can be replaced, else the one in front of the face */
    public class_2338 method_8037() { return placePos; }
    /** canPlace */
    public boolean method_7716() { return world.method_24794(placePos) && replaceable(world.method_8320(placePos)); }
    /** getWorld */
    public class_1937 method_8045() { return world; }
    /** getSide */
    public class_2350 method_8038() { return hit.method_17780(); }
    /** getPlayerYaw: as the server has it */
    public float method_8044() { return player.standinServerYaw(); }

    /** getPlayerLookDirection: the direction nearest to where the player looks (straight up or down at a steep pitch) */
    public class_2350 method_7715() {
        float pitch = player.method_36455();
        return pitch < -45 ? class_2350.field_11036 : pitch > 45 ? class_2350.field_11033 : method_8042();
    }

    /** getHorizontalPlayerFacing: by the yaw the server has for the player */
    public class_2350 method_8042() {
        return switch ((int) Math.floor(method_8044() / 90.0 + 0.5) & 3) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }
}
