package net.minecraft;

/** SelectWorldScreen: the worlds to play; the stand-in has one flat world, made anew on each start. */
public class class_526 extends StandinMenu {
    public class_526(class_437 parent) {
        super("Welt auswählen", parent, 15);
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 154, y = field_22790 - 52;
        // The game also offers edit, delete and re-create buttons and a search field.
        button("Ausgewählte Welt spielen", b -> field_22787.standinJoinWorld(null), x, y, 150);
        button("Neue Welt erstellen", b -> field_22787.method_1507(new class_525(this)), x + 158, y, 150);
        button("Zurück", b -> method_25419(), x + 158, y + 24, 150);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = field_22789 / 2 - 110, y = 36;
        ctx.method_25294(x, y, x + 220, y + 36, 0x80000000);
        ctx.method_51433(field_22793, "Neue flache Welt", x + 6, y + 5, 0xFFFFFFFF, false);
        ctx.method_51433(field_22793, "Flachland, Überleben", x + 6, y + 20, 0xFF808080, false);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
