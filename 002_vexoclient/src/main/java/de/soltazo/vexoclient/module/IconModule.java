package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.social.VexoUsers;

import net.minecraft.class_310;

/**
 * Das eigene Icon (Creator-Logo). Hier nur der Schalter und ein Hinweis
 * beim Einschalten, wenn man keinem Creator mit Logo zugeordnet ist.
 */
public final class IconModule extends FeatureModule {
    IconModule() {
        super("icon", "Icon");
        // Assigned directly, so the hint in onToggle does not run for this default.
        enabled = true; // standardmaessig an
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // The hint shows only when switching on. An empty ownIcon means no creator logo is
        // assigned.
        if (nowEnabled && VexoUsers.ownIcon().isEmpty())
            VexoToasts.push(VexoToasts.Kind.INFO, "Icon",
                    "Du bist bei keinem Creator mit Logo eingetragen - trag im Shop einen Creator-Code ein.");
    }
}
