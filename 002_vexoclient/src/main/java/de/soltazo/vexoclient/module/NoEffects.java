/*
 * Keeps the one constructed instance in a static field so that static hooks called from rendering
 * code (hides, fireLowering, lowerFireY, hidesPumpkin) can read the module state. Each hook
 * returns a neutral value when there is no instance or the module is off. The constructor
 * registers nine sub-features, four of them on by default, plus a slider for the fire lowering. On
 * each tick, tick restores or zeroes the hurt-tilt option, sets the world's rain values to 0, and
 * removes the effects tied to the blind and dark sub-features from the local player. Callers must
 * bracket the fire overlay draw with fireDrawing(true) and fireDrawing(false), because lowerFireY
 * only shifts coordinates while that flag is set.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.mixin.SimpleOptionAccessor;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_7172;
import net.minecraft.class_746;

/**
 * Entfernt störende Effekte auf dem Client: Wasser/Lava/Pulverschnee-Nebel,
 * hohes Feuer, Kürbis-Overlay, Blindheit, Dunkelheit, Schadens-Kippen und Regen.
 */
public final class NoEffects extends FeatureModule {
    /**
     * Assigned in the constructor and read by all static hooks; a null value makes every hook
     * return its neutral result.
     */
    private static NoEffects instance;

    private final SubFeature water;
    private final SubFeature lava;
    private final SubFeature fog;
    private final SubFeature fire;
    private final SubFeature pumpkin;
    private final SubFeature blind;
    private final SubFeature dark;
    private final SubFeature tilt;
    private final SubFeature rain;

    // No-Tilt: gespeicherter Wert der Schadens-Kamera-Kipp-Option
    private double savedTilt = Double.NaN;
    /**
     * Percentage from 0 to 100, written by the lowfire slider; the default of 60 lowers the flames
     * by 0.36.
     */
    private float fireLevel = 60f;
    /**
     * Static so that the render hook can set it without an instance; it stays true until the
     * caller resets it.
     */
    private static boolean fireDrawing;

    NoEffects() {
        super("noeffects", "NoEffects");
        instance = this;
        fog = feature("nofog", "No Fog", "Kein Nebel in Pulverschnee.", true);
        water = feature("clearwater", "Clear Water", "Klare Sicht unter Wasser (kein Wassernebel).", true);
        lava = feature("clearlava", "Clear Lava", "Klare Sicht in Lava (kein Lavanebel).", true);
        fire = feature("lowfire", "Low Flames",
                "Das Feuer auf dem Bildschirm sitzt niedriger, wenn du brennst.", true);
        // The slider runs from 0 to 100 in steps of 5 and reads and writes fireLevel through the
        // two lambdas.
        fire.add(Setting.slider("lowfire.level", "Absenkung (100 % = Feuer unsichtbar)",
                0f, 100f, 5f, "%", () -> fireLevel, v -> fireLevel = v));
        pumpkin = feature("nopumpkin", "Kein Kürbis-Overlay",
                "Kein Kürbis-Rand im Bild, wenn du einen geschnitzten Kürbis trägst.", true);
        blind = feature("noblind", "Keine Blindheit",
                "Entfernt Blindheit auf deinem Client (kann auf manchen Servern als Vorteil gelten).", false);
        tilt = feature("notilt", "Kein Schadens-Wackeln",
                "Das Bild kippt nicht mehr, wenn du Schaden bekommst (No Hurt Cam).", false);
        rain = feature("norain", "Kein Regen",
                "Regen, Schnee und Gewitter sind bei dir weg (nur Anzeige - das Wetter auf dem Server bleibt).",
                false);
        dark = feature("nodark", "Keine Dunkelheit",
                "Entfernt Dunkelheit (Warden) auf deinem Client (kann als Vorteil gelten).", false);
    }

