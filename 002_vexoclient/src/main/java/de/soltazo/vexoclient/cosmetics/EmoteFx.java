/*
 * Spawns confetti on each client tick for players within 48 blocks that pass the method_5767 and
 * method_7325 checks and whose emote number is 15. The own emote comes from Emotes and other
 * players' emotes from RemoteEmotes, and each emote's elapsed time sets the burst rhythm. Nothing
 * runs while showAuras is off or mc.method_1493() is true.
 */
package de.soltazo.vexoclient.cosmetics;

import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.Emotes;
import de.soltazo.vexoclient.social.RemoteEmotes;

import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_5819;

/**
 * Konfetti-Partikel waehrend eines Emotes, beim eigenen Spieler und bei Spielern in Sicht.
 * Gespeist aus {@link RemoteEmotes} und dem eigenen Emote-Modul.
 */
public final class EmoteFx {
    private EmoteFx() {}

    private static final class_5819 RANDOM = class_5819.method_43047();
    private static final class_2390[] CONFETTI = {
        // bunte Konfetti-Partikel (Staub mit eigener Farbe)
        new class_2390(0xFF4D6D, 0.8f), new class_2390(0xFFD54A, 0.8f),
        new class_2390(0x4CD964, 0.8f), new class_2390(0x4DA3FF, 0.8f),
        new class_2390(0xB45CFF, 0.8f), new class_2390(0xFFFFFF, 0.7f)};
    /**
     * Counts only ticks that pass the guard in tick and sets the 2- and 3-tick particle cadence.
     */
    private static int ticks;

    public static void tick(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null || !GlobalConfig.showAuras || mc.method_1493()) return;
        ticks++;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player.method_5767() || player.method_7325()) continue;
            // The squared distance is compared with 48 * 48 = 2304, which avoids a square root;
            // the own player is never filtered by distance.
            if (player != mc.field_1724 && player.method_5858(mc.field_1724) > 48 * 48) continue;
            int emote;
            float t;
            if (player == mc.field_1724) {
                emote = Emotes.current();
                t = Emotes.currentTime();
            } else {
                RemoteEmotes.Remote rmt = RemoteEmotes.get(player.method_5667());
                if (rmt == null) continue;
                emote = rmt.emote();
                t = rmt.elapsed();
            }
            if (emote == 15) confetti(mc, player, t);
        }
    }

    private static void confetti(class_310 mc, class_1657 p, float t) {
        // Konfetti pulsiert mit |sin|: kurz vor der Spitze ein Schwall, sonst wenige Teilchen
        double beat = Math.abs(Math.sin(t * 4.0));
        boolean rausch = beat > 0.97 && ticks % 3 == 0;
        // Example: a burst tick spawns 14 particles; otherwise even ticks spawn 2 and odd ticks
        // none.
        int count = rausch ? 14 : ticks % 2 == 0 ? 2 : 0;
        double cx = p.method_23317(), cy = p.method_23318() + p.method_17682() + 0.35, cz = p.method_23321();
        for (int i = 0; i < count; i++) {
            double ang = RANDOM.method_43058() * Math.PI * 2.0;
            // Burst particles land 0.2 to 1.1 from the centre and calm ones 0 to 1.2.
            double r = rausch ? 0.2 + RANDOM.method_43058() * 0.9 : RANDOM.method_43058() * 1.2;
            mc.field_1687.method_8406(CONFETTI[RANDOM.method_43048(CONFETTI.length)],
                cx + Math.cos(ang) * r, cy + RANDOM.method_43058() * (rausch ? 0.8 : 0.4), cz + Math.sin(ang) * r, 0, 0, 0);
        }
        // Each burst also adds one field_11220 particle with upward speed 0.35 and sideways speed
        // within ±0.2.
        if (rausch) mc.field_1687.method_8406(class_2398.field_11220,
            cx, cy + 0.2, cz, (RANDOM.method_43058() - 0.5) * 0.4, 0.35, (RANDOM.method_43058() - 0.5) * 0.4);
    }
}
