/*
 * Offers only four settings and the video sub-screen, far fewer than the game's options screen.
 */
package net.minecraft;

/** OptionsScreen: a few of the game's settings, video settings, and Done (which saves them). */
public class class_429 extends StandinMenu {
    private final class_315 settings;

    public class_429(class_437 parent, class_315 gameOptions) {
        super("Optionen", parent, 15);
        this.settings = gameOptions;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 155, y = field_22790 / 6 + 24;
        method_37063(settings.method_41808().method_18520(settings, x, y, 150));
        method_37063(settings.method_42443().method_18520(settings, x + 160, y, 150));
        button("Grafikeinstellungen ...", b -> field_22787.method_1507(new class_446(this, field_22787, settings)), x, y + 24, 150);
        method_37063(settings.method_48974().method_18520(settings, x + 160, y + 24, 150));
        button("Fertig", b -> method_25419(), field_22789 / 2 - 100, field_22790 / 6 + 168, 200);
    }

    @Override
    public void method_25432() {
        settings.method_1640();
    }
}
