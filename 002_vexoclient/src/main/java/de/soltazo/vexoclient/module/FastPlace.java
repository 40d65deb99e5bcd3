/*
 * Lowers the client's item-use delay each tick to the slider value through a mixin accessor, while
 * a player exists and no screen is open. With blocksOnly set, it only acts when either hand holds
 * a block item.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.mixin.MinecraftClientAccessor;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1747;
import net.minecraft.class_310;

public final class FastPlace extends FeatureModule {
    private float delay = 1;            // normal sind es 4 Ticks zwischen zwei Bloecken
    private boolean blocksOnly = true;

    FastPlace() {
        super("fastplace", "Fast Place");
        addSetting(Setting.slider("delay", "Pause zwischen Blöcken", 0, 3, 1, " Ticks",
            () -> delay, v -> delay = v)
            .tip("Normal sind es 4 Ticks. 0 = so schnell wie möglich (Server können das bremsen)."));
        addSetting(Setting.toggle("blocks", "Nur beim Bauen mit Blöcken", () -> blocksOnly, v -> blocksOnly = v));
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1755 != null) return;
        if (blocksOnly && !(mc.field_1724.method_6047().method_7909() instanceof class_1747)
            && !(mc.field_1724.method_6079().method_7909() instanceof class_1747)) return;
        try {
            var acc = (MinecraftClientAccessor) mc;
            int d = Math.round(delay);
            // The delay is only lowered, never raised, so a shorter value already set stays.
            // Accessor errors are swallowed so the tick keeps running.
            if (acc.vexo$getUseDelay() > d) acc.vexo$setUseDelay(d);
        } catch (RuntimeException | LinkageError ignored) {}
    }
}
