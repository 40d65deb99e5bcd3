package net.minecraft;

/** Generic3x3ContainerScreenHandler: a dispenser or dropper: 3x3 slots, then the player's 36. */
public class class_1716 extends class_1703 {
    public class_1716(int syncId, class_1661 playerInventory, class_1263 inventory) {
        // Unlike Minecraft, the inventory is never told the player opened it.
        super(syncId);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) method_7621(new class_1735(inventory, c + r * 3, 62 + c * 18, 17 + r * 18));
        }
        standinAddPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return standinQuickMove(index, 9); }
}
