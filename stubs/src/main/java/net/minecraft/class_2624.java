package net.minecraft;

/**
 * LockableContainerBlockEntity: a block that holds stacks and opens a screen: chests and barrels (27 slots), shulker
 * boxes (27), hoppers (5), dispensers and droppers (9). The stand-in uses this one class for all of them.
 */
public class class_2624 extends class_2586 implements class_1263, class_3908 {
    /** the kinds of container and the screen each opens */
    enum Kind {
        CHEST("container.chest", 27), BARREL("container.barrel", 27), SHULKER("container.shulkerBox", 27), HOPPER("container.hopper", 5),
        DISPENSER("container.dispenser", 9), DROPPER("container.dropper", 9);

        final String title;
        final int size;

        Kind(String title, int size) {
            this.title = title;
            this.size = size;
        }

        static Kind of(String blockPath) {
            if (blockPath.equals("chest") || blockPath.equals("trapped_chest")) return CHEST;
            if (blockPath.equals("barrel")) return BARREL;
            if (blockPath.endsWith("shulker_box")) return SHULKER;
            return switch (blockPath) {
                case "hopper" -> HOPPER;
                case "dispenser" -> DISPENSER;
                case "dropper" -> DROPPER;
                default -> null;
            };
        }
    }

    private final Kind kind;
    private final class_1277 items;

    class_2624(class_2338 pos, class_2680 state, Kind kind) {
        super(pos, state);
        this.kind = kind;
        this.items = new class_1277(kind.size);
    }

    /** the components a shulker box writes into its dropped item: its contents as the container component */
    void standinWriteComponents(class_1799 stack) {
        if (kind != Kind.SHULKER || method_5442()) return;
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < items.method_5439(); i++) stacks.add(items.method_5438(i));
        stack.method_57379(class_9334.field_49622, class_9288.method_57493(stacks));
    }

    /** readComponents: a placed item's container component fills the container */
    void standinReadComponents(class_1799 stack) {
        class_9288 contents = stack.method_58694(class_9334.field_49622);
        if (contents == null) return;
        java.util.List<class_1799> stacks = contents.method_57489().toList();
        for (int i = 0; i < stacks.size() && i < items.method_5439(); i++) items.method_5447(i, stacks.get(i));
    }

    /** whether the contents drop out when the block is broken (a shulker box keeps them) */
    boolean standinSpills() { return kind != Kind.SHULKER; }

    @Override public int method_5439() { return items.method_5439(); }
    @Override public class_1799 method_5438(int slot) { return items.method_5438(slot); }
    @Override public void method_5447(int slot, class_1799 stack) { items.method_5447(slot, stack); }
    @Override public int method_5444() { return kind == Kind.HOPPER ? 64 : 99; }

    /**
     * A custom name is never used; Minecraft's container shows it in place of the default title.
     */
    @Override
    public class_2561 method_5476() { return class_2561.method_43471(kind.title); }

    @Override
    public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) {
        // No lock check is made, so this never gives null; Minecraft's gives null to a player the
        // lock keeps out.
        return switch (kind) {
            // Always three rows: the two halves of a double chest are not joined into six rows as
            // in Minecraft.
            case CHEST, BARREL -> new class_1707(syncId, playerInventory, this, 3);
            case SHULKER -> new class_1733(syncId, playerInventory, this);
            case HOPPER -> new class_1722(syncId, playerInventory, this);
            case DISPENSER, DROPPER -> new class_1716(syncId, playerInventory, this);
        };
    }
}
