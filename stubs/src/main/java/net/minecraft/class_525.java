package net.minecraft;

/** CreateWorldScreen: names a new world; the stand-in always creates the flat one. */
public class class_525 extends StandinMenu {
    public class_525(class_437 parent) {
        super("Neue Welt erstellen", parent, 20);
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        class_342 name = new class_342(field_22793, x, 60, 200, 20, class_2561.method_43470("Name der Welt"));
        name.method_1852("Neue Welt");
        method_37063(name);
        method_48265(name);
        // The typed name is never read, where the game names the new save after it.
        button("Neue Welt erstellen", b -> field_22787.standinJoinWorld(null), x - 2, field_22790 - 28, 100);
        button("Abbrechen", b -> method_25419(), x + 102, field_22790 - 28, 100);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_51433(field_22793, "Name der Welt", field_22789 / 2 - 100, 48, 0xFFA0A0A0, true);
        ctx.method_51433(field_22793, "Welttyp: Flachland", field_22789 / 2 - 100, 92, 0xFFA0A0A0, true);
    }
}
