package net.minecraft;

/** OptionsScreen: a few of the game's settings, video settings, and Done (which saves them). */
public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_315 settings;

    public class_429(class_437 parent, class_315 gameOptions) {
        super(class_2561.method_43470("Optionen"));
        this.parent = parent;
        this.settings = gameOptions;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 155, y = field_22790 / 6 + 24;
        method_37063(settings.method_41808().method_18520(settings, x, y, 150));
        method_37063(settings.method_42443().method_18520(settings, x + 160, y, 150));
        method_37063(class_4185.method_46430(class_2561.method_43470("Grafikeinstellungen ..."),
                b -> field_22787.method_1507(new class_446(this, field_22787, settings))).method_46434(x, y + 24, 150, 20).method_46431());
        method_37063(settings.method_48974().method_18520(settings, x + 160, y + 24, 150));
        method_37063(class_4185.method_46430(class_2561.method_43470("Fertig"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 / 6 + 168, 200, 20).method_46431());
    }

    @Override
    public void method_25432() {
        settings.method_1640();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, 15, 0xFFFFFFFF);
    }
}
