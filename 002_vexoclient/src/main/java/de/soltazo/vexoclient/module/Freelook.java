package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;
import net.minecraft.class_5498;

/** Mit getrennter Kamera um dich herumsehen. */
public final class Freelook extends FeatureModule {

    private static Freelook instance;

    private int key = 342;           // linke Alt-Taste
    private int mode = 0;            // 0=Halten, 1=Umschalten
    private boolean invert = false;
    private float sens = 100;        // Empfindlichkeit in %

    private final KeyPoll poll = new KeyPoll();
    private boolean active;
    private boolean toggled;
    private float yaw, pitch;        // der lokale Kamerablick
    private class_5498 saved;

    Freelook() {
        super("freelook", "Freelook");
        instance = this;
        addSetting(Setting.key("key", "Freelook-Taste", () -> key, v -> key = v));
        addSetting(Setting.choice("mode", "Modus", new String[]{"Halten", "Umschalten"}, () -> mode, v -> mode = v));
        addSetting(Setting.slider("sens", "Maus-Empfindlichkeit", 25, 200, 5, " %", () -> sens, v -> sens = v));
        addSetting(Setting.toggle("invert", "Hoch/Runter umkehren", () -> invert, v -> invert = v));
    }

    /** Solange aktiv: nur die KAMERA dreht - der Spieler behaelt seinen Blick. */
    public static boolean turnsCamera() { return instance != null && instance.active; }

    /** Yaw/Pitch die gerendert werden - der lokale Freelook-Blick waehrend der Taste, sonst der echte. */
    public static float camYaw(float vanilla) { return turnsCamera() ? instance.yaw : vanilla; }
    public static float camPitch(float vanilla) { return turnsCamera() ? instance.pitch : vanilla; }

    /** Mausbewegung dreht nur DEINEN Blickwinkel. */
    public static void turn(double dx, double dy) {
        // Requires the instance to have been constructed.
        Freelook f = instance;
        // At 100 % one unit of mouse delta turns 0.15 degrees; at 200 % it turns 0.3.
        float k = (f.sens / 100f) * 0.15f;
        f.yaw += (float) (dx * k);
        // Pitch is clamped to ±90 so the camera cannot flip over. Yaw is left unbounded.
        f.pitch = Math.max(-90f, Math.min(90f, f.pitch + (float) ((f.invert ? -dy : dy) * k)));
    }

    @Override
    public void tick(class_310 mc) {
        // Freecam, a missing player or a disabled module end freelook and clear the toggle, so it
        // does not come back afterwards.
        if (!enabled || mc.field_1724 == null || Freecam.active()) {
            stop(mc);
            toggled = false;
            return;
        }
        // In toggle mode a press flips toggled inside the expression. The result always equals
        // toggled after the flip.
        boolean want = mode == 0 ? KeyPoll.down(mc, key)
                                 : (poll.pressed(mc, key) && (toggled = !toggled)) || toggled;
        if (want && !active) {
            yaw = mc.field_1724.method_36454();       // lokaler Blick startet beim echten Blick - kein Ruck
            pitch = mc.field_1724.method_36455();
            // Kept so stop() can return to it. Only first person is switched away from.
            saved = mc.field_1690.method_31044();
            // Aus der Ich-Perspektive in die dritte Person (hinten) wechseln
            if (saved == class_5498.field_26664) mc.field_1690.method_31043(class_5498.field_26665);
            active = true;
        } else if (!want && active) {
            stop(mc);
        }
    }

    private void stop(class_310 mc) {
        // Returns early so repeated calls while inactive leave the perspective alone.
        if (!active) return;
        active = false;
        if (saved != null && mc.field_1690 != null) mc.field_1690.method_31043(saved);
        saved = null;
    }

    @Override public void onToggle(class_310 mc, boolean nowEnabled) { if (!nowEnabled) { stop(mc); toggled = false; } }
}
