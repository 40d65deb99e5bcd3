package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.social.RemoteEmotes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

/**
 * Abspielen der Emote-Musik.
 */
public final class EmoteMusic {
    /**
     * Eigene Sound-Instanz: spielt relativ zum Hörer und ohne Abschwächung über die Entfernung.
     */
    private static final class Loop extends class_1102 {
        Loop(class_2960 id, float vol, boolean loop) {
            super(id, class_3419.field_15247, class_1113.method_43221());
            this.field_5446 = loop;
            this.field_5451 = 0;
            this.field_18936 = true; // folgt dem Hörer
            this.field_5440 = class_1113.class_1114.field_5478;
            this.field_5442 = Math.max(0.01f, Math.min(1f, vol));
            this.field_5441 = 1f;
            this.field_5439 = this.field_5450 = this.field_5449 = 0;
        }
    }

    private static Loop current;

    private EmoteMusic() {}

    /**
     * Startet den Loop zur Nummer - oder keinen. Läuft vorher schon einer, wird er gestoppt.
     * Lautstärke {@code 0} = stumm.
     */
    public static void start(int emote, float volume) {
        // Stops first, so at most one own loop exists. A call for an emote without music still
        // ends the previous one.
        stop();
        String track = Emotes.music(emote);
        // Volumes up to 0.001 count as mute. The 0.01 floor in Loop therefore never silences a
        // started sound.
        if (track == null || volume <= 0.001f) return;

        try {
            // Id is "vexoclient:emote.<track>". It repeats unless the emote is one-shot. current
            // stays set after a one-shot ends, so playing() stays true until stop().
            current = new Loop(class_2960.method_60655("vexoclient", "emote." + track), volume, !Emotes.oneShot(emote));
            class_310.method_1551().method_1483().method_4873(current);
        } catch (RuntimeException e) {
            // Eine einzelne Sounddatei darf nie den ganzen Client stören.
            current = null;
            VexoClient.LOGGER.debug("Emote-Musik konnte nicht gestartet werden", e);
        }
    }

    /** Stoppt den Loop, falls einer läuft. */
    public static void stop() {
        if (current == null) return;
        try {
            class_310.method_1551().method_1483().method_4870(current);
        } catch (RuntimeException ignored) {
            // Fehler beim Stoppen werden ignoriert.
        }
        current = null;
    }

    /** Gerade eigene Emote-Musik aktiv? */
    public static boolean playing() {
        return current != null;
    }

    /* ------------------------------------------------------------------
     * Emote-Musik anderer Spieler.
     * ------------------------------------------------------------------ */

    /**
     * Positionierte Sound-Instanz, die dem Spieler folgt; sie endet, sobald der Spieler
     * nicht mehr in der Welt ist.
     */
    private static final class RemoteLoop extends class_1102 implements class_1117 {
        final UUID owner;
        final int emote;
        boolean done;

        RemoteLoop(UUID owner, int emote, class_2960 id, float vol, class_1657 player) {
            super(id, class_3419.field_15247, class_1113.method_43221());
            this.owner = owner;
            this.emote = emote;
            this.field_5446 = !Emotes.oneShot(emote);
            this.field_5451 = 0;
            this.field_18936 = false;
            this.field_5440 = class_1113.class_1114.field_5476;
            this.field_5442 = Math.max(0.01f, Math.min(1f, vol));
            this.field_5441 = 1f;
            this.field_5439 = player.method_23317();
            this.field_5450 = player.method_23318();
            this.field_5449 = player.method_23321();
        }

        @Override
        public boolean method_4793() {
            return done;
        }

        @Override
        public void method_16896() {
            class_310 mc = class_310.method_1551();
            // Ist der Spieler weg, endet auch die Musik bei ihm.
            class_1657 player = mc.field_1687 == null ? null : mc.field_1687.method_18470(owner);
            // A missing or removed owner marks the sound done. syncRemote then drops it from
            // REMOTE.
            if (player == null || player.method_31481()) {
                done = true;
                return;
            }
            this.field_5439 = player.method_23317();
            this.field_5450 = player.method_23318();
            this.field_5449 = player.method_23321();
        }
    }

    /**
     * Gleicht die Musik anderer Spieler mit ihren aktiven Emotes ab: beendete werden gestoppt,
     * neue in Hörweite gestartet.
     */
    public static void syncRemote(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null || !GlobalConfig.showCosmetics
                || !Emotes.remoteMusic()) {
            stopRemote();
            return;
        }

        var active = RemoteEmotes.active();

        // Zuerst aufräumen: wer nicht mehr mitmacht (neue Nummer, Emote vorbei, ausgeloggt).
        Iterator<Map.Entry<UUID, RemoteLoop>> it = REMOTE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            var remote = active.get(e.getKey());
            // A changed emote number is removed here and restarted with the new track by the loop
            // below in the same call.
            if (remote == null || remote.emote() != e.getValue().emote || e.getValue().done) {
                stopInstance(e.getValue());
                it.remove();
            }
        }

        float vol = Emotes.musicVolume();
        // Returns only after cleanup. Loops already in REMOTE keep the volume they started with.
        if (vol <= 0.001f) return; // Lautstärke 0 = alle stumm

        for (var e : active.entrySet()) {
            if (REMOTE.containsKey(e.getKey())) continue;
            String track = Emotes.music(e.getValue().emote());
            class_1657 player = track == null ? null : mc.field_1687.method_18470(e.getKey());
            if (player == null || player == mc.field_1724) continue;
            // Squared distance is compared against 24*24 = 576. Range is checked only at start; a
            // running loop keeps playing when the player moves away.
            if (player.method_5858(mc.field_1724) > 24 * 24) continue; // außer Hörweite

            try {
                RemoteLoop loop = new RemoteLoop(e.getKey(), e.getValue().emote(),
                        class_2960.method_60655("vexoclient", "emote." + track), vol, player);
                mc.method_1483().method_4873(loop);
                // Stored only after play succeeded, so a failed start is tried again on the next
                // sync.
                REMOTE.put(e.getKey(), loop);
            } catch (RuntimeException ex) {
                VexoClient.LOGGER.debug("Emote-Musik eines anderen Spielers konnte nicht gestartet werden", ex);
            }
        }
    }

    /** Stoppt alle fremden Emote-Musiken auf einmal. */
    public static void stopRemote() {
        if (REMOTE.isEmpty()) return;
        for (RemoteLoop loop : REMOTE.values()) stopInstance(loop);
        REMOTE.clear();
    }

    private static void stopInstance(RemoteLoop loop) {
        // done is set before stopping, so the instance reports finished even if stop throws.
        loop.done = true;
        try {
            class_310.method_1551().method_1483().method_4870(loop);
        } catch (RuntimeException ignored) {
            // Fehler beim Stoppen werden ignoriert.
        }
    }

    /** Laufende Musik anderer Spieler, eine je Spieler. */
    private static final Map<UUID, RemoteLoop> REMOTE = new HashMap<>();
}
