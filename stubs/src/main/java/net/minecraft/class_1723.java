package net.minecraft;

/**
 * PlayerScreenHandler: the own inventory screen: 0 craft result, 1-4 crafting grid, 5-8 armor (head to feet),
 * 9-35 main inventory, 36-44 hotbar, 45 offhand. The stand-in has no recipes, so the result stays empty.
 */
public class class_1723 extends class_1703 {
    private static final class_1304[] ARMOR = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    private final class_1277 craftingInput = new class_1277(4);

    public class_1723(class_1661 inv, class_1657 owner) {
        super(0);
        method_7621(new class_1735(new class_1277(1), 0, 154, 28) {
            @Override public boolean method_7680(class_1799 stack) { return false; }
        });
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) method_7621(new class_1735(craftingInput, c + r * 2, 98 + c * 18, 18 + r * 18));
        }
        for (int i = 0; i < 4; i++) {
            class_1304 worn = ARMOR[i];
            method_7621(new class_1735(inv, inv.standinSlotOf(worn), 8, 8 + i * 18) {
                // Unlike Minecraft, these armor slots let any item be taken out, even one with
                // curse of binding outside creative.
                @Override public int method_7675() { return 1; }
                @Override public boolean method_7680(class_1799 stack) { return slotOf(stack) == worn; }
            });
        }
        standinAddPlayerSlots(inv, 8, 84);
        method_7621(new class_1735(inv, 40, 77, 62));
    }

    /** the equipment slot an item is worn in, or null */
    static class_1304 slotOf(class_1799 stack) {
        class_10192 eq = stack.method_58694(class_9334.field_54196);
        return eq == null ? null : eq.comp_3174();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 s = slot.method_7677();
        class_1799 result = s.method_7972();
        class_1304 worn = slotOf(s);
        int armor = worn == null ? -1 : java.util.Arrays.asList(ARMOR).indexOf(worn) + 5;
        boolean ok;
        if (index <= 8) ok = method_7616(s, 9, 45, index == 0);
        else if (armor >= 5 && !field_7761.get(armor).method_7681()) ok = method_7616(s, armor, armor + 1, false);
        else if (index < 36) ok = method_7616(s, 36, 45, false);
        else if (index < 45) ok = method_7616(s, 9, 36, false);
        else ok = method_7616(s, 9, 45, false);
        if (!ok) return class_1799.field_8037;
        if (s.method_7960()) slot.method_48931(class_1799.field_8037);
        else slot.method_7668();
        return result;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        method_7607(player, craftingInput);
    }
}
