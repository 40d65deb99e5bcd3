/*
 * The Back button label is a fixed German literal, unlike the game's translated text.
 */
package net.minecraft;

/** DisconnectedScreen: the connection ended; shows why (line by line, in a text widget) and leads back to the screen before. */
public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void method_25426() {
        String[] lines = reason.getString().split("\n");
        // The reason is a text widget among the screen's widgets, as the game's multiline text widget.
        class_339 text = new class_339(field_22789 / 2 - 150, field_22790 / 2 - 10, 300, lines.length * 10, reason) {
            @Override
            protected void renderWidget(class_332 ctx, int mouseX, int mouseY, float delta) {
                for (int i = 0; i < lines.length; i++) {
                    ctx.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(lines[i]), method_46426() + 150, method_46427() + i * 10, 0xFFFFFFFF);
                }
            }
        };
        text.field_22763 = false;
        method_37063(text);
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 30, 200, 20).method_46431());
    }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, field_22790 / 2 - 30, 0xFFAAAAAA);
    }
}
