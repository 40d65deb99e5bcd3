/*
 * Six options sit in a fixed button grid, unlike the game's scrolling list of many more settings.
 */
package net.minecraft;

/** VideoOptionsScreen: view distance, brightness, frame limit and the like, as plain buttons. */
public class class_446 extends StandinMenu {
    private final class_315 gameOptions;

    public class_446(class_437 parent, class_310 client, class_315 gameOptions) {
        super("Grafikeinstellungen", parent, 15);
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
        button("Fertig", b -> method_25419(), field_22789 / 2 - 100, field_22790 - 27, 200);
    }

    @Override
    public void method_25432() {
        gameOptions.method_1640();
    }
}
