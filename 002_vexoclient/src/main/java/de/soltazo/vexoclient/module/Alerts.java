/*
 * Shows an error toast through VexoToasts and, when asked, plays a ping sound at the player; warn
 * always pushes the toast, while the sound also needs a loaded player.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;

import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * Central warnings: an error toast (Kind.ERROR), optionally accompanied by a
 * ping sound.
 */
public final class Alerts {

    private Alerts() {}

    public static void ping(class_310 mc, float pitch) {
        // Without a client or a player there is nobody to play the sound at, so the ping is
        // skipped silently.
        if (mc == null || mc.field_1724 == null) return;
        mc.field_1724.method_5783((class_3414) class_3417.field_14622.comp_349(), 0.9F, pitch);
    }

    public static void warn(class_310 mc, String title, String text, boolean sound) {
        VexoToasts.push(VexoToasts.Kind.ERROR, title, text);
        if (sound) ping(mc, 0.6F);
    }
}
