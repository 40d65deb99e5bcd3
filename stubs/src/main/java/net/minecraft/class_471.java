package net.minecraft;

/** AnvilScreen: the anvil's slots, a field for the new name, and the level cost of the result ("Too Expensive!" from 40). */
public class class_471 extends class_465<class_1706> {
    private class_342 nameField;
    /** the left item the field's text was set for */
    private class_1799 shownFor;

    public class_471(class_1706 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        field_25267 = 60;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        nameField = new class_342(field_22793, field_2776 + 62, field_2800 + 24, 103, 12, class_2561.method_43471("container.repair"));
        nameField.method_1880(50);
        // Renaming only reaches the handler; the game also sends the new name to the server.
        nameField.method_1863(handler::method_7625);
        shownFor = class_1799.field_8037;
        method_25393();
        method_37063(nameField);
        method_48265(nameField);
    }

    @Override
    public void method_25393() {
        // another item on the left: the field shows its name, as the game's slot listener does
        class_1799 left = handler.method_7611(0).method_7677();
        if (class_1799.method_7973(left, shownFor)) return;
        shownFor = left.method_7972();
        nameField.method_1852(left.method_7960() ? "" : left.method_7964().getString());
    }

    @Override
    protected void method_2388(class_332 ctx, int mouseX, int mouseY) {
        super.method_2388(ctx, mouseX, mouseY);
        int cost = handler.method_17369();
        // The game also shows no cost while the result slot is empty; here any positive cost is
        // shown.
        if (cost <= 0) return;
        boolean dear = cost >= 40 && !field_22787.field_1724.method_68878();
        class_2561 text = dear ? class_2561.method_43471("container.repair.expensive") : new class_5250(new class_2588("container.repair.cost", new Object[] {cost}));
        boolean affordable = !dear && (field_22787.field_1724.method_68878() || field_22787.field_1724.field_7520 >= cost);
        int x = field_2776 + field_2792 - 8 - field_22793.method_27525(text);
        ctx.method_51439(field_22793, text, x, field_2800 + 69, affordable ? 0xFF80FF20 : 0xFFFF6060, true);
    }

    /** keyPressed: while the name field has the focus, keys go to it (Escape still closes) */
    @Override
    public boolean method_25404(class_11908 input) {
        if (input.method_74231()) return super.method_25404(input);
        return nameField.method_25404(input) || nameField.method_25370() || super.method_25404(input);
    }
}
