/*
 * Keeps an in-memory map from player UUID to the emote that player is playing, filled by
 * background polls of the relay's /emotes endpoint and read through get, active and joinPhase.
 * tick must run every client tick: it throttles polling, collects nearby players that
 * CosmeticsManager reports as Vexo users, and hands the request to Http.IO, whose worker builds a
 * fresh map and merges it into ACTIVE. Outgoing emotes pass from send or sendCustom into post,
 * which queues a POST to /emote without waiting for the result. The polling flag and backoffUntil
 * stop a new poll while one is running and pause polling for 15 seconds after a failure.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.module.CustomEmotes;
import de.soltazo.vexoclient.module.EmoteMusic;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * Zeigt Emotes anderer sichtbarer Vexo-Spieler: eigene Emotes gehen per {@code /emote}
 * ans Relay, fremde werden ueber {@code /emotes} gepollt. Ephemer - nie gespeichert.
 */
public final class RemoteEmotes {

    /**
     * startNanos is a System.nanoTime reading that may lie in the past, so the age reported by the
     * relay is already included; custom is an empty string when the relay sent no "c" field.
     */
    public record Remote(int emote, long startNanos, float speed, String custom) {
        /** Vergangene Emote-Zeit in Sekunden, mit der Geschwindigkeit skaliert. */
        public float elapsed() {
            // Example: started 2 s ago at speed 1.5 gives 3.0 seconds.
            return (System.nanoTime() - startNanos) / 1_000_000_000f * speed;
        }
    }

    /**
     * Written by the Http.IO worker and read on the client thread, so a concurrent map is used;
     * entries are replaced as whole records.
     */
    private static final Map<UUID, Remote> ACTIVE = new ConcurrentHashMap<>();
    private static volatile boolean polling;
    private static int ticks;
    /**
     * Wall-clock milliseconds until which tick starts no poll; set by the worker after a failed
     * request.
     */
    private static long backoffUntil;

    private RemoteEmotes() {}

    public static Remote get(UUID id) {
        // With cosmetics hidden every lookup misses, even if ACTIVE still holds entries from
        // earlier polls.
        if (id == null || !GlobalConfig.showCosmetics) return null;
        return ACTIVE.get(id);
    }

    public static Map<UUID, Remote> active() {
        return Collections.unmodifiableMap(ACTIVE);
    }

    public static void sendCustom(CustomEmotes.Emote e, float speed) {
        var extra = new JsonObject();
        try {
            // If the stored raw text is not valid JSON, nothing is sent.
            extra.add("custom", JsonParser.parseString(e.raw()));
        } catch (RuntimeException ex) {
            return;
        }
        post(50, speed, extra);
    }

    /** Meldet ein gestartetes Emote ans Relay. */
    public static void send(int emote, float speed) {
        post(emote, speed, null);
    }

    /**
     * Wie {@link #send(int, float)}, aber mit dem aktuellen Emote-Alter (Sekunden, auf 0..10
     * begrenzt), damit spaet dazukommende Zuschauer an der richtigen Stelle einsteigen.
     */
    public static void send(int emote, float speed, float age) {
        var extra = new JsonObject();
        // Example: an age of 12.3 is sent as 10, and -1 as 0.
        extra.addProperty("age", Math.max(0f, Math.min(10f, age)));
        post(emote, speed, extra);
    }

    /**
     * Emote-Phase (Sekunden) des naechsten Spielers, der dasselbe Emote spielt.
     * -1 = niemand in der Naehe.
     */
    public static float joinPhase(class_310 mc, int emote) {
        if (mc.field_1687 == null || mc.field_1724 == null) return -1f;
        float best = -1f;
        // Only players whose distance value from method_5858 is below 64.0 count, the same measure
        // tick compares against 96.0 * 96.0.
        double bestD = 64.0;
        for (var e : ACTIVE.entrySet()) {
            if (e.getValue().emote() != emote) continue;
            var p = mc.field_1687.method_18470(e.getKey());
            if (p == null || p == mc.field_1724) continue;
            double d = p.method_5858(mc.field_1724);
            if (d < bestD) {
                bestD = d;
                // Unlike Remote.elapsed, this phase is not scaled by speed.
                best = (System.nanoTime() - e.getValue().startNanos()) / 1_000_000_000f;
            }
        }
        return best;
    }

