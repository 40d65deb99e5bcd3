/*
 * The title and button labels are fixed German literals, not the game's translated texts.
 */
package net.minecraft;

/** DeathScreen: "You died!", with Respawn and back to the title screen. */
public class class_418 extends class_437 {
    private final class_2561 message;
    private final boolean isHardcore;

    public class_418(class_2561 message, boolean isHardcore) {
        super(class_2561.method_43470(isHardcore ? "Spiel vorbei!" : "Du bist gestorben!"));
        this.message = message;
        this.isHardcore = isHardcore;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 72;
        method_37063(class_4185.method_46430(class_2561.method_43470(isHardcore ? "Zuschauen" : "Wiederbeleben"), b -> {
            b.field_22763 = false;
            field_22787.field_1724.method_7331();
            // Closes the screen at once, unlike the game, which keeps it open until the server
            // answers the respawn request.
            field_22787.method_1507(null);
        }).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zum Titelbildschirm"), b -> field_22787.standinDisconnect())
                .method_46434(x, y + 24, 200, 20).method_46431());
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25296(0, 0, field_22789, field_22790, 0x60500000, 0xA0803030);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        var m = ctx.method_51448();
        m.pushMatrix();
        m.scale(2f, 2f);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2 / 2, 30, 0xFFFFFFFF);
        m.popMatrix();
        if (message != null) ctx.method_27534(field_22793, message, field_22789 / 2, 85, 0xFFFFFFFF);
    }
}