    /** true ⇒ Renderer überspringt den Nebel (klare Sicht). */
    public static boolean hides(Enum<?> type) {
        // Matches by constant name rather than by enum class, so any enum with WATER, LAVA or
        // POWDER_SNOW constants is handled; any other name returns false.
        NoEffects mod = instance;
        if (mod == null || !mod.enabled || type == null) {
            return false;
        }
        return switch (type.name()) {
            case "WATER" -> mod.water.active();
            case "LAVA" -> mod.lava.active();
            case "POWDER_SNOW" -> mod.fog.active();
            default -> false;
        };
    }

    /** Wie weit das Feuer gesenkt wird. */
    public static float fireLowering() {
        NoEffects mod = instance;
        if (mod == null || !mod.enabled || !mod.fire.active()) {
            return 0f;
        }
        // Maps 0–100 % linearly onto a lowering of 0–0.6; for example, 100 % gives 0.6, which
        // moves y = -0.3 to -0.9.
        return mod.fireLevel / 100f * 0.6f;
    }

    public static void fireDrawing(boolean drawing) {
        fireDrawing = drawing;
    }

    /** Senkt NUR die Feuer-Überlagerung (y = -0.3) – alles andere bleibt. */
    public static float lowerFireY(float y) {
        // Only y values within 0.001 of -0.3 are shifted, so other vertices drawn while the flag
        // is set pass through unchanged.
        if (fireDrawing && !(Math.abs(y + 0.3f) > 0.001f)) {
            return y - fireLowering();
        }
        return y;
    }

    public static double lowerFireY(double y) {
        // Narrows to float so that the same tolerance test applies; the result is widened again,
        // so precision beyond float is lost.
        return lowerFireY((float) y);
    }

    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        // Runs before the enabled check so that turning the module off still restores the saved
        // tilt value.
        tiltTick(mc);
        // Only needs a world, not a player, so it runs before the player null check below.
        if (enabled && rain.active() && mc.field_1687 != null) {
            mc.field_1687.method_8519(0f); // Gradient bestimmt, ob Regen gerendert wird
            mc.field_1687.method_8496(0f);
        }
        if (!enabled || player == null) {
            return;
        }
        // Effects are removed only when present, and the check repeats every tick, so an effect
        // that is applied again disappears on the next tick.
        if (blind.active() && player.method_6059(class_1294.field_5919)) {
            player.method_6111(class_1294.field_5919);
        }
        if (dark.active() && player.method_6059(class_1294.field_38092)) {
            player.method_6111(class_1294.field_38092);
        }
    }

    /** No-Pumpkin: verberge das Kürbis-Overlay. */
    public static boolean hidesPumpkin() {
        NoEffects mod = instance;
        return mod != null && mod.enabled && mod.pumpkin.active();
    }

    /**
     * Liefert den "NONE"-Eintrag des Enums von {@code type}, oder null, wenn es
     * keinen gibt.
     */
    public static Enum<?> none(Enum<?> type) {
        // getDeclaringClass also resolves constants that have their own bodies to the enum itself;
        // a null type throws a NullPointerException here.
        for (Object constant : type.getDeclaringClass().getEnumConstants()) {
            if (constant instanceof Enum<?> e && e.name().equals("NONE")) {
                return e;
            }
        }
        return null;
    }

    /** No Hurt Cam: setzt die Schadens-Kamera-Kipp-Option live auf 0 und stellt sie danach wieder her. */
    private void tiltTick(class_310 mc) {
        if (mc.field_1690 == null) {
            return;
        }
        class_7172<Double> option = mc.field_1690.method_48974();
        boolean want = enabled && tilt.active();
        if (want) {
            // Saves only while nothing is stored yet, so the user's own value is captured once
            // before it is overwritten with 0.
            if (Double.isNaN(savedTilt)) {
                savedTilt = option.method_41753();
            }
            // Writes through the accessor mixin only when the value is not already 0, which avoids
            // a write on every tick.
            if (option.method_41753() != 0.0) {
                ((SimpleOptionAccessor) option).vexo$setRawValue(0.0);
            }
        } else if (!Double.isNaN(savedTilt)) {
            ((SimpleOptionAccessor) option).vexo$setRawValue(savedTilt);
            // Resetting to NaN lets the next activation save the current value again.
            savedTilt = Double.NaN;
        }
    }
}
