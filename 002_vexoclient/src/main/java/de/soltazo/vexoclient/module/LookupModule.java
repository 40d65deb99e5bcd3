package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.ReferenceScreen;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

/**
 * Keybind that opens the reference lookup screen. Pressing the key in-game while no screen is open
 * opens the ReferenceScreen directly.
 */
public final class LookupModule extends FeatureModule {

    /**
     * Stays -1 until a key is picked in the setting.
     */
    public int key = -1;

    private final KeyPoll poll = new KeyPoll();

    LookupModule() {
        super("lookup", "Nachschlagen");
        this.enabled = true;
        addSetting(Setting.key("key", "Taste: Nachschlagen \u00f6ffnen", () -> key, v -> key = v));
    }

    @Override
    public boolean isAction() { return true; }

    /** Opens the lookup screen. */
    @Override
    public void act(class_310 mc) {
        mc.method_1507(new ReferenceScreen());
    }

    @Override
    public void tick(class_310 mc) {
        // The && order means the key is polled only when field_1755 is null and field_1724 is set.
        if (mc.field_1755 == null && mc.field_1724 != null && poll.pressed(mc, key)) {
            act(mc);
        }
    }
}
