/*
 * Exposes the BlockUser options as public fields bound to settings, and forwards each tick to
 * BlockUser.tick while enabled.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.blockuser.BlockUser;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

/**
 * Schalter für BlockUser; die Logik selbst steckt in {@link BlockUser}.
 */
public final class BlockUserModule extends FeatureModule {

    /**
     * Public and mutable; the settings registered in the constructor read and write these fields.
     */
    public boolean transformOn = true;
    public boolean soundsOn = true;
    public boolean hideOn = true;
    /** Nametag verwandelter Spieler ausblenden. */
    public boolean hideNametags = false;
    /**
     * Percent from 0 to 100; the slider moves in steps of 5.
     */
    public float volume = 80f;
    /** 0 = Ruf, 1 = Schaden, 2 = gemischt. */
    public int soundKind = 0;

    BlockUserModule() {
        super("blockuser", "BlockUser");
        addSetting(Setting.toggle("transform", "Mob-Verwandlung", () -> transformOn, v -> transformOn = v));
        addSetting(Setting.toggle("sounds", "Sprachchat als Mob-Geräusche", () -> soundsOn, v -> soundsOn = v));
        addSetting(Setting.toggle("hide", "Ausgeblendete Spieler verstecken", () -> hideOn, v -> hideOn = v));
        addSetting(Setting.toggle("nametags", "Nametags verwandelter Spieler ausblenden",
                () -> hideNametags, v -> hideNametags = v));
        addSetting(Setting.slider("volume", "Lautstärke der Mob-Geräusche", 0, 100, 5, " %",
                () -> volume, v -> volume = v));
        addSetting(Setting.choice("soundkind", "Mob-Geräusch",
                new String[]{"Ruf", "Schaden", "Gemischt"}, () -> soundKind, v -> soundKind = v));
        // Ab Werk eingeschaltet.
        enabled = true;
    }

    @Override
    public void tick(class_310 mc) {
        // While disabled BlockUser.tick is not called from here at all, so none of its per-tick
        // work runs through this module.
        if (!enabled) {
            return;
        }
        BlockUser.tick(mc);
    }
}
