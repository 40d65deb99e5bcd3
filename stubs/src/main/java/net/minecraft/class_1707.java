package net.minecraft;

/** GenericContainerScreenHandler: a chest or barrel: rows of 9 container slots, then the player's 36. */
public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        // Unlike Minecraft, the container's onOpen is never called for the player here.
        super(syncId);
        this.rows = rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inventory, c + r * 9, 8 + c * 18, 18 + r * 18));
        }
        standinAddPlayerSlots(playerInventory, 8, 103 + (rows - 4) * 18);
    }

    /** getRows */
    public int method_17388() { return rows; }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return standinQuickMove(index, rows * 9); }
}
