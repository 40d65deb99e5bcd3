/*
 * Forces the sprint binding (field_1867) pressed every client tick while enabled and no screen is
 * open. When the option is on, it also latches the field_1832 binding on and off with a polled
 * key. tick, the sneak setting's setter and onToggle share the sneaking flag, and releasing it
 * writes false to the binding so it is not left pressed. The HUD line reports which mode is
 * active.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Keeps the sprint key held while enabled; can also toggle sneaking with a key. */
public final class ToggleSprint extends LinesModule {
    boolean showHud = true;
    boolean sneakToggle = false;   // off by default - opt-in (it transforms real sneaking)
    int sneakKey = -1;
    private boolean sneaking;
    private final KeyPoll sneakPoll = new KeyPoll();

    ToggleSprint() {
        super("togglesprint", "Toggle Sprint", 6, 128);
        addSetting(Setting.toggle("hud", "Statusanzeige auf dem HUD", () -> showHud, v -> showHud = v));
        addSetting(Setting.toggle("sneak", "Schleichen umschalten", () -> sneakToggle, v -> {
            // Turning the option off releases a latched sneak at once, not on the next tick.
            sneakToggle = v; if (!v) releaseSneak(class_310.method_1551()); })
                .tip("Mit der Taste unten schaltest du Schleichen an und aus, statt sie zu halten."));
        addSetting(Setting.key("sneakkey", "Taste: Schleichen umschalten", () -> sneakKey, v -> sneakKey = v));
    }

    @Override public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        // Each press reported by sneakPoll flips the latch. Switching it off writes false
        // immediately, even while a screen is open.
        if (sneakToggle && sneakPoll.pressed(mc, sneakKey)) { sneaking = !sneaking; if (!sneaking) mc.field_1690.field_1832.method_23481(false); }
        // While any screen is open, nothing is forced.
        if (mc.field_1755 != null) return;
        mc.field_1690.field_1867.method_23481(true);
        if (sneakToggle && sneaking) mc.field_1690.field_1832.method_23481(true);  // until toggled off
    }
    /**
     * Also reached from the setter, so it checks that the client and its options exist.
     */
    private void releaseSneak(class_310 mc) { sneaking = false; if (mc != null && mc.field_1690 != null) mc.field_1690.field_1832.method_23481(false); }
    @Override public void onToggle(class_310 mc, boolean nowEnabled) {
        // Disabling releases both bindings so neither stays held.
        if (!nowEnabled && mc.field_1690 != null) { mc.field_1690.field_1867.method_23481(false); releaseSneak(mc); }
    }

    @Override protected List<String> lines(class_310 mc) {
        return List.of(sneakToggle && sneaking ? "Schleichen (Umgeschaltet)" : "Sprinten (Dauerhaft)");
    }
    @Override protected void drawContent(class_332 context, class_310 mc) {
        if (showHud) super.drawContent(context, mc);
    }
}
