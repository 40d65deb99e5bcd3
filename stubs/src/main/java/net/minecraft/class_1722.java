package net.minecraft;

/** HopperScreenHandler: 5 slots in a row, then the player's 36. */
public class class_1722 extends class_1703 {
    public class_1722(int syncId, class_1661 playerInventory, class_1263 inventory) {
        // Unlike Minecraft, the hopper's onOpen is never called here.
        super(syncId);
        for (int i = 0; i < 5; i++) method_7621(new class_1735(inventory, i, 44 + i * 18, 20));
        standinAddPlayerSlots(playerInventory, 8, 51);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return standinQuickMove(index, 5); }
}
