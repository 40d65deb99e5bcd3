package net.minecraft;

/** SelectWorldScreen: the worlds to play; the stand-in has one flat world, made anew on each start. */
public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43470("Welt auswählen"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 154, y = field_22790 - 52;
        method_37063(class_4185.method_46430(class_2561.method_43470("Ausgewählte Welt spielen"),
                b -> field_22787.standinJoinWorld(null)).method_46434(x, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Neue Welt erstellen"),
                b -> field_22787.method_1507(new class_525(this))).method_46434(x + 158, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"),
                b -> method_25419()).method_46434(x + 158, y + 24, 150, 20).method_46431());
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = field_22789 / 2 - 110, y = 36;
        ctx.method_25294(x, y, x + 220, y + 36, 0x80000000);
        ctx.method_51433(field_22793, "Neue flache Welt", x + 6, y + 5, 0xFFFFFFFF, false);
        ctx.method_51433(field_22793, "Flachland, Überleben", x + 6, y + 20, 0xFF808080, false);
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, 15, 0xFFFFFFFF);
    }
}
