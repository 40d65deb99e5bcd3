/*
 * Draws the word MINECRAFT as scaled text above four German-labelled buttons, unlike the game's
 * title screen with its logo texture, splash text, panorama and more buttons.
 */
package net.minecraft;

/** TitleScreen: the game's main menu: single player, multiplayer, options, quit. */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Titelbildschirm"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43470("Einzelspieler"),
                b -> field_22787.method_1507(new class_526(this))).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Mehrspieler"),
                b -> field_22787.method_1507(new class_500(this))).method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Optionen ..."),
                b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, y + 60, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Spiel beenden"),
                b -> field_22787.method_1592()).method_46434(x + 102, y + 60, 98, 20).method_46431());
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        var m = ctx.method_51448();
        m.pushMatrix();
        m.translate(field_22789 / 2f, 30);
        m.scale(3f, 3f);
        ctx.method_27534(field_22793, class_2561.method_43470("MINECRAFT"), 0, 0, 0xFFFFFFFF);
        m.popMatrix();
        ctx.method_51433(field_22793, "Minecraft " + class_155.method_16673().comp_4025(), 2, field_22790 - 10, 0xFFFFFFFF, true);
    }
}
