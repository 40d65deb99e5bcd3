package net.minecraft;

/**
 * AnvilScreenHandler: the anvil's two inputs (0 and 1) and its result (2), then the player's 36. The result is the
 * left item renamed (by the name typed), repaired by a second damaged one of its kind, and given the enchantments of
 * an enchanted book or of that second item; it costs experience levels: each enchantment's anvil cost times its level
 * (half for books), 2 for the repair, 1 for the name, plus the work both inputs have had (their repair cost). From 40
 * levels on it is too expensive (outside creative). Taking the result pays the levels and uses up the inputs.
 */
public class class_1706 extends class_1703 {
    private final class_1657 player;
    private final class_1277 input = new class_1277(2) {
        @Override
        public void method_5447(int slot, class_1799 stack) {
            super.method_5447(slot, stack);
            update();
        }

        @Override
        public void method_5431() { update(); }
    };
    private final class_1277 output = new class_1277(1);
    private String newItemName;
    private int levelCost;

    public class_1706(int syncId, class_1661 playerInventory) {
        super(syncId);
        this.player = playerInventory.field_7546;
        method_7621(new class_1735(input, 0, 27, 47));
        method_7621(new class_1735(input, 1, 76, 47));
        method_7621(new class_1735(output, 0, 134, 47) {
            @Override
            public boolean method_7680(class_1799 stack) { return false; }

            @Override
            public boolean method_7674(class_1657 p) {
                return levelCost > 0 && (p.method_68878() || p.field_7520 >= levelCost);
            }

            @Override
            public void method_7667(class_1657 p, class_1799 stack) { takeResult(p); }
        });
        standinAddPlayerSlots(playerInventory, 8, 84);
    }

    /** setNewItemName: the name the result gets (blank: no custom name) */
    public boolean method_7625(String name) {
        // This stub always returns true and keeps the name exactly as given, while Minecraft
        // cleans the name, limits its length and returns false when it is unchanged.
        newItemName = name;
        update();
        return true;
    }

    /** getLevelCost */
    public int method_17369() { return levelCost; }

    private void takeResult(class_1657 p) {
        if (!p.method_68878()) p.field_7520 -= levelCost;
        class_1799 left = input.method_5438(0), right = input.method_5438(1);
        input.method_5447(0, class_1799.field_8037);
        // Minecraft empties the whole second input unless a repair material was used, and may
        // damage the anvil block; this stub takes one item off the second input and leaves the
        // anvil as it is.
        if (!right.method_7960() && (right.method_31574(class_1802.field_8598) || right.method_31574(left.method_7909()))) {
            right.method_7934(1);
            input.method_5447(1, right.method_7960() ? class_1799.field_8037 : right);
        }
        levelCost = 0;
        update();
    }

    /** updateResult */
    private void update() {
        class_1799 left = input.method_5438(0), right = input.method_5438(1);
        levelCost = 0;
        output.method_5447(0, class_1799.field_8037);
        if (left.method_7960()) return;
        class_1799 result = left.method_7972();
        int cost = 0;
        boolean renameOnly = right.method_7960();
        if (!right.method_7960()) {
            boolean book = right.method_31574(class_1802.field_8598);
            // Minecraft also repairs with the item's repair material, such as a diamond for a
            // diamond sword, while this stub refuses any second item that is neither an enchanted
            // book nor the same item.
            if (!book && !right.method_31574(left.method_7909())) return;
            if (!book && left.method_7963() && left.method_7919() > 0) {
                int max = left.method_7936();
                int left0 = max - left.method_7919(), left1 = max - right.method_7919();
                result.method_57379(class_9334.field_49629, Math.max(0, max - (left0 + left1 + max * 12 / 100)));
                cost += 2;
            }
            class_9331<class_9304> type = left.method_31574(class_1802.field_8598) ? class_9334.field_49643 : class_9334.field_49633;
            class_9304 adding = right.method_58695(book ? class_9334.field_49643 : class_9334.field_49633, class_9304.field_49385);
            class_9304 merged = result.method_58695(type, class_9304.field_49385);
            boolean fitted = false, refused = false;
            for (var e : adding.method_57539()) {
                class_6880<class_1887> ench = e.getKey();
                boolean fits = left.method_31574(class_1802.field_8598) || ench.comp_349().method_60046(left) || player.method_68878();
                for (class_6880<class_1887> other : merged.method_57534()) {
                    if (!other.equals(ench) && !class_1887.method_60033(ench, other)) {
                        fits = false;
                        cost++;
                    }
                }
                if (!fits) {
                    refused = true;
                    continue;
                }
                int have = merged.method_57536(ench), lvl = e.getIntValue();
                lvl = have == lvl ? Math.min(lvl + 1, ench.comp_349().method_8183()) : Math.max(have, lvl);
                merged = merged.with(ench, lvl);
                fitted = true;
                cost += (book ? Math.max(1, ench.comp_349().method_58446() / 2) : ench.comp_349().method_58446()) * lvl;
            }
            if (refused && !fitted) return;
            result.method_57379(type, merged);
        }
        String current = left.method_7964().getString();
        if (newItemName != null && !newItemName.isBlank()) {
            if (!newItemName.equals(current)) {
                result.method_57379(class_9334.field_49631, class_2561.method_43470(newItemName));
                cost++;
            }
        } else if (left.method_57826(class_9334.field_49631)) {
            result.method_57381(class_9334.field_49631);
            cost++;
        }
        if (cost == 0) return;
        int leftWork = left.method_58695(class_9334.field_49639, 0), rightWork = right.method_58695(class_9334.field_49639, 0);
        levelCost = cost + leftWork + rightWork;
        if (renameOnly && levelCost >= 40) levelCost = 39;
        if (levelCost >= 40 && !player.method_68878()) return;
        result.method_57379(class_9334.field_49639, Math.max(leftWork, rightWork) * 2 + 1);
        output.method_5447(0, result);
    }

    @Override
    public class_1799 method_7601(class_1657 p, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 s = slot.method_7677();
        class_1799 result = s.method_7972();
        if (index == 2) {
            if (!method_7616(s, 3, 39, true)) return class_1799.field_8037;
            slot.method_7667(p, s);
            return result;
        }
        if (!(index < 2 ? method_7616(s, 3, 39, false) : method_7616(s, 0, 2, false))) return class_1799.field_8037;
        if (s.method_7960()) slot.method_48931(class_1799.field_8037);
        else slot.method_7668();
        return result;
    }

    /** onClosed: the inputs go back to the player */
    @Override
    public void method_7595(class_1657 p) {
        super.method_7595(p);
        method_7607(p, input);
    }
}
