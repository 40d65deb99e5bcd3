package net.minecraft;

/** ShulkerBoxScreenHandler: 27 slots that take anything but shulker boxes, then the player's 36. */
public class class_1733 extends class_1703 {
    public class_1733(int syncId, class_1661 playerInventory, class_1263 inventory) {
        // Unlike Minecraft, the box's onOpen is never called here, so nothing learns that the
        // player opened it.
        super(syncId);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                method_7621(new class_1735(inventory, c + r * 9, 8 + c * 18, 18 + r * 18) {
                    @Override
                    public boolean method_7680(class_1799 stack) {
                        return !(stack.method_7909() instanceof class_1747 bi && bi.method_7711() instanceof class_2480);
                    }
                });
            }
        }
        standinAddPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return standinQuickMove(index, 27); }
}
