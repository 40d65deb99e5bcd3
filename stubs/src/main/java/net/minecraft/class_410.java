/*
 * The Yes and No buttons carry fixed German literal labels, unlike the game's ConfirmScreen, which
 * uses translated texts.
 */
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

/** ConfirmScreen: a question with Yes and No; the answer goes to the callback (Escape answers no). */
public class class_410 extends class_437 {
    private final BooleanConsumer callback;
    private final class_2561 message;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 6 + 96;
        method_37063(class_4185.method_46430(class_2561.method_43470("Ja"), b -> callback.accept(true))
                .method_46434(field_22789 / 2 - 155, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Nein"), b -> callback.accept(false))
                .method_46434(field_22789 / 2 + 5, y, 150, 20).method_46431());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.method_74231()) {
            callback.accept(false);
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, 70, 0xFFFFFFFF);
        ctx.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFFFF);
    }
}
