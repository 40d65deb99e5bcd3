/*
 * There are only three buttons and a fixed German title literal, unlike the game's pause menu,
 * which has more buttons and translated titles.
 */
package net.minecraft;

/**
 * GameMenuScreen: the pause menu: back to the game, options, and leaving the world (translation
 * keys as the game's, which mods look for: menu.returnToGame, menu.options, menu.disconnect in
 * multiplayer / menu.returnToMenu in single player).
 */
public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43470(showMenu ? "Spielmenü" : "Pausiert"));
        this.showMenu = showMenu;
    }

    @Override
    protected void method_25426() {
        if (!showMenu) return;
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> field_22787.method_1507(null))
                .method_46434(x, y + 24, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"),
                b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, y + 48, 204, 20).method_46431());
        class_2561 leave = class_2561.method_43471(field_22787.method_1542() ? "menu.returnToMenu" : "menu.disconnect");
        method_37063(class_4185.method_46430(leave, b -> {
            b.field_22763 = false;
            field_22787.standinDisconnect();
        }).method_46434(x, y + 72, 204, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, showMenu ? 40 : 10, 0xFFFFFFFF);
    }
}
