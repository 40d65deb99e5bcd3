package net.minecraft;

/** MerchantScreen: a villager's offers listed on the left; clicking one selects it and fills the payment. */
public class class_492 extends class_465<class_1728> {
    /** selectedIndex */
    public int field_19161;

    public class_492(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        field_2792 = 276;
        field_25267 = field_25269 = 107;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        class_1916 offers = handler.method_17438();
        // Offers past the seventh are never shown or clickable, where the game scrolls the list;
        // the trader's level and experience bar are not drawn either.
        for (int i = 0; i < offers.size() && i < 7; i++) {
            class_1914 o = offers.get(i);
            int x = field_2776 + 5, y = field_2800 + 18 + i * 20;
            ctx.method_25294(x, y, x + 88, y + 20, i == field_19161 ? 0xFFFFFFFF : o.method_8255() ? 0xFF8B4B4B : 0xFF8B8B8B);
            ctx.method_51427(o.method_19272(), x + 2, y + 2);
            ctx.method_51431(field_22793, o.method_19272(), x + 2, y + 2);
            if (!o.method_19273().method_7960()) ctx.method_51427(o.method_19273(), x + 30, y + 2);
            ctx.method_51433(field_22793, "\u2192", x + 52, y + 6, 0xFF404040, false);
            ctx.method_51427(o.method_8250(), x + 68, y + 2);
            ctx.method_51431(field_22793, o.method_8250(), x + 68, y + 2);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798() - field_2776 - 5, my = click.comp_4799() - field_2800 - 18;
        int i = (int) Math.floor(my / 20);
        if (click.method_74245() == 0 && mx >= 0 && mx < 88 && my >= 0 && i < Math.min(7, handler.method_17438().size())) {
            field_19161 = i;
            handler.method_7650(i);
            handler.method_20215(i);
            if (field_22787.method_1562() != null) field_22787.method_1562().method_52787(new class_2863(i));
            return true;
        }
        return super.method_25402(click, doubled);
    }
}
