/*
 * Shows the player's food level and saturation, with saturation to one decimal place and a German
 * comma. When there is no player, fixed sample values are shown instead.
 */
package de.soltazo.vexoclient.module;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1702;
import net.minecraft.class_310;

/** Zeigt Hunger und Sättigung als Zahlen. */
public final class SaturationHud extends LinesModule {
  SaturationHud() {
    super("saturation", "Sättigung", 6, 200);
  }

  @Override
  protected List<String> lines(class_310 mc) {
    if (mc.field_1724 == null) {
      return List.of("Hunger: 20 · Sättigung: 5,0");
    }
    class_1702 food = mc.field_1724.method_7344();
    return List.of("Hunger: " + food.method_7586()
        + " · Sättigung: " + String.format(Locale.GERMANY, "%.1f", food.method_7589()));
  }
}
