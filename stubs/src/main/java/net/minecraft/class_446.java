package net.minecraft;

/** VideoOptionsScreen: view distance, brightness, frame limit and the like, as plain buttons. */
public class class_446 extends class_437 {
    private final class_437 parent;
    private final class_315 gameOptions;

    public class_446(class_437 parent, class_310 client, class_315 gameOptions) {
        super(class_2561.method_43470("Grafikeinstellungen"));
        this.parent = parent;
        this.gameOptions = gameOptions;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 155, y = 32;
        class_7172<?>[] shown = {gameOptions.method_42503(), gameOptions.method_42510(), gameOptions.method_42473(),
                gameOptions.method_42448(), gameOptions.method_41784(), gameOptions.method_42453()};
        for (int i = 0; i < shown.length; i++) {
            method_37063(shown[i].method_18520(gameOptions, x + (i % 2) * 160, y + (i / 2) * 24, 150));
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Fertig"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25432() {
        gameOptions.method_1640();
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
