package net.minecraft;

/**
 * Not a game class: the part the stand-in's plain menus (options, video options, multiplayer,
 * world list, new world) share: closing returns to the screen they came from, the title is drawn
 * centred above the widgets, and buttons are the game's usual 20 high with a plain label.
 */
abstract class StandinMenu extends class_437 {
    private final class_437 parent;
    private final int titleY;

    StandinMenu(String title, class_437 parent, int titleY) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.titleY = titleY;
    }

    class_4185 button(String label, class_4185.class_4241 onPress, int x, int y, int width) {
        return method_37063(class_4185.method_46430(class_2561.method_43470(label), onPress)
                .method_46434(x, y, width, 20).method_46431());
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, titleY, 0xFFFFFFFF);
    }
}
