/*
 * Base for modules without a HUD: fixed at 0,0, not draggable, zero size and an empty draw.
 * Subclasses supply settings and logic such as tick.
 */
package de.soltazo.vexoclient.module;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Basis für Module ohne HUD-Anzeige: nicht verschiebbar, ohne Größe, zeichnet nichts. */
public abstract class FeatureModule extends Module {
    protected FeatureModule(String id, String label) {
        super(id, label, false, 0, 0);
    }

    @Override public boolean draggable() { return false; }
    @Override public boolean hud() { return false; }
    @Override public int baseWidth(class_310 mc) { return 0; }
    @Override public int baseHeight(class_310 mc) { return 0; }
    @Override protected void drawContent(class_332 g, class_310 mc) {}
}