    private static void post(int emote, float speed, JsonObject extra) {
        // Without login or session the emote is dropped silently.
        if (!VexoApi.canLogin()) return;
        var s = VexoApi.session();
        if (s == null) return;
        String base = Http.base(s.relay());
        var body = VexoApi.authBody();
        body.addProperty("emote", emote);
        body.addProperty("speed", speed);
        // Extra keys are copied after emote and speed, so an extra entry with the same name would
        // replace them.
        if (extra != null) for (var x : extra.entrySet()) body.add(x.getKey(), x.getValue());
        // The request runs on Http.IO so the caller never waits; any failure is swallowed.
        Http.IO.execute(() -> {
            try {
                Http.post(base + "/emote", body);
            } catch (Exception ignored) {
            }
        });
    }

    public static void tick(class_310 mc) {
        // Leaving the world drops all remote emotes and stops their music.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            ACTIVE.clear();
            EmoteMusic.stopRemote();
            return;
        }
        // Music is synced every tick, before the poll throttle below.
        EmoteMusic.syncRemote(mc);
        if (++ticks % (ACTIVE.isEmpty() ? 20 : 10) != 0) return; // ~1/s ohne, ~2/s mit aktiven Emotes
        // No new poll while one is running, during backoff, or while cosmetics are hidden.
        if (polling || System.currentTimeMillis() < backoffUntil || !GlobalConfig.showCosmetics) return;
        var ids = new ArrayList<String>();
        for (var p : mc.field_1687.method_18456()) {
            // Skips yourself and players beyond 96 blocks; at most 60 UUIDs go into one request.
            if (p == mc.field_1724 || p.method_5858(mc.field_1724) > 96.0 * 96.0) continue;
            UUID id = p.method_5667();
            if (CosmeticsManager.isVexoUser(id) && ids.size() < 60) ids.add(id.toString());
        }
        // With no Vexo players nearby the map is cleared at once and no request is sent.
        if (ids.isEmpty()) {
            ACTIVE.clear();
            return;
        }
        var s = VexoApi.session();
        if (s == null || s.relay().isEmpty()) return;
        String url = Http.base(s.relay()) + "/emotes?uuids=" + URLEncoder.encode(String.join(",", ids), StandardCharsets.UTF_8);
        // Set before handing off to the worker and reset in its finally block.
        polling = true;
        Http.IO.execute(() -> {
            try {
                long sent = System.nanoTime();
                var res = Http.get(url);
                // Hin- und Rueckweg halbieren: 'age' eilt sonst um die Latenz voraus.
                double latency = Math.min(1.5, (System.nanoTime() - sent) / 2e9);
                // A missing or malformed "emotes" field yields an empty map, which clears every
                // entry below.
                var em = res.has("emotes") && res.get("emotes").isJsonObject()
                        ? res.getAsJsonObject("emotes") : new JsonObject();
                long now = System.nanoTime();
                Map<UUID, Remote> next = new ConcurrentHashMap<>();
                for (var e : em.entrySet()) {
                    try {
                        UUID id = UUID.fromString(e.getKey());
                        var o = e.getValue().getAsJsonObject();
                        int emote = o.get("e").getAsInt();
                        float speed = o.has("speed") ? o.get("speed").getAsFloat() : 1f;
                        String custom = o.has("c") ? o.get("c").getAsString() : "";
                        double age = (o.has("age") ? o.get("age").getAsDouble() : 0.0) + latency;
                        // Example: age 2.0 plus latency 0.2 puts the start 2.2 s before now.
                        long start = now - (long) (age * 1e9);
                        Remote old = ACTIVE.get(id);
                        // Instanz behalten, solange Emote, Speed UND Startzeit stimmen -
                        // sonst springt das Emote bei jedem Poll.
                        if (old != null && old.emote() == emote && old.custom().equals(custom)
                                && Math.abs(old.speed() - speed) < 0.01f
                                && Math.abs(old.startNanos() - start) < 250_000_000L)
                            next.put(id, old);
                        else next.put(id, new Remote(emote, start, speed, custom));
                    } catch (RuntimeException ignored) {
                    }
                }
                ACTIVE.keySet().retainAll(next.keySet());
                // retainAll drops players the relay no longer reports before the new entries are
                // added.
                ACTIVE.putAll(next);
            } catch (Exception e) { backoffUntil = System.currentTimeMillis() + 15_000; }
            finally { polling = false; }
        });
    }
}
