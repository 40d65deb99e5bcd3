/*
 * Reports the local player's position to the hub through VexoApi.playerPost and keeps the
 * positions of the other players that come back for the same server. tick is meant to be called
 * repeatedly. It clears the list when field_1724 or field_1687 is null or the server key changes,
 * then sends at most one request at a time, throttled by nextAt, and the response callback
 * replaces the shared volatile list. all() and here() read that list, dropping entries older than
 * 20 s and, for here(), entries in another dimension. A pending PingMarker ping is consumed and
 * sent with the next report, and pings from others are handed to PingMarker.remote.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.map.WorldMapScreen;
import de.soltazo.vexoclient.module.PingMarker;
import de.soltazo.vexoclient.module.Waypoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_642;

/** Geteilte Positionen: meldet die eigene Position an den Hub und holt die Positionen
 *  der anderen Spieler auf demselben Server. */
public final class FriendPos {
    /**
     * seen is a wall-clock time in ms, computed as the response time minus the reported age, so
     * all() can filter by staleness.
     */
    public record Pos(String uuid, String name, double x, double y, double z, String dim, float yaw, boolean party, long seen) {}

    public static volatile boolean show = true;  // andere Spieler in der Karte anzeigen
    public static volatile boolean share = true; // eigene Position melden

    /**
     * Each assignment installs a whole new list, so readers get a consistent snapshot by reading
     * the field once.
     */
    private static volatile List<Pos> list = List.of();
    /**
     * Earliest time in ms for the next request. The callbacks raise it, and a server change resets
     * it to 0 so the new server is queried at once.
     */
    private static long nextAt;
    /**
     * True while a request is in flight. Both callbacks clear it, so no second request starts
     * before the first one answers.
     */
    private static boolean busy;
    private static String lastServer = "";

    private FriendPos() {}

    /** Aktuelle Positionen, die jünger als 20 s sind. */
    public static List<Pos> all() {
        // The volatile field is read once so the loop works on a single snapshot; an empty list is
        // returned as it is.
        List<Pos> l = list;
        if (l.isEmpty()) return l;
        long now = System.currentTimeMillis();
        List<Pos> out = new ArrayList<>(l.size());
        // Example: an entry seen 19 999 ms ago stays, and one seen 20 000 ms ago is dropped.
        for (final Pos p : l) if (now - p.seen() < 20_000L) out.add(p);
        return out;
    }

    /** Nur Positionen in derselben Dimension. */
    public static List<Pos> here(final class_310 mc) {
        List<Pos> out = new ArrayList<>();
        String dim = Waypoints.dim(mc);
        for (final Pos p : all()) if (p.dim().equals(dim)) out.add(p);
        return out;
    }

    /** Server-Adresse in Kleinbuchstaben, nur im Mehrspielermodus; sonst leer. */
    private static String server(final class_310 mc) {
        final class_642 s = mc.method_1558();
        return (s != null && s.field_3761 != null && mc.method_1576() == null)
                ? s.field_3761.trim().toLowerCase(Locale.ROOT) : "";
    }

    public static void tick(final class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            list = List.of();
            return;
        }
        final String srv = server(mc);
        // Any change of key, including a switch to or from the empty key, drops positions that
        // belong to the previous server.
        if (!srv.equals(lastServer)) { lastServer = srv; list = List.of(); nextAt = 0; }
        final long now = System.currentTimeMillis();
        // An empty key means nothing is reported. This check comes after the reset, so leaving a
        // server still clears the list.
        if (srv.isEmpty() || busy || now < nextAt) return;
        if (!(show || share)) return;
        // Bei offener Karte häufiger abfragen.
        final boolean mapOpen = mc.field_1755 instanceof WorldMapScreen;
        // This is the local throttle. A next_ms in the response can push it further out, and the
        // error handler replaces it.
        nextAt = now + (mapOpen ? 2_000 : 3_000);
        final JsonObject body = new JsonObject();
        body.addProperty("server", srv);
        body.addProperty("share", share);
        // X/Z auf 1/10 gerundet, Y als ganze Zahl.
        body.addProperty("x", Math.round(mc.field_1724.method_23317() * 10.0) / 10.0);
        body.addProperty("y", Math.round(mc.field_1724.method_23318()));
        body.addProperty("z", Math.round(mc.field_1724.method_23321() * 10.0) / 10.0);
        body.addProperty("dim", Waypoints.dim(mc));
        body.addProperty("yaw", Math.round(mc.field_1724.method_36454()));
        // Einen gesetzten Ping mit dieser Meldung mitschicken.
        final double[] ping = PingMarker.pending;
        if (ping != null) {
            // The ping is cleared before sending, so it goes out only once, even if the request
            // fails.
            PingMarker.pending = null;
            final JsonArray pa = new JsonArray();
            pa.add(ping[0]); pa.add(ping[1]); pa.add(ping[2]);
            body.add("ping", pa);
        }
        busy = true;
        VexoApi.playerPost("/social/pos", body, res -> {
            busy = false;
            final List<Pos> out = new ArrayList<>();
            final JsonElement arr = res.get("players");
            final long t = System.currentTimeMillis();
            if (show && arr != null && arr.isJsonArray()) {
                for (JsonElement e : arr.getAsJsonArray()) {
                    try {
                        JsonObject o = e.getAsJsonObject();
                        // Characters other than letters, digits and underscore are stripped from
                        // the name before it is used for pings and in Pos.
                        final String sender = o.get("name").getAsString().replaceAll("[^A-Za-z0-9_]", "");
                        // A remote ping needs at least four values: three doubles and a long
                        // passed as the fourth argument.
                        if (o.has("ping") && o.get("ping").isJsonArray() && o.getAsJsonArray("ping").size() >= 4) {
                            final JsonArray pa = o.getAsJsonArray("ping");
                            PingMarker.remote(sender, pa.get(0).getAsDouble(),
                                    pa.get(1).getAsDouble(), pa.get(2).getAsDouble(), pa.get(3).getAsLong());
                        }
                        // "age": Sekunden seit der letzten Meldung des Spielers.
                        final long age = o.has("age") ? Math.max(0, o.get("age").getAsLong()) : 0;
                        // A negative age is clamped to 0; age 5 at t = 100 000 gives seen = 95
                        // 000. A malformed entry throws inside the try and is skipped without
                        // affecting the others.
                        out.add(new Pos(
                                o.get("uuid").getAsString(), sender,
                                o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                                o.get("dim").getAsString(), o.has("yaw") ? o.get("yaw").getAsFloat() : 0f,
                                o.has("party") && o.get("party").getAsBoolean(), t - age * 1000));
                    } catch (RuntimeException ignored) {}
                }
            }
            // When show is off, the list becomes empty even though the own position was still
            // reported.
            list = out;
            // The server hint can only delay the local schedule, never bring it forward, and it is
            // capped at 30 s after the response.
            if (res.has("next_ms")) nextAt = Math.max(nextAt, t + Math.min(30_000, res.get("next_ms").getAsLong()));
        }, err -> {
            busy = false;
            final long t = System.currentTimeMillis();
            // 429: nach 5 s erneut, ohne Verbindung (Code 0) nach 30 s, sonst nach 60 s.
            nextAt = t + (err.code == 429 ? 5_000 : err.code == 0 ? 30_000 : 60_000);
        });
    }
}
