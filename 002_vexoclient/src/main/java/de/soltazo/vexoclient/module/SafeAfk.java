/*
 * Disconnects from the world when health falls to a set number of hearts, checked once per tick.
 * Player X, Z and yaw are sampled each tick to measure how long the player has been idle for the
 * AFK option. The armed flag allows only one disconnect until health rises above the threshold
 * again.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class SafeAfk extends FeatureModule {
  private float hearts = 3f;
  private boolean onlyAfk = false;
  private float afkSeconds = 30f;
  private boolean totemCheck = true;

  /**
   * NaN means there is no previous sample, so the first tick always counts as input.
   */
  private double lastX = Double.NaN;
  private double lastZ;
  private float lastYaw;
  private long lastInput = System.currentTimeMillis();
  private boolean armed = true;

  SafeAfk() {
    super("safeafk", "SafeAFK");
    addSetting(Setting.slider("hearts", "Ausloggen bei höchstens", 1f, 9f, 0.5f, " Herzen", () -> hearts, v -> hearts = v)
        .tip("Sinkt dein Leben auf diesen Wert oder darunter, wirst du sofort vom Server getrennt."));
    addSetting(Setting.toggle("onlyafk", "Nur wenn ich AFK bin", () -> onlyAfk, v -> onlyAfk = v)
        .tip("Aus = immer (sicherer). An = nur, wenn du dich eine Weile nicht bewegt hast."));
    addSetting(Setting.slider("afksec", "AFK ab", 10f, 300f, 10f, " s", () -> afkSeconds, v -> afkSeconds = v));
    addSetting(Setting.toggle("totem", "Nicht ausloggen mit Totem in der Hand", () -> totemCheck, v -> totemCheck = v)
        .tip("Hältst du ein Totem der Unsterblichkeit, rettet dich das - dann wird nicht getrennt."));
  }

  @Override
  public void tick(class_310 mc) {
    class_746 p = mc.field_1724;
    if (!enabled || p == null || mc.field_1687 == null) {
      // Clearing the sample and re-arming here means a new world or a re-enabled module starts
      // fresh.
      lastX = Double.NaN;
      armed = true;
      return;
    }
    // Eigene Bewegung merken - wer etwas tut, ist nicht AFK.
    if (Double.isNaN(lastX) || Math.abs(p.method_23317() - lastX) > 0.05
        || Math.abs(p.method_23321() - lastZ) > 0.05 || Math.abs(p.method_36454() - lastYaw) > 0.5f) {
      lastInput = System.currentTimeMillis();
    }
    lastX = p.method_23317();
    lastZ = p.method_23321();
    lastYaw = p.method_36454();

    if (mc.method_1576() != null || p.method_68878() || p.method_7325()) {
      return; // nichts zu retten
    }
    float hp = p.method_6032();
    // The setting is in hearts and health in half-points, so 3 hearts triggers at 6 health or
    // below; the 0.01 margin absorbs float error.
    if (hp > hearts * 2f + 0.01f) {
      armed = true;
      return;
    }
    if (!armed || hp <= 0f) {
      return; // nur einmal trennen, bis das Leben wieder steigt; tot ist nichts mehr zu retten
    }
    if (onlyAfk && System.currentTimeMillis() - lastInput < afkSeconds * 1000f) {
      return; // nicht AFK
    }
    if (totemCheck && (p.method_6047().method_31574(class_1802.field_8288)
        || p.method_6079().method_31574(class_1802.field_8288))) {
      return; // das Totem rettet dich
    }
    armed = false;
    // Whole hearts print without decimals, for example health 6 shows "3", while health 5 shows
    // "2,5" with the German comma.
    String h = hp / 2f == Math.floor(hp / 2f) ? String.valueOf((int) (hp / 2f))
        : String.format(Locale.GERMANY, "%.1f", hp / 2f);
    mc.method_73360(class_2561.method_43470("SafeAFK: Du hattest wenig Leben (" + h
        + " Herzen) und wurdest zur Sicherheit ausgeloggt."));
  }
}
