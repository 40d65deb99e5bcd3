package net.minecraft;

/** MultiplayerScreen: joins a server by its address; here every server is the stand-in's flat world. */
public class class_500 extends StandinMenu {
    private class_342 address;
    private class_4185 join;

    public class_500(class_437 parent) {
        // The game lists saved servers with their status here; this screen only takes a typed
        // address, like the game's direct-connect screen.
        super("Mehrspieler", parent, 20);
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        String typed = address == null ? "" : address.method_1882();
        address = new class_342(field_22793, x, 80, 200, 20, class_2561.method_43470("Serveradresse"));
        address.method_1880(128);
        address.method_1852(typed);
        address.method_1863(s -> join.field_22763 = class_639.method_36224(s));
        method_37063(address);
        method_48265(address);
        join = button("Server beitreten", b -> connect(), x, field_22790 / 4 + 96, 200);
        join.field_22763 = class_639.method_36224(typed);
        button("Zurück", b -> method_25419(), x, field_22790 / 4 + 120, 200);
    }

    private void connect() {
        String addr = address.method_1882().trim();
        class_642 info = new class_642("Minecraft-Server", addr, class_642.class_8678.field_45611);
        class_412.method_36877(this, field_22787, class_639.method_2950(addr), info, false, null);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (join.field_22763 && (input.comp_4795() == 257 || input.comp_4795() == 335)) {
            connect();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_51433(field_22793, "Serveradresse", field_22789 / 2 - 100, 68, 0xFFA0A0A0, true);
    }
}
