package net.minecraft;

/**
 * MerchantScreenHandler: a villager's trades: 0 and 1 the payment, 2 the output, then the player's 36. The output
 * shows the selected offer's item (or any offer's the payment fits) and taking it makes the trade.
 */
public class class_1728 extends class_1703 {
    private final class_1646 merchant;
    private final class_1277 merchantInventory = new class_1277(3) {
        @Override
        public void method_5447(int slot, class_1799 stack) {
            super.method_5447(slot, stack);
            if (slot < 2) updateOutput();
        }

        @Override
        public void method_5431() { updateOutput(); }
    };
    private int recipeIndex;
    private class_1914 current;

    public class_1728(int syncId, class_1661 playerInventory, class_1646 merchant) {
        super(syncId);
        this.merchant = merchant;
        method_7621(new class_1735(merchantInventory, 0, 136, 37));
        method_7621(new class_1735(merchantInventory, 1, 162, 37));
        method_7621(new class_1735(merchantInventory, 2, 220, 37) {
            @Override public boolean method_7680(class_1799 stack) { return false; }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                if (current != null && current.method_18029(merchantInventory.method_5438(0), merchantInventory.method_5438(1))) {
                    merchant.method_8262(current);
                }
                updateOutput();
            }
        });
        standinAddPlayerSlots(playerInventory, 108, 84);
    }

    /** getRecipes */
    public class_1916 method_17438() { return merchant.method_8264(); }

    /** setRecipeIndex */
    public void method_7650(int index) {
        recipeIndex = index;
        updateOutput();
    }

    /** switchTo: the payment slots go back to the player and are filled anew for the offer from the inventory */
    public void method_20215(int index) {
        class_1916 offers = method_17438();
        if (index < 0 || index >= offers.size()) return;
        for (int i = 0; i < 2; i++) {
            class_1799 s = merchantInventory.method_5438(i);
            if (!s.method_7960()) {
                method_7616(s, 3, 39, true);
                merchantInventory.method_5447(i, s.method_7960() ? class_1799.field_8037 : s);
            }
        }
        class_1914 offer = offers.get(index);
        autofill(0, offer.method_19272());
        autofill(1, offer.method_19273());
    }

    private void autofill(int slot, class_1799 wanted) {
        if (wanted.method_7960() || !merchantInventory.method_5438(slot).method_7960()) return;
        for (int i = 3; i < 39; i++) {
            class_1799 have = field_7761.get(i).method_7677();
            if (have.method_7960() || have.method_7909() != wanted.method_7909()) continue;
            class_1799 in = merchantInventory.method_5438(slot);
            int room = have.method_7914() - (in.method_7960() ? 0 : in.method_7947());
            int move = Math.min(room, have.method_7947());
            if (move <= 0) break;
            class_1799 part = have.method_7971(move);
            if (in.method_7960()) merchantInventory.method_5447(slot, part);
            else {
                in.method_7933(move);
                updateOutput();
            }
        }
    }

    private void updateOutput() {
        class_1916 offers = method_17438();
        class_1799 a = merchantInventory.method_5438(0), b = merchantInventory.method_5438(1);
        current = null;
        if (recipeIndex >= 0 && recipeIndex < offers.size() && !offers.get(recipeIndex).method_8255()
                && offers.get(recipeIndex).method_16952(a, b)) {
            current = offers.get(recipeIndex);
        } else {
            for (class_1914 o : offers) {
                if (!o.method_8255() && o.method_16952(a, b)) {
                    current = o;
                    break;
                }
            }
        }
        merchantInventory.method_5447(2, current == null ? class_1799.field_8037 : current.method_18019());
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 s = slot.method_7677();
        class_1799 result = s.method_7972();
        boolean ok = index < 3 ? method_7616(s, 3, 39, index == 2) : index < 30 ? method_7616(s, 30, 39, false) : method_7616(s, 3, 30, false);
        if (!ok) return class_1799.field_8037;
        if (s.method_7960()) slot.method_48931(class_1799.field_8037);
        else slot.method_7668();
        if (s.method_7947() == result.method_7947()) return class_1799.field_8037;
        if (index == 2) slot.method_7667(player, s);
        return result;
    }

    @Override
    public void method_7595(class_1657 player) {
        // Unlike Minecraft, closing this handler leaves the villager's current customer set.
        super.method_7595(player);
        for (int i = 0; i < 2; i++) {
            if (!merchantInventory.method_5438(i).method_7960()) player.method_31548().method_7398(merchantInventory.method_5441(i));
        }
    }
}
